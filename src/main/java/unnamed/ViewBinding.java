package unnamed;

import android.view.View;

/**
 * A view binding: the root of the layout that it was inflated from.
 */
public interface ViewBinding {
    /**
     * Each binding returns its layout's root, ready to be set as content view.
     */
    View getRoot();
}
