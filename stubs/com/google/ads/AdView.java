// Stand-in for the legacy AdMob SDK (an ad service, not rebuilt here): a banner whose size comes
// from the layout; every request is filled, and its listener is told so once the post runs.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        post(() -> listener.onReceiveAd(this));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
