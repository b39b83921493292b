/*
 * Callback that GoogleInter invokes when a shown interstitial closes.
 */
package com.BrireNo.photoresizer.ads;

public interface GoogleAdsListner {
    void GoogleAdclose();
}
