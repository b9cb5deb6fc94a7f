/*
 * Logs a message prefixed with the calling class's simple name, method and line, read from the
 * current thread's stack trace. It also times spans with one shared start mark: startWatch records
 * the clock and stopWatch logs the milliseconds since the last startWatch.
 */
package vpoint.game.gopro;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class Debug {

	public static final boolean DEBUG = true;
	public static final String TAG = "vpoint";
	public static int DEPTH = 2;
	static long time;

	/**
	 * DEPTH is reset on every call to the frame index of log's caller for the platform, so the
	 * increment below never builds up across calls.
	 */
	public static void log(Object ob) {
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			DEPTH = 3;
		} else {
			DEPTH = 2;
		}
		
		String s = "";
		if (ob == null) {
			s = "Object is null";
		} else {
			s = ob.toString();
		}

		// A call through stopWatch adds this class's own frame, so the caller is one further.
		if (Thread.currentThread().getStackTrace()[DEPTH].getClassName().equals(Debug.class.getName()))
			DEPTH++;
		String cls = Thread.currentThread().getStackTrace()[DEPTH].getClassName();
		cls = cls.substring(cls.lastIndexOf(".") + 1);
		String mth = Thread.currentThread().getStackTrace()[DEPTH]
				.getMethodName();
		int line = Thread.currentThread().getStackTrace()[DEPTH]
				.getLineNumber();

		Gdx.app.log(TAG, cls + "." + mth + "():" + line + ":" + s);
	}

	public static void startWatch() {
		time = System.currentTimeMillis();
	}

	public static void stopWatch(String s) {
		log(s + ": " + (System.currentTimeMillis() - time));
	}

}
