/*
 * A single no-argument callback, getAdsRemoved, for an implementer to be notified through.
 */
package com.BrireNo.photoresizer.interfaces;

public interface OnGetAdsRemoved {
    void getAdsRemoved();
}
