/*
 * Lets the user mark foreground and background on a photo with brush and eraser strokes. After
 * each stroke it runs OpenCV GrabCut on a downscaled copy, and at the end it exports the cut-out
 * with transparency. onCreate loads the image from the path set by startProcess, then initImages
 * prepares a full-size BGR copy and the working size. Every touch goes through dispatchTouchEvent
 * to onPathEvent, which maps it into image pixels and draws it into touch_layer (display) and
 * mask_layer (GrabCut labels); on finger-up it starts cutout on a background task. cutout rewrites
 * both layers from GrabCut's output, so each stroke refines the last result, and onClickNext later
 * scales finalMask up as the alpha channel and hands the image to SaveActivity.
 */
package com.welbelix.koutu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.Slider;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.welbelix.lib.BitmapUtil;
import com.welbelix.lib.CameraOrientationHelper;
import com.welbelix.lib.FileHelper;
import com.welbelix.lib.RemoteManager;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_core.IplImage;
import org.bytedeco.javacpp.opencv_core.Mat;
import org.bytedeco.javacpp.opencv_core.MatVector;
import org.bytedeco.javacpp.opencv_core.Scalar;
import org.bytedeco.javacpp.opencv_imgproc;

import static org.bytedeco.javacpp.opencv_core.CV_8UC1;
import static org.bytedeco.javacpp.opencv_core.CV_8UC4;
import static org.bytedeco.javacpp.opencv_core.IPL_DEPTH_8U;
import static org.bytedeco.javacpp.opencv_core.cvSplit;
import static org.bytedeco.javacpp.opencv_imgproc.COLOR_BGR2BGRA;
import static org.bytedeco.javacpp.opencv_imgproc.COLOR_BGRA2BGR;

public class ProcessActivity extends Activity {

    ViewGroup bannerContainer;
    BannerView bv;

    InterstitialAD iad;

    ImageView iv_img;
    ImageView iv_touch;
    ImageView iv_brush;
    ImageView iv_eraser;
    TextView tv_brushSize;
    TextView tv_eraser;
    TextView tv_brush;
    Button btn_next;
    Button btn_back;
    Slider seekBar;
    String fileCameraPath;
    Bitmap display_img;

    /**
     * Overlay shown in iv_touch at image size: it holds the live strokes while drawing, and after
     * each cutout it is replaced by a view of the kept region.
     */
    Bitmap touch_layer;
    /**
     * GrabCut label map at image size; each of the four bytes of a pixel holds the same label (0
     * to 3), so reading any one channel gives the label.
     */
    Bitmap mask_layer;

    /**
     * Source photo after CameraOrientationHelper and BitmapUtil.scaleImage; its width and height
     * define the coordinate space used by touches, paths and both layers.
     */
    Bitmap img;
    Bitmap saveImage;
    int imgWidth;
    int imgHeight;

    /**
     * Stroke width in image pixels, not screen pixels, because paths are recorded in image
     * coordinates; the slider listener updates it.
     */
    int brushSize = 20;

    Path touchPath;
    List<Path> touchPaths;
    List<Path> erasePaths;

    /**
     * Stroke of the current gesture, carrying its width and mode; it is created on ACTION_DOWN and
     * extended by later move and up events.
     */
    MyPath mytouchPath;
    List<MyPath> myPaths;


    /**
     * true while the brush tool is active, false for the eraser; it is read when a stroke starts
     * and when the mask is first pre-filled.
     */
    boolean touchOrErase;
    private final int REQUEST_CODE_PICK_IMAGE = 1;

    /**
     * Full-resolution three-channel copy of img built by initImages; srcMat wraps it, and
     * resultImage merges it with the alpha mask.
     */
    private opencv_core.IplImage srcImage;
    Mat srcMat;
    opencv_core.Mat resizeSrcMat;
    /**
     * Single-channel label buffer at newSize, filled from mask_layer and then edited in place by
     * grabCut through maskMat.
     */
    private opencv_core.IplImage maskImage;
    private opencv_core.Mat fg_mask;
    private opencv_core.Mat pfg_mask;
    private opencv_core.Mat finalMask;

    /**
     * Model buffers required by grabCut; they are kept for the activity's life and released in
     * onDestroy.
     */
    private opencv_core.Mat fgModel = new opencv_core.Mat();
    private opencv_core.Mat bgModel = new opencv_core.Mat();

    private opencv_core.Mat redMask;
    private opencv_core.Mat zero;
    private opencv_core.Mat resultMat;
    /**
     * Working size for GrabCut, set by initImages.
     */
    private Size newSize;
    /**
     * Set by the first event that lands inside the image and never reset, so the mask pre-fill
     * happens only once per activity.
     */
    private boolean touched = false;
    /**
     * Whether any point of the current gesture fell inside the image; cleared on ACTION_DOWN and
     * checked on ACTION_UP.
     */
    private boolean touchInRect = false;
    Handler handler = new Handler();
    KProgressHUD progressHud;

    /**
     * Static handoff of the path from startProcess to onCreate, since the intent carries no
     * extras; onCreate copies it into filepath.
     */
    private static String _filepath;
    private String filepath;

    public static void startProcess(Activity from, String filePath) {
        _filepath = filePath;
        Intent intent = new Intent(from, ProcessActivity.class);
        from.startActivity(intent);
    }

    /**Called when the activity is first created.*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_img);

        fileCameraPath = new String();

        iv_img = findViewById(R.id.iv_img);
        iv_touch = findViewById(R.id.iv_touch);
        iv_brush = findViewById(R.id.iv_brush);
        iv_eraser = findViewById(R.id.iv_erase);
        tv_brushSize = findViewById(R.id.tv_brush_size);
        tv_eraser = findViewById(R.id.tv_erase);
        tv_brush = findViewById(R.id.tv_brush);
        btn_next = findViewById(R.id.btn_save);
        btn_back = findViewById(R.id.btn_back);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProcessActivity.this.onClickNext();
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProcessActivity.this.finish();
            }
        });

        seekBar = findViewById(R.id.seekbar);
        // img must be loaded here before initImages and the touch mapping, which both depend on
        // its size.
        filepath = _filepath;
        img = CameraOrientationHelper.getOrientationBitmap(filepath);
        img = BitmapUtil.scaleImage(img, 1200);

        imgWidth = img.getWidth();
        imgHeight = img.getHeight();

        iv_img.setImageBitmap(img);

        seekBar.setOnValueChangedListener(new Slider.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                brushSize = seekBar.getValue();
                tv_brushSize.setText(Integer.toString(brushSize));
            }
        });
        seekBar.setValue(30);

        touchPaths = new ArrayList<Path>();
        erasePaths = new ArrayList<Path>();

        myPaths = new ArrayList<>();

        // The brush tool is active until the eraser icon is tapped.
        touchOrErase = true;

        // In eraser mode new strokes write label 0 into the mask; the icons and text colours swap
        // to show the selection.
        iv_eraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchOrErase = false;
                iv_brush.setImageResource(R.mipmap.btn_brush_nor);
                iv_eraser.setImageResource(R.mipmap.btn_eraser_sel);
                tv_brush.setTextColor(0xFFFFFFFF);
                tv_eraser.setTextColor(0xFFE13430);
            }
        });

        iv_brush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchOrErase = true;
                iv_brush.setImageResource(R.mipmap.btn_brush_sel);
                iv_eraser.setImageResource(R.mipmap.btn_eraser_nor);
                tv_brush.setTextColor(0xFFE13430);
                tv_eraser.setTextColor(0xFFFFFFFF);
            }
        });

        bannerContainer = this.findViewById(R.id.banner);
        bv = new BannerView(this, ADSize.BANNER, UIApplication.GDT_APP_ID, UIApplication.GDT_BANNER_ID);
        bv.setRefresh(30);
        // The listener only logs; when no ad arrives, the banner view stays empty.
        bv.setADListener(new AbstractBannerADListener() {
            @Override public void onNoAD(int errCode) {
                Log.i("AD_DEMO", "BannerNoAD，eCode=" + errCode);
            }

            @Override public void onADReceiv() {
                Log.i("AD_DEMO", "ONBannerReceive");
            }
        });
        bannerContainer.addView(bv);
        if (!RemoteManager.sharedManager().inReview()) // 送审期间不显示广告
            bv.loadAD();
        else {
            // When no ad is loaded, the container collapses to zero height so it takes no space.
            ViewGroup.LayoutParams params = bannerContainer.getLayoutParams();
            params.height = 0;
            bannerContainer.setLayoutParams(params);
        }

        // Runs last because it needs img.
        initImages();
    }

    /**
     * Prepares the empty mask layer, the GrabCut working size and the full-size BGR source. The
     * long side is capped at 400 with proportional scaling: a 1200x800 image gives 400x266
     * (800*400/1200 = 266.67, truncated), and a 300x200 image keeps its size.
     */
    public void initImages() {
        // A new ARGB_8888 bitmap is all zero, so the mask holds label 0 until the first stroke
        // pre-fills it.
        mask_layer = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(mask_layer);
        canvas.setBitmap(null);

        if(img.getHeight() > 400 || img.getWidth() > 400) {
            if (img.getWidth() > img.getHeight()){
                newSize = new Size(400, img.getHeight() * 400 / img.getWidth());
            }else {
                newSize = new Size(img.getWidth() * 400 / img.getHeight(), 400);
            }
        } else {
            newSize = new Size(img.getWidth(), img.getHeight());
        }

        // Redrawing into a new ARGB_8888 bitmap gives bitmapToIplImage four bytes per pixel,
        // whatever config img has.
        Bitmap newBmp = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(newBmp);
        canvas.drawBitmap(img, 0, 0, null);
        canvas.setBitmap(null);

        srcImage = bitmapToIplImage(newBmp);
    }

    /**
     * Adds a fourth channel to a three-channel image and copies the bytes in order into a new
     * ARGB_8888 bitmap of the same size; the input must have three channels to match
     * COLOR_BGR2BGRA.
     */
    public Bitmap IplImageToBitmap(IplImage iplImage){
        Bitmap bitmap = Bitmap.createBitmap(iplImage.width(), iplImage.height(), Bitmap.Config.ARGB_8888);
        IplImage tmp = opencv_core.IplImage.create(bitmap.getWidth(), bitmap.getHeight(), IPL_DEPTH_8U, 4);
        opencv_imgproc.cvCvtColor(iplImage, tmp, COLOR_BGR2BGRA);
        ByteBuffer buffer = tmp.getByteBuffer();
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    /**
     * Copies an ARGB_8888 bitmap's four bytes per pixel into a four-channel image, then drops the
     * fourth byte to return a new three-channel image. The bitmap must use four bytes per pixel
     * for the buffer sizes to match.
     */
    public IplImage bitmapToIplImage(Bitmap bitmap){
        IplImage iplImage = IplImage.create(bitmap.getWidth(), bitmap.getHeight(), IPL_DEPTH_8U, 4);
        IplImage result = IplImage.create(bitmap.getWidth(), bitmap.getHeight(), IPL_DEPTH_8U, 3);
        bitmap.copyPixelsToBuffer(iplImage.getByteBuffer());
        opencv_imgproc.cvCvtColor(iplImage, result, COLOR_BGRA2BGR);
        return result;
    }

    /**
     * Works like bitmapToIplImage but resizes to newSize before dropping the fourth channel. The
     * temporaries are released here, and the caller must release the returned image, as cutout
     * does.
     */
    public IplImage bitmapToIplImage2(Bitmap bitmap, Size newSize){
        IplImage iplImage = IplImage.create(bitmap.getWidth(), bitmap.getHeight(), IPL_DEPTH_8U, 4);
        bitmap.copyPixelsToBuffer(iplImage.getByteBuffer());
        IplImage tmp = IplImage.create(newSize.width, newSize.height, IPL_DEPTH_8U, 4);
        IplImage result = IplImage.create(newSize.width, newSize.height, IPL_DEPTH_8U, 3);
        opencv_imgproc.cvResize(iplImage, tmp);
        opencv_imgproc.cvCvtColor(tmp, result, COLOR_BGRA2BGR);
        iplImage.release();
        tmp.release();
        return result;
    }

    /**
     * Treats the bitmap's bytes as a one-channel image, so the bitmap must store one byte per
     * pixel.
     */
    public IplImage grayBitmapToIplImage(Bitmap bitmap){
        IplImage iplImage = IplImage.create(bitmap.getWidth(), bitmap.getHeight(), IPL_DEPTH_8U, 1);
        bitmap.copyPixelsToBuffer(iplImage.getByteBuffer());
        return iplImage;
    }

    /**
     * Reads only the bounds first, then decodes with a sample size taken from the long side. A
     * 2000x1000 file gives 2000/576 = 3.47, truncated to 3, and a 1000x3000 file gives 3000/960 =
     * 3. Square files match neither branch and decode at full size; the decoder may round the
     * sample size down to a power of two.
     */
    private Bitmap compressImageFromFile(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 960f;
        float ww = 576.0f;
        int be = 1;
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        newOpts.inPurgeable = true;// 同时设置才会有效
        newOpts.inInputShareable = true;//当系统内存不够时候图片自动被回收
        return BitmapFactory.decodeFile(srcPath, newOpts);
    }

    /**
     * Decodes with a sample size of the long side divided by dstWidth, so a 4000x3000 file with
     * dstWidth 1000 gets 4. dstWidth must be nonzero, and a result below 1 decodes at full size.
     */
    public static Bitmap getScaledBitmap(String fileName, int dstWidth) {
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        localOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, localOptions);
        int originWidth = localOptions.outWidth;
        int originHeight = localOptions.outHeight;
        localOptions.inSampleSize = originWidth > originHeight ? originWidth / dstWidth
                : originHeight / dstWidth;
        localOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(fileName, localOptions);
    }

    /**
     * Passes every event through the normal view dispatch first, so the buttons, icons and slider
     * keep working. It then also feeds the event to the stroke logic and reports it as consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);

        // 获取到操作的action
        int action = ev.getAction();

        // Truncates to whole pixels in the coordinates the activity receives.
        int x = (int)ev.getX();
        int y = (int)ev.getY();

        onPathEvent(action, x, y);

        return true;
    }

    /**
     * Maps a touch point to image pixels, assuming the image is scaled to fit the view and
     * centred. For example, take a 1000x1000 view at left 0, top 200 and a 1200x800 image: the
     * image ratio 1.5 exceeds the view ratio 1, so ratio = 1.2, left = 0 and top = (int)(1000 -
     * 666.7)/2 = 333/2 = 166. A touch at (500, 500) then gives dx 500, dy 300 and maps to (600,
     * 160). Points outside the drawn image map to negative or oversized coordinates.
     */
    Point getPosition4Img(int x, int y) {
        Point p = new Point();
        int ivtop = iv_img.getTop();
        int ivleft = iv_img.getLeft();
        int dx = x - ivleft;
        int dy = y - ivtop;

        int ivWidth = iv_img.getWidth();
        int ivHeight = iv_img.getHeight();

        float ivratio = (float)ivWidth / ivHeight;
        float imgratio = (float)imgWidth / imgHeight;
        float ratio;
        // A relatively taller image fills the view's height and a wider one fills its width; ratio
        // is image pixels per view pixel.
        if(imgratio < ivratio) {
            ratio = (float)imgHeight / ivHeight;
        } else {
            ratio = (float)imgWidth / ivWidth;
        }

        // The cast applies before the halving, so each offset is the truncated gap divided by two
        // in integer arithmetic.
        int left = (int)(ivWidth - imgWidth / ratio) / 2;
        int top = (int)(ivHeight - imgHeight / ratio) / 2;

        System.out.println("x: " + dx + " y:" + dy + " ratio:" + ratio);

        p.set((int)((dx-left) * ratio), (int)((dy-top) * ratio));
        return p;
    }

    /**
     * Handles one event of a stroke in image coordinates. DOWN starts a new path in the current
     * mode, MOVE extends and redraws it, and UP finishes it, clears the stroke lists and runs
     * cutout if any point of the gesture fell inside the image.
     */
    public void onPathEvent(int action, int x, int y) {
        Point p = getPosition4Img(x, y);

        x = p.x;
        y = p.y;

        // when a stroke first reaches the image, pre-fill the mask with a GrabCut label in every
        // channel; taps on the tools and buttons never reach it
        if (!touched && x >= 0 && x <= img.getWidth() && y >= 0 && y <= img.getHeight()) {
            touched = true;
            // The brush starts from label 2 (probable background) and the eraser from label 3
            // (probable foreground). With the stroke's definite label drawn on top, GrabCut gets
            // samples of both classes.
            if (touchOrErase) mask_layer.eraseColor(0xFF020202);
            else mask_layer.eraseColor(0xFF030303);
        }

        if(action == MotionEvent.ACTION_DOWN) {
            touchInRect = false;

            // touchPath and mytouchPath get the same points, but only mytouchPath, which also
            // carries size and mode, is drawn.
            touchPath = new Path();
            touchPath.moveTo(x, y);

            mytouchPath = new MyPath();
            mytouchPath.moveTo(x, y);

            // The bounds are inclusive of width and height, so a point on the right or bottom edge
            // counts as inside.
            if (x >= 0 && x <= img.getWidth() && y >= 0 && y <= img.getHeight())
                touchInRect = true;

            if(touchOrErase) {
                touchPaths.add(touchPath);

                mytouchPath.touchOrEraser = true;
                mytouchPath.size = brushSize;
                myPaths.add(mytouchPath);
            }
            else {
                erasePaths.add(touchPath);

                mytouchPath.touchOrEraser = false;
                mytouchPath.size = brushSize;
                myPaths.add(mytouchPath);
            }
        }
        else if(action == MotionEvent.ACTION_MOVE) {
            if (x >= 0 && x <= img.getWidth() && y >= 0 && y <= img.getHeight())
                touchInRect = true;

            touchPath.lineTo(x, y);
            mytouchPath.lineTo(x, y);
            // Redrawing on every move makes the stroke follow the finger; setting the same layer
            // again and invalidating brings the new pixels to the screen.
            updateTouchLayer();
            iv_touch.setImageBitmap(touch_layer);
            iv_img.invalidate();
        }
        else if(action == MotionEvent.ACTION_UP) {
            if (x >= 0 && x <= img.getWidth() && y >= 0 && y <= img.getHeight())
                touchInRect = true;

            touchPath.lineTo(x, y);
            mytouchPath.lineTo(x, y);
            updateTouchLayer();
            // myPaths only holds the strokes of the current gesture. Finished strokes live on only
            // as pixels in touch_layer and mask_layer, so each redraw paints just the new stroke
            // over them.
            touchPaths.clear();
            myPaths.clear();

            // Gestures with no point inside the image do not start a cutout.
            if (touchInRect)
                cutout();
        }
    }

    /**
     * Copies a four-channel mat's bytes into an ARGB_8888 bitmap, resizing first when the sizes
     * differ; cutout relies on the resize path to scale newSize results up to image size.
     */
    private void matToBitmap(Mat mat, Bitmap bitmap) {
        if (bitmap.getWidth() == mat.cols() && bitmap.getHeight() == mat.rows()) {
            IplImage iplImage1 = new IplImage(mat);
            bitmap.copyPixelsFromBuffer(iplImage1.getByteBuffer());
            iplImage1.release();

        } else {
            IplImage iplImage1 = new IplImage(mat);
            IplImage iplImage2 = IplImage.create(bitmap.getWidth(), bitmap.getHeight(), IPL_DEPTH_8U, 4);
            opencv_imgproc.cvResize(iplImage1, iplImage2);
            bitmap.copyPixelsFromBuffer(iplImage2.getByteBuffer());
            iplImage1.release();
            iplImage2.release();
        }
    }

    /**
     * Runs one GrabCut pass on a worker thread while a progress HUD is shown. Each run reads
     * labels from mask_layer, then writes GrabCut's labels back into mask_layer and the kept
     * region into touch_layer, so the next stroke starts from this result. touch_layer is non-null
     * here because ACTION_UP calls updateTouchLayer first.
     */
    public void cutout() {
        // UI
        if (progressHud == null) {
            // The HUD is built once and also reused by onClickNext.
            progressHud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("抠图中...")
                    .setCancellable(false)
                    .setAnimationSpeed(2);
        }
        progressHud.show();

        AsyncTask<Void, Void, Boolean>task = new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params){
                try {
                    // This runs on a worker thread at newSize scale, at most 400 pixels on the
                    // long side; initImages sets newSize to img's own size when no side exceeds 400.
                    if (maskImage == null)
                        maskImage = IplImage.create(newSize.width, newSize.height, IPL_DEPTH_8U, 1);

                    // Because every byte of a mask pixel holds the same label, cvSplit can take
                    // the first channel whatever the channel order.
                    IplImage maskIplImage = bitmapToIplImage2(mask_layer, newSize);
                    cvSplit(maskIplImage, maskImage, null, null, null);

                    // srcMat at full size and resizeSrcMat at newSize are built on the first run
                    // and reused, since the source image does not change.
                    if(srcMat == null) {
                        srcMat = new Mat(srcImage.asCvMat());
                    }
                    if(resizeSrcMat == null) {
                        IplImage tmp = IplImage.create(newSize.width, newSize.height, IPL_DEPTH_8U, 3);
                        opencv_imgproc.cvResize(srcImage, tmp);
                        resizeSrcMat = new Mat(tmp.asCvMat());
                    }

                    Mat maskMat = new Mat(maskImage.asCvMat());
                    opencv_core.Rect rect = new opencv_core.Rect();

                    // The empty rect is ignored with GC_INIT_WITH_MASK. The colour models are
                    // rebuilt from the mask on each call, so bgModel and fgModel only keep their
                    // storage between runs. Each stroke runs two iterations.
                    opencv_imgproc.grabCut(resizeSrcMat, maskMat, rect, bgModel, fgModel, 2, opencv_imgproc.GC_INIT_WITH_MASK);

                    // label 3: probable foreground
                    opencv_core.Mat pfgLabel = new opencv_core.Mat(1, 1, opencv_core.CV_8UC1, new Scalar(3.0));

                    if(fg_mask == null) {
                        // The clones only size the output buffers; compare and bitwise_or
                        // overwrite their contents below.
                        fg_mask = maskMat.clone();
                        pfg_mask = maskMat.clone();
                        finalMask = maskMat.clone();
                    }

                    // pfg_mask marks label 3 and fg_mask marks label 1, each 255 where matched and
                    // 0 elsewhere. finalMask, their union, is the kept region.
                    opencv_core.compare(maskMat, pfgLabel, pfg_mask, opencv_core.CMP_EQ);
                    // label 1: foreground
                    opencv_core.Mat fgLabel = new Mat(1, 1, CV_8UC1, new Scalar(1.0));
                    opencv_core.compare(maskMat, fgLabel, fg_mask, opencv_core.CMP_EQ);
                    opencv_core.bitwise_or(pfg_mask, fg_mask, finalMask);

                    if(redMask == null) {
                        redMask = new opencv_core.Mat(maskImage.height(), maskImage.width(), opencv_core.CV_8UC4, new opencv_core.Scalar(255, 0, 0, 255));
                    }
                    if(zero == null) {
                        // zero fills the second and third channels of the overlay.
                        zero = new opencv_core.Mat(maskImage.height(), maskImage.width(), opencv_core.CV_8UC1, new opencv_core.Scalar(0));
                    }
                    if(resultMat == null) {
                        resultMat = new opencv_core.Mat(maskImage.height(), maskImage.width(), opencv_core.CV_8UC4, new opencv_core.Scalar(255, 255, 255, 0));
                    }

                    // Channels go in as finalMask, zero, zero, finalMask. Copied byte for byte
                    // into the ARGB_8888 bitmap, kept pixels become opaque red and all others
                    // transparent, and matToBitmap scales the result from newSize to image size.
                    MatVector channels = new MatVector(finalMask, zero, zero, finalMask);
                    opencv_core.merge(channels, resultMat);
                    matToBitmap(resultMat, touch_layer);

                    // Writing the label into all four bytes keeps the every-channel rule that the
                    // next run's cvSplit relies on.
                    channels = new MatVector(maskMat, maskMat, maskMat, maskMat);
                    opencv_core.merge(channels, resultMat);
                    matToBitmap(resultMat, mask_layer);

                    maskIplImage.release();
                    maskMat.release();

                }catch (Throwable e){
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean updated){
                // UI
                iv_touch.setImageBitmap(touch_layer);
                if (progressHud != null) progressHud.dismiss();
                if (!updated) Toast.makeText(ProcessActivity.this, "抠图失败", Toast.LENGTH_SHORT).show();
            }
        };
        task.execute();
    }

    /**
     * Builds the export bitmap at image size. With finalMask null the source bitmap is returned
     * unchanged; otherwise finalMask is scaled up with nearest-neighbour so alpha stays 0 or 255,
     * merged as a fourth channel after the three source channels, and copied into a new bitmap.
     * finalMask is only set after a run that has already created srcMat.
     */
    private Bitmap resultImage() {
        Bitmap resultImage;
        if(finalMask == null) {
            resultImage = img;
        } else {
            Mat alphaMask = new Mat(img.getHeight(), img.getWidth(), CV_8UC1, new Scalar(255));

            // The resize overwrites the 255 fill, giving an alpha mask the size of img.
            opencv_imgproc.resize(finalMask, alphaMask, new opencv_core.Size(img.getWidth(), img.getHeight()), 0.0, 0.0, opencv_imgproc.INTER_NEAREST);

            Mat result = new Mat(img.getHeight(), img.getWidth(), CV_8UC4, new Scalar(255, 255, 255, 0));
            MatVector channels = new MatVector(srcMat, alphaMask);
            opencv_core.merge(channels, result);

            resultImage = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
            matToBitmap(result, resultImage);

            result.release();
        }
        return resultImage;
    }

    /**
     * Releases the native buffers kept across cutout runs and nulls each field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(srcImage != null) {
            srcImage.release();
            srcImage = null;
        }

        if(maskImage != null) {
            maskImage.release();
            maskImage = null;
        }

        if(fg_mask != null) {
            fg_mask.release();
            fg_mask = null;
        }

        if(pfg_mask != null) {
            pfg_mask.release();
            pfg_mask = null;
        }

        if(finalMask != null) {
            finalMask.release();
            finalMask = null;
        }

        if(srcMat != null) {
            srcMat.release();
            srcMat = null;
        }

        if(resizeSrcMat != null) {
            resizeSrcMat.release();
            resizeSrcMat = null;
        }

        if(fgModel != null) {
            fgModel.release();
            fgModel = null;
        }

        if(bgModel != null) {
            bgModel.release();
            bgModel = null;
        }

        if(redMask != null) {
            redMask.release();
            redMask = null;
        }

        if(zero != null) {
            zero.release();
            zero = null;
        }

        if(resultMat != null) {
            resultMat.release();
            resultMat = null;
        }
    }

    /**
     * Draws the strokes in myPaths onto touch_layer for display and onto mask_layer as labels,
     * creating touch_layer on first use. Only the current gesture's stroke is in myPaths, so
     * earlier pixels stay as they are.
     */
    public void updateTouchLayer() {
        if(touch_layer == null) {
            touch_layer = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // Anti-aliasing is off so edge pixels are not blended; the mask needs exact label values.
        paint.setAntiAlias(false);
        paint.setColor(0xffff0000);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);


        Canvas canvas = new Canvas(touch_layer);
        for(MyPath i: myPaths) {
            // Width and corner radius both come from the stroke's own size, so changing the brush
            // size only affects later strokes.
            paint.setPathEffect(new CornerPathEffect(i.size));
            paint.setStrokeWidth(i.size);
            if (i.touchOrEraser) {
                // Brush strokes show red and eraser strokes green on the overlay.
                paint.setColor(0xffff0000);
            } else{
                paint.setColor(0xFF00FF00);
            }
            paint.setXfermode(null);
            canvas.drawPath(i, paint);
        }

        // the mask layer carries GrabCut labels: 1 for brush strokes, 0 for eraser strokes
        Canvas canvas1 = new Canvas(mask_layer);
        for(MyPath i: myPaths) {
            if (i.touchOrEraser) {
                paint.setColor(0xFF010101);
            } else{
                paint.setColor(0xFF000000);
            }
            paint.setPathEffect(new CornerPathEffect(i.size));
            paint.setStrokeWidth(i.size);
            paint.setXfermode(null);
            canvas1.drawPath(i, paint);
        }
    }

    public interface Operator {
        void work();
    }

    /**
     * Returns a new, filtered bitmap stretched to exactly width by height. A 1200x800 bitmap
     * zoomed to 600x600 uses scales 0.5 and 0.75, so the aspect ratio is not kept.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / w);
        float scaleHeight = ((float) height / h);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return newbmp;
    }

    /**
     * Encodes as JPEG at quality 86; JPEG has no alpha, so any transparency is lost.
     */
    public byte[] Bitmap2Bytes(Bitmap bm){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 86, baos);
        return baos.toByteArray();
    }

    /**
     * Builds the export image on a worker thread. Then, on the UI thread, it writes the image as
     * PNG to the app folder, reads it back through CameraOrientationHelper and opens SaveActivity
     * with it; saveImage stays set for onClickSave.
     */
    private void onClickNext() {
        // UI
        if (progressHud == null) {
            progressHud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("抠图中...")
                    .setCancellable(false)
                    .setAnimationSpeed(2);
        }
        progressHud.show();

        AsyncTask<Void, Void, Boolean>task = new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params){
                // Returns img itself when no cutout has finished.
                saveImage = ProcessActivity.this.resultImage();
                try {
                    // 休眠200毫秒
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean updated){
                // UI
                progressHud.dismiss();
                if (null != saveImage) {

                    // onClickMore shares this same file, so the two paths must stay in step.
                    String path = UIApplication.mAppPath + "2.png";
                    FileHelper.deleteFile(new File(path));
                    FileHelper.writeImageToPath(saveImage, path);

                    // fix the rotation issue
                    saveImage = CameraOrientationHelper.getOrientationBitmap(path);

                    SaveActivity.startActivity(ProcessActivity.this, saveImage);
                }
            }
        };
        task.execute();
    }

    /**
     * Saves the last exported image to the gallery and, unless inReview is set, shows an
     * interstitial ad one second later.
     */
    private void onClickSave() {

        Bitmap bmp = saveImage;
        FileHelper.saveImageToGallery(this, bmp);

        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        if (!RemoteManager.sharedManager().inReview()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAD();
                }
            }, 1000);
        }
    }

    private void onClickMore() {

        // Shares the PNG written by onClickNext through a file URI and a chooser.
        String path = UIApplication.mAppPath + "2.png";

        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        share_intent.setType("image/*");
        share_intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));  //传输图片或者文件 采用流的方式
        share_intent = Intent.createChooser(share_intent, "分享到");   //目标应用选择对话框的标题
        startActivity(share_intent);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode alone; requestCode is not checked.
        if (resultCode == SaveActivity.RESULT_SAVE) onClickSave();
        else if (resultCode == SaveActivity.RESULT_SHARE) onClickMore();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * Holds the working size; the no-argument constructor leaves both sides 0.
     */
    private class Size {
        public Size() { super(); }
        public Size(int w, int h) {
            width = w;
            height = h;
        }
        int width;
        int height;
    }

    /**
     * Creates the interstitial ad object once and reuses it.
     */
    private InterstitialAD getIAD() {
        if (this.iad == null) {
            this.iad = new InterstitialAD(this, UIApplication.GDT_APP_ID, UIApplication.GDT_CHAPING_ID);
        }
        return this.iad;
    }

    /**
     * Each call replaces any earlier listener. The ad shows as soon as it loads, and load failures
     * are only logged.
     */
    private void showAD() {
        getIAD().setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onNoAD(int errCode) {
                Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + errCode);
            }

            @Override
            public void onADReceive() {
                iad.show();
            }
        });
        iad.loadAD();
    }
}
