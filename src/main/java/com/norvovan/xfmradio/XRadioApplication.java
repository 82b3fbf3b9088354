/*
 * Application class with multidex support that checks the ad SDK's initialization state after the
 * base setup runs.
 */
package com.norvovan.xfmradio;

import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;

import unnamed.AppComponent;

public class XRadioApplication extends MultiDexApplication implements AppComponent{
    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.isInitialized(this);
    }
}
