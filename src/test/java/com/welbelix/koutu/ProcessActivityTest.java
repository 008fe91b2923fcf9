/*
 * Drives the flow from picker to result under Robolectric with real bitmap drawing: each test
 * writes a JPEG with a yellow square on grey, starts MainActivity, answers its picker and opens
 * the ProcessActivity it launches. Strokes are sent as touch events through the activity, placed
 * by mapping photo points through the image view's matrix, and each background cut-out is awaited
 * by polling its progress dialog while idling the main looper. Results are read from the overlay
 * bitmap touch_layer, the PNG written under UIApplication.mAppPath, the save screen, and the
 * toasts, broadcasts and AD_DEMO log lines. The RemoteManager singleton outlives a test, so the
 * one test that changes it restores it.
 */
package com.welbelix.koutu;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.time.Duration;

import com.qq.e.ads.banner.BannerView;
import com.welbelix.lib.RemoteManager;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.opencv_core.IplImage;
import org.bytedeco.javacpp.opencv_imgproc;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics mode makes Bitmap, Canvas and compress work on real pixels, which every pixel
 * check here relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProcessActivityTest {

    @Before
    public void openCvLoads() {
        boolean loaded;
        try {
            // Throwable is caught because a missing native library surfaces as an Error such as
            // UnsatisfiedLinkError, which catching Exception would let through.
            Loader.load(opencv_imgproc.class);
            loaded = true;
        } catch (Throwable e) {
            loaded = false;
        }
        // A failed assumption marks each test skipped rather than failed wherever OpenCV's natives
        // cannot load.
        assumeTrue("OpenCV's natives load on this machine", loaded);
    }

    /** A JPEG: a grey background with a yellow square in its middle third. */
    static File photo(String name, int width, int height, int orientation) throws Exception {
        // Drawn in ARGB_8888 and then saved as JPEG at quality 95, so the square's edges blur
        // slightly; checks sample well inside or well outside it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF404040);
        Canvas canvas = new Canvas(bitmap);
        // For 600×400 the clip spans x 200 to 400 and y 133 to 266 (integer division), and
        // drawColor paints only inside it.
        canvas.clipRect(width / 3, height / 3, width * 2 / 3, height * 2 / 3);
        canvas.drawColor(0xFFF0E020);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // With 0 no orientation tag is written; otherwise the tag is added to the saved file while
        // the stored pixels stay as drawn.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** Starts the app from its launcher, answers the picker with the Uri and opens the editing screen. */
    static ProcessActivity pick(Uri uri) {
        // setup() runs onCreate, which launches the picker at once; getNextStartedActivity then
        // takes that Intent off Robolectric's queue.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals("image/*", picker.getType());
        // Robolectric delivers no results by itself, so the picker's answer is handed to
        // onActivityResult here; both a registered content Uri and a file Uri can be read by the
        // copy.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        // startProcess only queued an Intent; replaying it builds the editor exactly as the
        // launcher asked.
        return Robolectric.buildActivity(ProcessActivity.class, next).setup().get();
    }

    static Bitmap shown(ImageView view) {
        // Casts without checking, so a view holding any other drawable fails the test with
        // ClassCastException.
        return ((BitmapDrawable)view.getDrawable()).getBitmap();
    }

    @Test
    public void startShowsThePickedPhotoUprightAndAtMost1200() throws Exception {
        Uri content = Uri.parse("content://media/external/images/media/7");
        // The resolver shadow serves this content Uri only because the photo's stream is
        // registered for it here.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(content, new FileInputStream(photo("big.jpg", 3000, 2000, 0)));
        Bitmap big = shown(pick(content).iv_img);
        // 3000×2000 becomes 1200×800: the long side is capped at 1200 and the short side scaled by
        // 1200/3000 to 800.
        assertEquals(1200, big.getWidth());
        assertEquals(800, big.getHeight());

        // Orientation 6: the camera was turned a quarter clockwise, so the photo's left edge is up.
        File sideways = photo("sideways.jpg", 300, 200, ExifInterface.ORIENTATION_ROTATE_90);
        // A file Uri needs no registration; the 300×200 file is shown 200 wide and 300 high
        // because the quarter turn swaps the sides.
        Bitmap upright = shown(pick(Uri.fromFile(sideways)).iv_img);
        assertEquals(200, upright.getWidth());
        assertEquals(300, upright.getHeight());
    }

    static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are window coordinates, since the event enters through the activity, which
        // routes it to the view under the point.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's centre in window coordinates, so the hit test picks this view.
        touch(activity, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        touch(activity, MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        // A view posts its click on ACTION_UP instead of running it, so idling the main looper
        // makes the click happen before tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger stroke between two points of the photo, placed where the screen shows them. */
    static void stroke(ProcessActivity a, int x1, int y1, int x2, int y2, boolean lift) {
        // Start, midpoint and end of the stroke in photo pixels, giving DOWN, one MOVE and a last
        // event.
        float[] points = {x1, y1, (x1 + x2) / 2f, (y1 + y2) / 2f, x2, y2};
        // The image matrix takes photo pixels to view pixels; adding the view's window position
        // gives touch positions, so strokes hit the same photo pixels whatever the screen size.
        a.iv_img.getImageMatrix().mapPoints(points);
        int[] at = new int[2];
        a.iv_img.getLocationInWindow(at);
        touch(a, MotionEvent.ACTION_DOWN, at[0] + points[0], at[1] + points[1]);
        touch(a, MotionEvent.ACTION_MOVE, at[0] + points[2], at[1] + points[3]);
        // With lift false no ACTION_UP is sent, so the finger is still down when the caller reads
        // the overlay.
        touch(a, lift ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, at[0] + points[4], at[1] + points[5]);
    }

    /** The progress HUD is up while the background work runs, and gone once it has ended. */
    static void waitForHud() throws InterruptedException {
        // The latest dialog shown in this test is taken to be the cut-out's HUD; its label
        // confirms it.
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        assertEquals("抠图中...", shadowOf((ProgressDialog)hud).getMessage());
        // Up to 600 polls of 50 ms, about 30 seconds; each one idles the main looper so that the
        // work's posted completion can dismiss the dialog.
        for (int i = 0; i < 600 && hud.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(hud.isShowing());
    }

    static ProcessActivity open(int width, int height) throws Exception {
        // A file Uri, so no resolver registration is needed; every caller reuses the cache name
        // photo.jpg.
        return pick(Uri.fromFile(photo("photo.jpg", width, height, 0)));
    }

    /** The tools' icons are told apart by their placeholders' colours. */
    static void assertTool(ProcessActivity a, boolean brush, int brushIcon, int eraserIcon) {
        // touchOrErase is true with the brush chosen and false with the eraser.
        assertEquals(brush, a.touchOrErase);
        // (24, 24) falls inside each icon, where the selected and unselected placeholders differ
        // in colour.
        assertEquals(brushIcon, shown(a.iv_brush).getPixel(24, 24));
        assertEquals(eraserIcon, shown(a.iv_eraser).getPixel(24, 24));
        // The active tool's label takes 0xFFE13430 and the other one turns white.
        assertEquals(brush ? 0xFFE13430 : Color.WHITE, a.tv_brush.getCurrentTextColor());
        assertEquals(brush ? Color.WHITE : 0xFFE13430, a.tv_eraser.getCurrentTextColor());
    }

    @Test
    public void toolChoiceSwitchesIconsAndLabels() throws Exception {
        ProcessActivity a = open(600, 400);
        // tap sends real touches, so the icon's click listener runs rather than a direct call.
        tap(a, a.iv_eraser);
        assertTool(a, false, 0xFF5577CC, 0xFFFF9900);
        // Erasing first keeps all but the erased: the tap on the icon did not pre-fill the mask.
        stroke(a, 20, 60, 580, 60, true);
        waitForHud();
        // Checked at the square's centre, 140 pixels below the erased row at y 60.
        assertEquals(overlay(), a.touch_layer.getPixel(300, 200));
        assertEquals(0, Color.alpha(a.touch_layer.getPixel(300, 60)));
        tap(a, a.iv_brush);
        // Choosing the brush swaps the flag, the icons and the labels back.
        assertTool(a, true, 0xFFE13430, 0xFF889988);
    }

    @Test
    public void sliderSetsTheBrushSizeAndATouchOffThePhotoCutsNothing() throws Exception {
        ProcessActivity a = open(600, 400);
        int[] at = new int[2];
        a.seekBar.getLocationInWindow(at);
        // 45% of the track between the paddings; with the SeekBar's default range of 0 to 100,
        // that is progress 45.
        float x = at[0] + a.seekBar.getPaddingLeft()
                + 0.45f * (a.seekBar.getWidth() - a.seekBar.getPaddingLeft() - a.seekBar.getPaddingRight());
        touch(a, MotionEvent.ACTION_DOWN, x, at[1] + a.seekBar.getHeight() / 2f);
        touch(a, MotionEvent.ACTION_UP, x, at[1] + a.seekBar.getHeight() / 2f);
        // A touch down and up on the track jumps the value to 45 without a drag, and the label
        // repeats it.
        assertEquals(45, a.seekBar.getValue());
        assertEquals("45", a.tv_brushSize.getText().toString());
        // Moving the slider shows no progress dialog, so no cut-out work was started.
        assertNull("no cut-out ran", ShadowDialog.getLatestDialog());

        // Along y 60, above the square, with the finger kept down.
        stroke(a, 20, 60, 580, 60, false);
        int red = 0;
        // Counts red pixels down column x 300, which the line crosses once, so the count is the
        // line's thickness.
        for (int y = 0; y < 400; y++) red += a.touch_layer.getPixel(300, y) == 0xFFFF0000 ? 1 : 0;
        // The thickness should equal the brush size of 45, within one pixel either way.
        assertEquals(45, red, 1);
    }

    /**
     * The overlay's colour: the bytes R 255, G 0, B 0, A 255, red on a device. Robolectric's native
     * bitmaps hold ARGB_8888 as B, G, R, A (its issue 8372), so there the same bytes show blue.
     */
    static int overlay() {
        // Builds the colour in this runtime rather than hard-coding it, so the same check holds on
        // a device and under Robolectric.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(new byte[] {-1, 0, 0, -1}));
        return bitmap.getPixel(0, 0);
    }

    @Test
    public void brushCutsTheSubjectOutAndEraserCarvesFromIt() throws Exception {
        ProcessActivity a = open(600, 400);
        // A brush stroke through the middle of the square, x 250 to 350 along y 200.
        stroke(a, 250, 200, 350, 200, true);
        waitForHud();
        assertEquals(overlay(), a.touch_layer.getPixel(300, 200));
        // (215, 150) lies near the square's top-left corner at (200, 133), far from the stroke, so
        // the selection spreads over the whole square.
        assertEquals(overlay(), a.touch_layer.getPixel(215, 150));
        // (20, 20) is grey background and (300, 330) lies below the square, which ends at y 266,
        // so both stay transparent.
        assertEquals(0, Color.alpha(a.touch_layer.getPixel(20, 20)));
        assertEquals(0, Color.alpha(a.touch_layer.getPixel(300, 330)));

        tap(a, a.iv_eraser);
        // An eraser stroke along y 150, wider than the square's span of 200 to 400, through its
        // upper part.
        stroke(a, 190, 150, 410, 150, true);
        waitForHud();
        // The erased row loses the overlay, while y 240, lower in the square, keeps it.
        assertEquals(0, Color.alpha(a.touch_layer.getPixel(300, 150)));
        assertEquals(overlay(), a.touch_layer.getPixel(300, 240));
    }

    static File result() {
        // Relies on mAppPath having been set by UIApplication.onCreate; 2.png is the name the
        // tests expect Next and Share to use.
        return new File(UIApplication.mAppPath + "2.png");
    }

    /** A photo under 400 px a side: it is cut at its own size. */
    @Test
    public void nextWritesTheCutOutAndOpensTheSaveScreen() throws Exception {
        ProcessActivity a = open(300, 200);
        // Here the square spans x 100 to 200 and y 66 to 133; the stroke crosses its centre from x
        // 130 to 170 along y 100.
        stroke(a, 130, 100, 170, 100, true);
        waitForHud();
        // Next runs its own background work under the same HUD, which is awaited again below.
        tap(a, a.btn_next);
        waitForHud();
        Bitmap png = android.graphics.BitmapFactory.decodeFile(result().getPath());
        assertEquals(300, png.getWidth());
        // The PNG keeps alpha: background (10, 10) is fully transparent and the square's centre
        // (150, 100) fully opaque.
        assertEquals(0, Color.alpha(png.getPixel(10, 10)));
        assertEquals(255, Color.alpha(png.getPixel(150, 100)));

        // The bitmap does not travel in this Intent; SaveActivity reads it from the static field
        // that startActivity set.
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, next).setup().get();
        Bitmap shown = shown((ImageView)save.findViewById(R.id.iv_img));
        assertEquals(0, Color.alpha(shown.getPixel(10, 10)));
        assertEquals(255, Color.alpha(shown.getPixel(150, 100)));
    }

    /** Next with nothing cut, then the save screen's answer as ProcessActivity receives it. */
    static void saveScreen(ProcessActivity a, int button) throws Exception {
        tap(a, a.btn_next);
        waitForHud();
        // getNextStartedActivity also returns Intents started for a result, here SaveActivity's.
        Intent next = shadowOf(a).getNextStartedActivity();
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, next).setup().get();
        // performClick runs the layout's onClick, which sets a result for save or share and
        // finishes.
        save.findViewById(button).performClick();
        assertTrue(save.isFinishing());
        // The result code is passed to ProcessActivity by hand with no data Intent, because
        // Robolectric delivers no results itself.
        shadowOf(a).receiveResult(next, shadowOf(save).getResultCode(), null);
    }

    @Test
    public void nextWithNothingCutWritesThePhotoItself() throws Exception {
        ProcessActivity a = open(300, 200);
        // Back sets no result, so ProcessActivity receives RESULT_CANCELED.
        saveScreen(a, R.id.btn_back);
        Bitmap png = android.graphics.BitmapFactory.decodeFile(result().getPath());
        assertEquals(255, Color.alpha(png.getPixel(10, 10)));
        // With nothing cut, the PNG matches the loaded photo img pixel for pixel and is fully
        // opaque.
        assertEquals(a.img.getPixel(10, 10), png.getPixel(10, 10));
        assertNull("Back from the save screen neither saves nor shares", ShadowToast.getLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void backLeavesTheEditingScreen() throws Exception {
        ProcessActivity a = open(300, 200);
        tap(a, a.btn_back);
        assertTrue(a.isFinishing());
    }

    static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AD_DEMO")) {
            if (item.msg.equals(message)) return true;
        }
        return false;
    }

    @Test
    public void bannerAsksForAnAd() throws Exception {
        ProcessActivity a = open(300, 200);
        // The banner is added to its container whether or not an ad arrives.
        assertSame(a.bv, a.bannerContainer.getChildAt(0));
        assertTrue(a.bannerContainer.getHeight() > 0);
        // The banner answers loadAD with onNoAD(NO_AD) before returning, and the activity logs
        // that code.
        assertTrue(logged("BannerNoAD，eCode=" + BannerView.NO_AD));
    }

    @Test
    public void saveWritesToTheGalleryThenAsksForAnInterstitial() throws Exception {
        ProcessActivity a = open(300, 200);
        saveScreen(a, R.id.btn_save);
        // The gallery save leaves exactly one picture, decoded at the photo's 300-pixel width.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertEquals(300, android.graphics.BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        // The test's first broadcast is the media scan request naming the new file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // No interstitial failure is logged yet, so the request is not made right after the save.
        assertFalse(logged("LoadInterstitialAd Fail:" + BannerView.NO_AD));
        // Advancing the main looper's clock by one second runs the delayed request, which fails at
        // once with NO_AD.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(logged("LoadInterstitialAd Fail:" + BannerView.NO_AD));
    }

    @Test
    public void inReviewTheBannerCollapsesAndNoAdIsAskedFor() throws Exception {
        // RemoteManager holds one instance for the whole process, so the finally block resets the
        // switch and later tests start outside inReview.
        RemoteManager.sharedManager().setInReview(true);
        try {
            ProcessActivity a = open(300, 200);
            assertSame(a.bv, a.bannerContainer.getChildAt(0));
            // inReview keeps the banner attached but collapses its container to zero height.
            assertEquals(0, a.bannerContainer.getHeight());
            saveScreen(a, R.id.btn_save);
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
            // Two seconds is past the one-second delay seen in the save test, yet no AD_DEMO line
            // exists, so no ad of either kind was asked for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(ShadowLog.getLogsForTag("AD_DEMO").isEmpty());
        } finally {
            RemoteManager.sharedManager().setInReview(false);
        }
    }

    @Test
    public void shareOffersTheResultFile() throws Exception {
        ProcessActivity a = open(300, 200);
        saveScreen(a, R.id.btn_share);
        // Share starts a chooser that wraps an ACTION_SEND Intent for images.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享到", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The stream is a file Uri of the same 2.png that Next wrote.
        assertEquals(Uri.fromFile(result()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(result().exists());
    }

    @Test
    public void imageHelpersGiveCorrectResults() throws Exception {
        ProcessActivity a = open(300, 200);
        // A 400×300 file with limit 100 yields 100×75, keeping the 4:3 aspect.
        Bitmap scaled = ProcessActivity.getScaledBitmap(photo("helpers.jpg", 400, 300, 0).getPath(), 100);
        assertEquals(100, scaled.getWidth());
        assertEquals(75, scaled.getHeight());
        // zoomBitmap takes exact target sizes, here 50×30, without keeping the aspect.
        Bitmap zoomed = ProcessActivity.zoomBitmap(scaled, 50, 30);
        assertEquals(50, zoomed.getWidth());
        assertEquals(30, zoomed.getHeight());
        // Bitmap2Bytes yields encoded bytes that decode back to the 50-pixel width.
        byte[] jpeg = a.Bitmap2Bytes(zoomed);
        assertEquals(50, android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        Bitmap colour = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        colour.eraseColor(0xFF112233);
        // The IplImage has three channels, so alpha is dropped on the way in.
        IplImage image = a.bitmapToIplImage(colour);
        assertEquals(3, image.nChannels());
        // The opaque 0xFF112233 survives the round trip at the far corner (5, 3).
        assertEquals(0xFF112233, a.IplImageToBitmap(image).getPixel(5, 3));

        Class<?> size = Class.forName("com.welbelix.koutu.ProcessActivity$Size");
        // Size is a non-static inner class, so its constructor takes the ProcessActivity instance
        // before the width and height.
        Constructor<?> create = size.getDeclaredConstructor(ProcessActivity.class, int.class, int.class);
        create.setAccessible(true);
        // bitmapToIplImage2 resizes the 6×4 bitmap to the given Size of 3×2; a flat colour comes
        // back unchanged at (2, 1).
        IplImage resized = (IplImage)ProcessActivity.class.getMethod("bitmapToIplImage2", Bitmap.class, size)
                .invoke(a, colour, create.newInstance(a, 3, 2));
        assertEquals(3, resized.width());
        assertEquals(2, resized.height());
        assertEquals(0xFF112233, a.IplImageToBitmap(resized).getPixel(2, 1));

        Bitmap gray = Bitmap.createBitmap(8, 2, Bitmap.Config.ALPHA_8);
        // ALPHA_8 keeps only alpha, so eraseColor stores the byte 0x80 in each pixel.
        gray.eraseColor(0x80000000);
        IplImage grayImage = a.grayBitmapToIplImage(gray);
        assertEquals(1, grayImage.nChannels());
        // Byte 8 + 7 is row 1, column 7 when each row takes 8 bytes: the last pixel, carrying the
        // alpha as its grey value.
        assertEquals(0x80, grayImage.getByteBuffer().get(8 + 7) & 0xFF);
    }
}
