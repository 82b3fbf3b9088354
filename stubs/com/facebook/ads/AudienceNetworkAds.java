// Stand-in for the Facebook Audience Network SDK (an ad service: not run here).
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    /** Always false: there is no ad SDK here. */
    public static boolean isInitialized(Context ctx) {
        return false;
    }
}
