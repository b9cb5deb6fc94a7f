/*
 * Logging hooks whose bodies are empty, so every log call has no effect.
 */
package vpoint.ads;

public class Debug {
    public static final boolean DEBUG = false;
    public static final String TAG = "vpoint: ";

    public static void logE(Object s) {
    }

    public static void log(Object s) {
    }
}
