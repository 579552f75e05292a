// Stand-in for Google Mobile Ads' banner AdView, which no registry here serves: a plain view that keeps
// its slot on screen, shown with the background its layout gives it. No ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
