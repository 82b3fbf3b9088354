// Stand-in for the Facebook ad handler (an ad service: not run here).
package unnamed;

import android.app.Activity;

public class FacebookAdHandler extends AdHandler {

    public FacebookAdHandler(Activity activity, String bannerId, String interstitialId, String instanceId) {
    }

    @Override
    public void load() {
        // Nothing to load: the ad network cannot be reached here.
    }

    @Override
    public void show(ActionCallback callback) {
        if (callback != null) {
            callback.onAction();
        }
    }
}
