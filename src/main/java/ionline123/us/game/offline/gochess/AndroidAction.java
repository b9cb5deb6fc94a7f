/*
 * Bridges the game to Android: records are saved and read through DBManager, popup ads go through
 * VpointAd with this object as its listener, and each share, feedback or rate call builds an
 * Intent and hands it to start. Work on views and dialogs moves to the UI thread with
 * runOnUiThread. Anything that must reach the game goes back to the GL thread through
 * Gdx.app.postRunnable. showAds and onHideAd share the dismiss field: showAds stores the callback
 * when it shows an ad, and onHideAd takes it and posts it once.
 */
package ionline123.us.game.offline.gochess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import java.util.Map;

import vpoint.ads.AdFilter;
import vpoint.ads.AdListener;
import vpoint.ads.VpointAd;
import vpoint.ads.obj.Ads;
import vpoint.game.gopro.DBManager;
import vpoint.game.gopro.GoPro;
import vpoint.game.gopro.IAction;
import vpoint.game.obj.GameRecord;

/**
 * The Android side of GoPro's bridge: records in SQLite, the maker's popup ads, the share, feedback
 * and rate intents, the banner slot and the analytics log. GoPro calls it from the GL thread.
 */
public class AndroidAction implements IAction, AdListener {
	public static final String TAG = "Go";

	private final Activity activity;
	/**
	 * Opened in the constructor and closed in onExit; saveRecord and getRecords both go through
	 * it.
	 */
	private final DBManager db;
	// The banner's stand-in: no ad network is in the code, so the slot is a plain view
	private final View banner;
	// The dismiss callback of the popup on screen, run on the GL thread when it hides
	private volatile Runnable dismiss;

	/**
	 * Adds the banner slot at the bottom of layout, the activity's launcher layout.
	 */
	public AndroidAction(Activity activity, RelativeLayout layout) {
		this.activity = activity;
		db = new DBManager(activity);
		banner = new View(activity);
		banner.setBackgroundColor(Color.DKGRAY);
		// 50 dp in pixels, truncated: at density 2.0 the slot is 100 px high, at 1.5 it is 75.
		int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(banner, lp);
	}

	private String storeLink() {
		return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
	}

	private String shareText() {
		return "I am playing " + activity.getString(R.string.app_name) + ": " + storeLink();
	}

	/**
	 * A missing handler app is only logged, so a share button on a device without such an app does
	 * nothing instead of crashing.
	 */
	private void start(Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no activity for " + intent, e);
		}
	}

	@Override
	public void saveRecord(GameRecord gameRecord) {
		db.save(gameRecord);
	}

	@Override
	public Array<GameRecord> getRecords() {
		return db.getRecords(0);
	}

	@Override
	public void onCreate() {
		// AdManager builds its dialogs, so it is made on the UI thread
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VpointAd.init(activity, activity.getPackageName(), new AdFilter("1", null, "2"), AndroidAction.this);
			}
		});
	}

	// No analytics SDK is in the code: the Android log stands in for it
	@Override
	public void logFlurry(String event, Map<String, String> params) {
		Log.i(TAG, "event " + event + " " + params);
	}

	@Override
	public void face() {
		// The store link is encoded so its ? and = stay inside the u parameter instead of
		// splitting the sharer address.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u="
				+ Uri.encode(storeLink()))));
	}

	@Override
	public void sms() {
		// No number follows sms:, so the user picks the recipient; the text travels in the
		// sms_body extra.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
		intent.putExtra("sms_body", shareText());
		start(intent);
	}

	@Override
	public void feed() {
		// SENDTO with a bare mailto: limits the choice to mail apps and leaves the address empty.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on " + activity.getString(R.string.app_name));
		start(intent);
	}

	@Override
	public void twit() {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="
				+ Uri.encode(shareText()))));
	}

	@Override
	public void email() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, shareText());
		start(intent);
	}

	@Override
	public void rate() {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}

	@Override
	public void onExit() {
		VpointAd.dispose();
		db.close();
	}

	@Override
	public void showRate() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both buttons end by exiting the game on the GL thread; only Rate logs the accept
				// event and opens the store page first.
				final GoPro game = GoPro.getInstance();
				game.logFlurry(GoPro.EVENT_POPRATING);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.app_name);
				builder.setMessage("Do you enjoy the game? Please rate it.");
				builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						game.logFlurry(GoPro.EVENT_POPRATINGOK);
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								game.rate();
								game.exit();
							}
						});
					}
				});
				builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								game.exit();
							}
						});
					}
				});
				// Not cancelable, so Back can't close the dialog without a choice and leave the
				// game neither rated nor exited.
				builder.setCancelable(false);
				builder.show();
			}
		});
	}

	@Override
	public void showAdmob(final boolean visible) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// GONE rather than INVISIBLE, so a hidden slot takes no room in the layout.
				banner.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Both kinds of ad go to VpointAd: the code holds no interstitial network.
	 */
	@Override
	public boolean showAds(boolean popupAds, Runnable dismiss) {
		// With no ad ready the callback runs at once on the calling thread, so the caller's next
		// step happens either way; a null callback is allowed.
		if (VpointAd.isReady()) {
			// Stored before show, so it is in place for onHideAd when the ad closes.
			this.dismiss = dismiss;
			VpointAd.show(true);
			return true;
		}
		if (dismiss != null)
			dismiss.run();
		return false;
	}

	@Override
	public void changeAdmobPosition(final boolean top) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
				// Both rules are set on each call and 0 removes one; keeping the old rule would
				// pin the slot to top and bottom at once and stretch it.
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, top ? RelativeLayout.TRUE : 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, top ? 0 : RelativeLayout.TRUE);
				banner.setLayoutParams(lp);
			}
		});
	}

	@Override
	public void onShowAd(Ads ads) {
		logFlurry(GoPro.EVENT_SHOWPOPUPADS, GoPro.getInstance().getDefaultFlurryParams());
	}

	@Override
	public void onClickAd(Ads ads) {
		logFlurry(GoPro.EVENT_CLICKPOPUPADS, GoPro.getInstance().getDefaultFlurryParams());
	}

	@Override
	public void onHideAd(Ads ads) {
		// The callback is read and then cleared, so a later hide finds null and it is posted at
		// most once per showAds.
		final Runnable r = dismiss;
		dismiss = null;
		if (r != null)
			Gdx.app.postRunnable(r);
	}

	@Override
	public void onRequestAd() {
		logFlurry(GoPro.EVENT_REQUESTPOPUPADS, GoPro.getInstance().getDefaultFlurryParams());
	}

	/**
	 * Receiving or failing to get an ad changes nothing here; showAds asks VpointAd.isReady
	 * instead.
	 */
	@Override
	public void onReceivedAd() {
	}

	@Override
	public void onFailedToReceiveAd() {
	}
}
