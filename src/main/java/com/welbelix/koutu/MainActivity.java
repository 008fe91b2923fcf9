/*
 * Opens the system image picker at launch, copies the chosen image into the cache file "picked"
 * and hands that path to ProcessActivity.startProcess; the launcher finishes whatever the outcome.
 */
package com.welbelix.koutu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** The launcher: it opens the system's image picker and hands the picked photo on to ProcessActivity. */
public class MainActivity extends Activity {

    /**
     * The only request this screen starts; onActivityResult does not compare requestCode against
     * it.
     */
    private final int REQUEST_CODE_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // A content Uri has no path of its own: the photo is copied, EXIF and all, into a file.
            File file = new File(getCacheDir(), "picked");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read signals the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                // Called inside the try, so a failed copy skips the editor and only prints the
                // stack trace.
                ProcessActivity.startProcess(this, file.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on cancel, on failure and on success alike, so the launcher never stays on
        // screen.
        finish();
    }
}
