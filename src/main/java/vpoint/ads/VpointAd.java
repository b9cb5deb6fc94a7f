/*
 * Static entry point holding a single AdManager, made by init and cleared by dispose; the other
 * methods forward to it and do nothing before init. It also holds the timing values AdManager
 * uses.
 */
package vpoint.ads;

import android.content.Context;

public class VpointAd {
    private static AdManager manager = null;
    /**
     * One day in milliseconds; CLICK_RATE is seven days, and COUNT_DOWN_BUTTON is the four seconds
     * a close button stays disabled.
     */
    public static long IMPRESSION_RATE = 1000 * 60 * 60 * 24;
    public static long CLICK_RATE = IMPRESSION_RATE * 7;
    public static int COUNT_DOWN_BUTTON = 4000;

    public static void init(Context context, String appId) {
        init(context, appId, new AdFilter("1", null, "2"), null);
    }

    public static void init(Context ctx, String appId, AdFilter filter, AdListener adListener) {
        manager = new AdManager(ctx, appId, filter == null ? new AdFilter("1", null, "2") : filter, adListener);
    }

    public static void dispose() {
        manager = null;
    }

    public static boolean isReady() {
        return manager != null ? manager.isReady() : false;
    }

    public static void show(boolean recordTime) {
        if (manager != null)
            manager.show(recordTime);
    }

    public static void showIfLater(boolean recordTime, long duration) {
        if (manager != null)
            manager.showIfLater(recordTime, duration);
    }

    public static void refresh() {
        if (manager != null)
            manager.refresh();
    }
}
