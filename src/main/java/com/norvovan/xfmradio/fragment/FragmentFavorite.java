/*
 * A list tab whose refreshList reruns the base list's reload of its items.
 */
package com.norvovan.xfmradio.fragment;

import com.norvovan.xfmradio.ypylibs.fragment.YPYFragment;

public class FragmentFavorite extends YPYFragment {
    public void refreshList() {
        refreshData();
    }
}
