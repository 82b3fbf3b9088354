package unnamed;

/**
 * An ad network's handler: loads its ads and shows an interstitial before a callback goes on.
 */
public abstract class AdHandler {
    public abstract void load();

    /**
     * The callback must be called in every case, since showAd leaves going on to it.
     */
    public abstract void show(ActionCallback callback);
}
