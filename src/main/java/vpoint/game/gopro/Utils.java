/*
 * Formats a time as zero-padded hours, minutes and seconds, dropping any fraction.
 */
package vpoint.game.gopro;

public class Utils {

	/**
	 * 3725.4 seconds give "01:02:05".
	 */
	public static String secondsToTimeString(float seconds) {
		int s = (int) seconds;
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}
}
