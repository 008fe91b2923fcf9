/*
 * Previews a bitmap handed over through a static field and reports the pressed button as the
 * result for the activity that started it with request code 2.
 */
package com.welbelix.koutu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/** Shows the cut-out; Save and Share are done by ProcessActivity, which gets them as this screen's result. */
public class SaveActivity extends Activity {

    /**
     * Based on RESULT_FIRST_USER, so neither code collides with RESULT_OK or RESULT_CANCELED.
     */
    public static final int RESULT_SAVE = RESULT_FIRST_USER;
    public static final int RESULT_SHARE = RESULT_FIRST_USER + 1;

    private static Bitmap _bitmap;

    public static void startActivity(Activity from, Bitmap bitmap) {
        // Set before the start so that onCreate finds it; it stays referenced after the screen
        // closes, until the next call replaces it.
        _bitmap = bitmap;
        from.startActivityForResult(new Intent(from, SaveActivity.class), 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        ((ImageView)findViewById(R.id.iv_img)).setImageBitmap(_bitmap);
    }

    /** The buttons' onClick, named in the layout. Back ends with no result. */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) setResult(RESULT_SAVE);
        else if (v.getId() == R.id.btn_share) setResult(RESULT_SHARE);
        finish();
    }
}
