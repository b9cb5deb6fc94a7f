/*
 * Callbacks for an ad's lifecycle: requesting, receiving or failing to receive ads, and showing,
 * clicking or hiding one.
 */
package vpoint.ads;

import vpoint.ads.obj.Ads;

public interface AdListener {
    public abstract void onShowAd(Ads ads);

    public abstract void onClickAd(Ads ads);

    public abstract void onHideAd(Ads ads);

    public abstract void onRequestAd();

    public abstract void onReceivedAd();

    public abstract void onFailedToReceiveAd();
}
