/*
 * Checks two start-up outcomes that never open the editor: a cancelled picker, and a photo already
 * within scaleImage's limit.
 */
package com.welbelix.koutu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import com.welbelix.lib.BitmapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start's branches that need no OpenCV. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void aCancelledPickerEndsTheAppWithoutEditing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // RESULT_CANCELED with null data fails the first check in onActivityResult, so only
        // finish() runs.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(),
                Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        // The picker's Intent was already taken off the queue above, so any further Intent would
        // be the editor's.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aPhotoWithinTheLimitKeepsItsSize() {
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        // The long side 800 is within 1200, so the same object comes back, not a copy.
        assertSame(photo, BitmapUtil.scaleImage(photo, 1200));
    }
}
