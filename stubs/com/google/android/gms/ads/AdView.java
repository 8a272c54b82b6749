// Stand-in for the Google Mobile Ads banner view, which is not rebuilt: an empty view that serves
// no ad and calls no listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void loadAd(AdRequest request) {}

  public void setAdListener(AdListener listener) {}
}
