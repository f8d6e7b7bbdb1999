/*
 * Stand-in for the mobile ads SDK's initialization callback (the real ad service is not rebuilt
 * here).
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
