// Stand-in for the maker's remote switch that tells whether the app is in store review. Nothing
// here serves the switch, so the app is not in review unless a test sets it.
package com.welbelix.lib;

public class RemoteManager {

    private static final RemoteManager manager = new RemoteManager();

    private boolean inReview;

    public static RemoteManager sharedManager() {
        return manager;
    }

    public boolean inReview() {
        return inReview;
    }

    /** For tests only. */
    public void setInReview(boolean inReview) {
        this.inReview = inReview;
    }
}
