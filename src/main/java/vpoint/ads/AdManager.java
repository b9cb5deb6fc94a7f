/*
 * Fetches ads from a web service, queues them, and prepares one at a time as either an image
 * dialog or a Yes/No text dialog, which it shows when asked. refresh starts a load; LoadAdTask
 * submits and parses the response and hands the list to retrieveAds, which queues it and prepares
 * the head of the queue. When the shown dialog is dismissed, or preparation fails, that ad is
 * removed and the next queued ad is prepared, or another batch is loaded. Impression and click
 * times per ad id are kept in shared preferences and used to exclude recently seen ads from
 * requests.
 */
package vpoint.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.badlogic.gdx.utils.ObjectMap;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

import vpoint.ads.obj.Ads;
import vpoint.ads.obj.PromoteText;
import vpoint.ads.parser.Parser;

public class AdManager {
    public static final String REQUEST_ADS_URL = "http://ads.example/adspopup.asmx/RequestAds";
    public static final String UPDATE_CLICK_URL = "http://ads.example/adspopup.asmx/UpdateClick";
    public static final String UPDATE_IMPRESSION_URL = "http://ads.example/adspopup.asmx/InsertImpression";
    /**
     * Number of ads asked for per request: the from/to window runs from count to count + LENGTH.
     */
    public static final int LENGTH = 5;
    /**
     * Last impression and click time in milliseconds per ad id, loaded from preferences at
     * construction and written back after each update.
     */
    ObjectMap<String, Long> impressions;
    ObjectMap<String, Long> clicks;
    SharedPreferences pref;
    String strImpressions;
    String strClick;
    private Context context;
    private ArrayList<Ads> queue;
    private String appId;
    private AdFilter filter;
    private DialogImage dlgImage;
    private boolean isReady = false;
    String strExcept;
    /**
     * Total reported by the server in the last parse; it stays -1 until a response is parsed, and
     * since count starts at 0 and only grows, the category switch in updateImpression cannot fire
     * before then.
     */
    int destCount = -1;
    private AlertDialog dlg;
    private LoadAdTask loadTask;
    private String category;
    /**
     * Set after a request returns no ads; a later empty result then disables loading until refresh
     * clears it.
     */
    private boolean checkNone = false;
    /**
     * True from showAd until the dialog is dismissed; show ignores calls while it is set.
     */
    private boolean isShown = false;
    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    /**
     * Counts impressions since the last category switch and is also sent as the start of the
     * request window.
     */
    private int count;
    /**
     * Makes loadAd and prepareToShow return at once; set from the server's response or after
     * repeated empty results, and cleared by refresh.
     */
    private boolean disabled = false;
    /**
     * Time of the last recorded show, used by showIfLater; -1 lets the first call pass for any
     * duration up to the current time in milliseconds.
     */
    private long lastTime = -1;
    /**
     * The ad being prepared or shown; null after dismissal or a failed preparation until the next
     * one is taken from the queue.
     */
    private Ads currentAd;
    private AdListener adListener;
    /**
     * Countdown that keeps the close or No button disabled for COUNT_DOWN_BUTTON milliseconds
     * after a show.
     */
    private CountDownTimer timer;

    public boolean isReady() {
        // Ready only once preparation finished (image set on the dialog or text dialog built) and
        // an ad is held.
        return isReady && currentAd != null;
    }

    // Stored values are comma-separated pairs of ad id and timestamp
    private void initData() {
        impressions = new ObjectMap<String, Long>();
        clicks = new ObjectMap<String, Long>();
        if (strImpressions != null) {
            String[] elements = strImpressions.split(",");
            if (elements != null && elements.length > 0) {
                // Entries are read in pairs, id at i and time at i + 1; for example "a,100,b,200"
                // gives a mapped to 100 and b mapped to 200.
                for (int i = 0; i < elements.length; i += 2) {
                    impressions.put(elements[i], Long.parseLong(elements[i + 1]));
                }

            }
        } else {
            strImpressions = "";
        }
        if (strClick != null) {
            String[] elements = strClick.split(",");
            if (elements != null && elements.length > 0) {
                for (int i = 0; i < elements.length; i += 2) {
                    clicks.put(elements[i], Long.parseLong(elements[i + 1]));
                }

            }
        } else {
            strClick = "";
        }
    }

    /**
     * Loads the saved impression and click history before the first request, because loadAd builds
     * its exclusion list from it. The image dialog's click hook records the click and opens the
     * ad's link. refresh at the end starts the first load; prepareToShow and showAd later cast the
     * context to Activity.
     */
    public AdManager(Context context, String appId, AdFilter filter, AdListener adListener) {
        this.context = context;
        pref = context.getSharedPreferences("vpoint.ads.pref", Context.MODE_PRIVATE);
        strImpressions = pref.getString("impression", null);
        strClick = pref.getString("click", null);
        Debug.log("imp: " + strImpressions + ",click: " + strClick);
        initData();
        this.adListener = adListener;
        queue = new ArrayList<Ads>();
        this.appId = appId;
        this.filter = filter;
        dlgImage = new DialogImage(context) {
            @Override
            protected void clickAds(Ads ad) {
                updateClick(ad);
            }
        };
        refresh();
    }

    /**
     * Resets paging, the empty-result state and the disabled flag, restores the category filter,
     * empties the queue and starts a new load.
     */
    public void refresh() {
        checkNone = false;
        currentAd = null;
        count = 0;
        disabled = false;
        category = filter.getCategoryFilter();
        synchronized (queue) {
            queue.clear();
        }
        loadAd();
    }

    /**
     * Writes id,time pairs joined by commas, the form initData parses, then cuts the trailing
     * comma; for example a map holding a to 100 gives "a,100".
     */
    private String impressionsToString() {
        String rs = "";
        ObjectMap.Keys<String> keys = impressions.keys();
        for (String s : keys) {
            rs += s + "," + impressions.get(s) + ",";
        }
        if (rs.length() > 0) {
            rs = rs.substring(0, rs.length() - 1);
        }
        return rs;
    }

    /**
     * Same layout as impressionsToString, for click times.
     */
    private String clicksToString() {
        String rs = "";
        ObjectMap.Keys<String> keys = clicks.keys();
        for (String s : keys) {
            rs += s + "," + clicks.get(s) + ",";
        }
        if (rs.length() > 0) {
            rs = rs.substring(0, rs.length() - 1);
        }
        return rs;
    }

    // Ids of ads shown or clicked too recently to be served again
    private String exceptToString() {
        String rs = "";
        ObjectMap.Keys<String> keys = impressions.keys();
        for (String s : keys) {
            long time = impressions.get(s);
            // An impression hides an ad for IMPRESSION_RATE (one day) and a click for CLICK_RATE
            // (seven days); an id present in both maps can be listed twice.
            if (System.currentTimeMillis() - time < VpointAd.IMPRESSION_RATE) {
                rs += s + ",";
            }
        }

        keys = clicks.keys();
        for (String s : keys) {
            long time = clicks.get(s);
            if (System.currentTimeMillis() - time < VpointAd.CLICK_RATE) {
                rs += s + ",";
            }
        }

        // Drops the trailing comma, so "a,b," becomes "a,b"; with no recent ids the result is
        // empty and loadAd leaves the parameter out.
        if (rs.length() > 0) {
            rs = rs.substring(0, rs.length() - 1);
        }
        return rs;
    }


    /**
     * Runs on the UI thread from onPostExecute. A null batch first sets checkNone and retries from
     * index 0; a further null batch disables loading. A non-null batch is appended and, when no ad
     * is being prepared, the head of the queue is prepared.
     */
    private void retrieveAds(ArrayList<Ads> rs) {
        Debug.log("retrieveAds");
        if (rs == null) {
            if (checkNone) {
                disabled = true;
            } else {
                checkNone = true;
                count = 0;
                loadAd();
            }
        } else if (rs != null) {
            synchronized (queue) {
                queue.addAll(rs);
                if (currentAd == null) {
                    prepareToShow(queue.get(0));
                }
            }
        }
    }

    /**
     * On the UI thread, makes ad the current one and builds its display without showing it. A
     * media ad has its image downloaded on a worker thread and becomes ready once the image is set
     * on the dialog; a text ad gets a Yes/No dialog whose message comes from ad.choose(). On
     * failure the ad is dropped and the next queued ad is prepared, or more are loaded.
     */
    private void prepareToShow(final Ads ad) {
        if (disabled) return;
        Debug.log("prepare to show: " + ad.getAdUrl());
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared first so show cannot display this ad before its content is in place.
                isReady = false;
                currentAd = ad;
                // Dismissal of either dialog removes the ad that was shown and advances the queue,
                // so the next ad is prepared as soon as one closes.
                DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (adListener != null) {
                            adListener.onHideAd(ad);
                        }
                        isShown = false;
                        synchronized (queue) {
                            currentAd = null;
                            if (queue != null && queue.contains(ad))
                                queue.remove(ad);
                            if (queue.size() > 0) {
                                prepareToShow(queue.get(0));
                            } else {
                                loadAd();
                            }
                        }
                    }
                };
                // Stops a countdown left from an earlier show so its ticks stop changing the
                // buttons of the dialogs.
                if (timer != null) {
                    timer.cancel();
                }
                if (ad.isMedia()) {
                    dlgImage.setOnDismissListener(onDismiss);
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                final Drawable drawable = HttpUtils.getDrawable(ad.getMediaUrl());
                                // A null image is treated as an error so the same fallback as a
                                // failed download runs.
                                if (drawable == null) throw new Exception();
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dlgImage.setImageDrawable(drawable);
                                        isReady = true;
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // This fallback runs on the worker thread; prepareToShow moves
                                // back to the UI thread itself.
                                synchronized (queue) {
                                    currentAd = null;
                                    if (queue != null && queue.contains(ad))
                                        queue.remove(ad);
                                    if (queue.size() > 0) {
                                        prepareToShow(queue.get(0));
                                    } else {
                                        loadAd();
                                    }
                                }

                            }
                        }
                    }).start();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    PromoteText pro = ad.choose();
                    // Without promote text there is nothing to show in the dialog, so the ad is
                    // skipped just like a failed image.
                    if (pro != null) {
                        builder.setMessage(ad.choose().getText());
                    } else {
                        synchronized (queue) {
                            currentAd = null;
                            if (queue != null && queue.contains(ad))
                                queue.remove(ad);
                            if (queue.size() > 0) {
                                prepareToShow(queue.get(0));
                            } else {
                                loadAd();
                            }
                            return;
                        }

                    }
                    // Yes reports the click to the listener and opens the ad's link; either button
                    // then closes the dialog, which runs onDismiss.
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (adListener != null) {
                                adListener.onClickAd(ad);
                            }
                            updateClick(ad);
                        }
                    });
                    builder.setNegativeButton("No", null);
                    dlg = builder.create();
                    dlg.setOnDismissListener(onDismiss);
                    // Not cancelable, so the dialog closes only through its buttons.
                    dlg.setCancelable(false);
                    // On Froyo and later the No button starts disabled when the dialog appears,
                    // and showAd's countdown enables it when it ends.
                    if (currentapiVersion >= android.os.Build.VERSION_CODES.FROYO) {
                        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                            }
                        });
                    }
                    isReady = true;
                }
            }
        });
    }

    private void updateImpression(final Ads ad) {
        // Reports the impression on a background thread while counting and local history are
        // updated on the calling UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Debug.log("update impression");
                AdRequest adRequest = new AdRequest(UPDATE_IMPRESSION_URL);
                adRequest.addParameter("idapp", appId);
                adRequest.addParameter("idads", ad.getIdAd());
                try {
                    HttpUtils.submit(adRequest);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // After destCount impressions, switch between the category filter and all ads
        count++;
        // With destCount 10, the tenth impression flips the filter: a set category becomes null
        // (all ads), and null becomes the filter's category again; count then restarts at 0.
        if (count == destCount) {
            if (category == null) {
                category = filter.getCategoryFilter();
            } else {
                Debug.log("request all ads");
                category = null;
            }

            count = 0;
        }

        // Saved at once with commit so the exclusion list survives a restart of the app.
        impressions.put(ad.getIdAd(), System.currentTimeMillis());
        pref.edit().putString("impression", impressionsToString()).commit();
    }

    /**
     * Reports the click in the background, stores the click time, then opens the ad's link with an
     * ACTION_VIEW intent; FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not
     * an Activity.
     */
    private void updateClick(final Ads ad) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Debug.log("update click");
                AdRequest adRequest = new AdRequest(UPDATE_CLICK_URL);
                adRequest.addParameter("idapp", appId);
                adRequest.addParameter("idads", ad.getIdAd());
                try {
                    HttpUtils.submit(adRequest);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        clicks.put(ad.getIdAd(), System.currentTimeMillis());
        pref.edit().putString("click", clicksToString()).commit();


        String url = ad.getAdUrl();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }


    /**
     * Shows the prepared ad on the UI thread and records an impression; it does nothing if
     * preparation has not finished by the time the runnable runs.
     */
    private void showAd(final Ads ad) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isReady) {
                    if (adListener != null) {
                        adListener.onShowAd(ad);
                    }
                    isShown = true;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    updateImpression(ad);
                    if (ad.isMedia()) {
                        // For an image ad the close button is disabled on each tick and enabled
                        // when the countdown ends, for example after 4000 ms with 1000 ms ticks.
                        timer = new CountDownTimer(VpointAd.COUNT_DOWN_BUTTON, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                dlgImage.enableClose(false);
                            }

                            @Override
                            public void onFinish() {
                                dlgImage.enableClose(true);
                            }
                        };
                        timer.start();
                        dlgImage.show(ad);
                    } else {
                        // For a text ad the No label shows the seconds left, such as "No (3)", and
                        // the button is enabled when the countdown ends.
                        timer = new CountDownTimer(VpointAd.COUNT_DOWN_BUTTON, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setText("No (" + millisUntilFinished / 1000 + ")");
                            }

                            @Override
                            public void onFinish() {
                                dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setText("No");
                                dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                            }
                        };
                        // The dialog is shown before the timer starts so that getButton returns
                        // the dialog's buttons on the first tick.
                        dlg.show();
                        timer.start();
                    }
                }
            }
        });
    }

    /**
     * Shows the current ad at most once per preparation, since isShown blocks repeats until
     * dismissal; recordTime stores the show time for showIfLater.
     */
    public void show(boolean recordTime) {
        if (isReady && currentAd != null && !isShown) {
            showAd(currentAd);
            if (recordTime)
                lastTime = System.currentTimeMillis();
        }
    }

    /**
     * Builds the RequestAds query from the app id, the optional platform and store ids, the
     * category, the exclusion list and a from/to window, and runs it on a LoadAdTask.
     */
    private void loadAd() {
        if (disabled) return;

        AdRequest adRequest = new AdRequest(REQUEST_ADS_URL);
        adRequest.addParameter("idapp", appId);
        if (filter.getPlatformId() != null) {
            adRequest.addParameter("platformID", filter.getPlatformId());
        }

        if (filter.getStoreId() != null) {
            adRequest.addParameter("storeID", filter.getStoreId());
        }

        // category only decides whether categoryID is sent; the value sent is always the filter's
        // category.
        if (category != null) {
            adRequest.addParameter("categoryID", filter.getCategoryFilter());
        }

        String except = exceptToString();
        if (except != null && except.length() > 0) {
            adRequest.addParameter("exceptIDs", except);
        }

        // With count 0 and LENGTH 5 the window is from=0, to=5.
        adRequest.addParameter("from", count);
        adRequest.addParameter("to", count + LENGTH);
        loadTask = new LoadAdTask();
        // From Honeycomb on, AsyncTask runs tasks one after another by default, so the thread pool
        // executor is named to let loads run in parallel with other tasks.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adRequest);
        } else {
            loadTask.execute(adRequest);
        }
    }

    public void showIfLater(boolean recordTime, long duration) {
        // Shows only when at least duration milliseconds passed since the last recorded show; with
        // duration 60000 and a show recorded 30 seconds ago, it only logs a wait.
        if (System.currentTimeMillis() - lastTime >= duration) {
            show(recordTime);
        } else {
            Debug.log("ads wait");
        }
    }

    /**
     * Submits the request off the UI thread and parses the result back on it.
     */
    class LoadAdTask extends AsyncTask<AdRequest, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(AdRequest... params) {
            String rs = null;
            try {
                if (adListener != null) {
                    adListener.onRequestAd();
                }
                rs = HttpUtils.submit(params[0]);
                if (rs == null) throw new Exception("Empty response");
            } catch (Exception e) {
                Debug.logE(e);
                if (adListener != null) {
                    adListener.onFailedToReceiveAd();
                }
            }
            return rs;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (adListener != null) {
                        adListener.onReceivedAd();
                    }
                    ArrayList<Ads> rs = Parser.parse(result);
                    if (rs != null) {
                        Debug.log("size: " + rs.size());
                    }

                    // Parser's static fields carry the server's total and disabled flag from the
                    // latest parse, and they are read right after it.
                    destCount = Parser.total;
                    disabled = Parser.disabled;
                    retrieveAds(rs);
                } catch (Exception e) {
                    Debug.logE(e);
                    if (adListener != null) {
                        adListener.onFailedToReceiveAd();
                    }
                }
            }
        }
    }
}
