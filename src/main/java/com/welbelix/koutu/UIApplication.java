/*
 * Holds app-wide constants and the external files path that file names are built on.
 */
package com.welbelix.koutu;

import android.app.Application;

public class UIApplication extends Application {

    // The ad network's ids. There is no ad network here: the ads are stand-ins (see README).
    public static final String GDT_APP_ID = "";
    public static final String GDT_BANNER_ID = "";
    public static final String GDT_CHAPING_ID = "";

    /** The app's own folder (getExternalFilesDir makes it), ending with "/". */
    public static String mAppPath;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any activity's onCreate runs, so screens can append file names such as
        // 2.png to it.
        mAppPath = getExternalFilesDir(null).getAbsolutePath() + "/";
    }
}
