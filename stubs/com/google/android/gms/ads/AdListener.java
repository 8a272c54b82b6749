// Stand-in for the Google Mobile Ads listener, which is not rebuilt: the ad events it may override.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdClosed() {}

  public void onAdLoaded() {}

  public void onAdOpened() {}
}
