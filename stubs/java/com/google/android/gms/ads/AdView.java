/*
 * Stand-in for the mobile ads SDK's banner view (the real ad service is not rebuilt here):
 * loading an ad shows a plain grey banner with the word "Ad"; no ad server is asked.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(0xFFCCCCCC);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
        setText("Ad");
    }

    public void destroy() {
        setText("");
    }
}
