// Stand-in for the Google consent SDK (not served by any registry here): keeps the consent
// status in SharedPreferences so it survives a restart.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private static ConsentInformation instance;
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("consent_info", Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context ctx) {
        if (instance == null) {
            instance = new ConsentInformation(ctx.getApplicationContext());
        }
        return instance;
    }

    /** Is the request location in the EEA or unknown: always true, no location service answers. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void setConsentStatus(ConsentStatus s) {
        prefs.edit().putString("consent_status", s.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        String name = prefs.getString("consent_status", ConsentStatus.UNKNOWN.name());
        try {
            return ConsentStatus.valueOf(name);
        } catch (IllegalArgumentException e) {
            return ConsentStatus.UNKNOWN;
        }
    }
}
