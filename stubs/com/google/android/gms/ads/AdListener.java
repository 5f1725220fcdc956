package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK (not served): the ad's lifecycle callbacks, each doing nothing here.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
