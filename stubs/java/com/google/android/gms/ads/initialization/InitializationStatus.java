/*
 * Stand-in for the mobile ads SDK's initialization status (the real ad service is not rebuilt
 * here).
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
