/*
 * Bridge contract that GoPro forwards to: record storage, launch and exit hooks, analytics events,
 * sharing, rating and ads, where showAds returns a flag GoPro treats as ad shown.
 */
package vpoint.game.gopro;

import com.badlogic.gdx.utils.Array;

import java.util.Map;

import vpoint.game.obj.GameRecord;

public interface IAction {
	void saveRecord(GameRecord gameRecord);

	Array<GameRecord> getRecords();

	void onCreate();
	
	void logFlurry(String event, Map<String, String> params);

	void face();

	void sms();

	void feed();

	void twit();

	void email();
	
	void rate();
	
	void onExit();
	
	void showRate();
	
	void showAdmob(boolean visible);
	
	boolean showAds(boolean popupAds, Runnable dismiss);
	
	void changeAdmobPosition(boolean top);
}
