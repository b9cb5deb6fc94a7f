/*
 * Runs AndroidAction under Robolectric against a real activity. It covers record storage through
 * GoPro and DBManager, popup ads fetched from a local AdServer used as the HTTP proxy, the no-ad
 * and disabled-feed paths of showAds, and the intents of the share, feedback and rate calls.
 * Gdx.app is replaced by a proxy whose postRunnable runs the task at once, so GL-thread callbacks
 * land before the assertions. The ad tests poll with await because results arrive after the call
 * returns. tearDown disposes VpointAd, stops the server and clears the proxy properties, so one
 * test's ads don't reach the next.
 */
package ionline123.us.game.offline.gochess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import vpoint.adserver.AdServer;
import vpoint.ads.DialogImage;
import vpoint.ads.VpointAd;
import vpoint.game.gopro.DBManager;
import vpoint.game.gopro.GoPro;
import vpoint.game.obj.GameRecord;

@RunWith(RobolectricTestRunner.class)
public class AndroidActionTest {
	private static final String PACKAGE = "ionline123.us.game.offline.gochess";
	/**
	 * What storeLink builds for this package; the share tests expect it back out of each intent.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=" + PACKAGE;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Activity activity;
	private AndroidAction action;
	private AdServer server;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The layout is not attached to the activity; the banner only needs a RelativeLayout
		// parent.
		action = new AndroidAction(activity, new RelativeLayout(activity));
		// The GL thread's queue: postRunnable runs at once
		Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
				(proxy, method, args) -> {
					if (method.getName().equals("postRunnable"))
						((Runnable) args[0]).run();
					// Every other Application method returns null, so one with a primitive return
					// type would throw NullPointerException through the proxy.
					return null;
				});
	}

	@After
	public void tearDown() {
		// VpointAd is reached through static calls, so it is disposed after each test.
		VpointAd.dispose();
		if (server != null)
			server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	// The stand-in as the HTTP proxy, so AdManager's addresses reach it as written
	private void serve(File ads) throws Exception {
		server = new AdServer(ads, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of 20 ms, about 6 seconds, before failing; each round drains the main
		// looper so posted UI work runs.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 300);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	private Intent started(String intentAction) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so consecutive calls
		// check intents in launch order.
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(intentAction, i.getAction());
		return i;
	}

	@Test
	public void recordsGoThroughGoProToSQLite() throws Exception {
		GameRecord old = DBManagerTest.record("2024-01-01 10:00:00", 1);
		new DBManager(activity).save(old);
		GoPro game = GoPro.getInstance();
		game.setAction(action);
		GameRecord played = DBManagerTest.record("2024-02-01 10:00:00", 2);
		game.saveRecord(played);

		// This count goes through GoPro to the action, which reads the same database.
		assertEquals(2, game.getRecords().size);
		Array<GameRecord> stored = action.getRecords();
		assertEquals(2, stored.size);
		assertEquals(DBManagerTest.dump(played), DBManagerTest.dump(stored.get(0)));
		assertEquals(DBManagerTest.dump(old), DBManagerTest.dump(stored.get(1)));
	}

	@Test
	public void textAdShowsAndYesOpensItsUrlAndCountsTheClick() throws Exception {
		serve(new File("stubs/vpoint/adserver/ads.xml"));
		boolean[] dismissed = { false };
		action.onCreate();
		await(VpointAd::isReady);

		// true means an ad is up and the lambda is stored; it must not have run yet.
		assertTrue(action.showAds(true, () -> dismissed[0] = true));
		ShadowLooper.idleMainLooper();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		assertEquals("Try Reversi, a free board game. Open it now?", shadowOf(dlg).getMessage().toString());
		// The server counts impressions on its own, so the test waits for the count instead of
		// reading it once.
		await(() -> server.impressions("1") == 1);

		// Yes opens the ad's URL and closes the dialog. onHideAd then posts the stored callback,
		// which the Gdx.app proxy runs at once, so dismissed is true.
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("https://example.com/games/reversi", started(Intent.ACTION_VIEW).getDataString());
		await(() -> server.clicks("1") == 1);
		assertFalse(dlg.isShowing());
		assertTrue(dismissed[0]);
	}

	@Test
	public void mediaAdShowsTheImageDialog() throws Exception {
		serve(new File("stubs/vpoint/adserver/ads.xml"));
		// Ad 1 was shown an hour ago: it goes in exceptIDs, so the media ad 2 comes first
		activity.getSharedPreferences("vpoint.ads.pref", 0).edit()
				.putString("impression", "1," + (System.currentTimeMillis() - 3600000)).commit();
		action.onCreate();
		await(VpointAd::isReady);

		// popupAds false still goes to VpointAd, so the image dialog shows here.
		assertTrue(action.showAds(false, null));
		ShadowLooper.idleMainLooper();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof DialogImage);
		assertTrue(dlg.isShowing());
		ImageView img = dlg.findViewById(R.id.img);
		assertNotNull(img.getDrawable());
		await(() -> server.impressions("2") == 1);

		img.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("https://example.com/games/chess", started(Intent.ACTION_VIEW).getDataString());
		await(() -> server.clicks("2") == 1);
		// Ad 1 stays at zero impressions because it was excluded.
		assertEquals(0, server.impressions("1"));
	}

	@Test
	public void onceTheLastAdIsDismissedAndNoneComesShowAdsRunsDismiss() throws Exception {
		serve(new File("stubs/vpoint/adserver/ads.xml"));
		// Ads 1 and 2 were shown an hour ago, so ad 3 is the last one served
		long shown = System.currentTimeMillis() - 3600000;
		activity.getSharedPreferences("vpoint.ads.pref", 0).edit()
				.putString("impression", "1," + shown + ",2," + shown).commit();
		action.onCreate();
		await(VpointAd::isReady);
		assertTrue(action.showAds(true, null));
		ShadowLooper.idleMainLooper();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sudoku puzzles every day. Open it now?", shadowOf(dlg).getMessage().toString());

		dlg.dismiss();
		// Closing the last ad triggers a second request, and the loop after it gives that reply
		// time to be handled before showAds is asked.
		await(() -> server.requests() == 2);
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		boolean[] dismissed = { false };
		// Nothing is left to show, so showAds returns false and runs the callback itself.
		assertFalse(action.showAds(true, () -> dismissed[0] = true));
		assertTrue(dismissed[0]);
	}

	@Test
	public void noAdReadyRunsDismissAtOnce() {
		boolean[] dismissed = { false };
		// No onCreate, so VpointAd was never set up and no ad is ready.
		assertFalse(action.showAds(false, () -> dismissed[0] = true));
		assertTrue(dismissed[0]);
	}

	@Test
	public void disabledFeedStopsRequests() throws Exception {
		File ads = tmp.newFile("ads.xml");
		// A feed with Message "disable": after it arrives, no further request may reach the server
		// during the wait.
		Files.writeString(ads.toPath(), "<vAds Message=\"disable\"><vAd><idads>1</idads></vAd></vAds>");
		serve(ads);
		action.onCreate();
		await(() -> server.requests() == 1);
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(1, server.requests());

		boolean[] dismissed = { false };
		assertFalse(action.showAds(true, () -> dismissed[0] = true));
		assertTrue(dismissed[0]);
	}

	@Test
	public void shareFeedbackAndRateStartTheirIntents() {
		action.face();
		Intent i = started(Intent.ACTION_VIEW);
		assertEquals("www.facebook.com", i.getData().getHost());
		// getQueryParameter decodes, so the Uri.encode in face round-trips to the plain store
		// link.
		assertEquals(STORE, i.getData().getQueryParameter("u"));

		action.twit();
		i = started(Intent.ACTION_VIEW);
		assertEquals("twitter.com", i.getData().getHost());
		assertTrue(i.getData().getQueryParameter("text").endsWith(STORE));

		action.email();
		i = started(Intent.ACTION_SEND);
		assertEquals("text/plain", i.getType());
		assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));

		action.sms();
		i = started(Intent.ACTION_VIEW);
		assertEquals("sms", i.getData().getScheme());
		assertTrue(i.getStringExtra("sms_body").endsWith(STORE));

		action.feed();
		i = started(Intent.ACTION_SENDTO);
		// feed sets no address, so the data stays a bare "mailto:".
		assertEquals("mailto:", i.getDataString());
		assertTrue(i.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback"));

		action.rate();
		assertEquals("market://details?id=" + PACKAGE, started(Intent.ACTION_VIEW).getDataString());
	}
}
