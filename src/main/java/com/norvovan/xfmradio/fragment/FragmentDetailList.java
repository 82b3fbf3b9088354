/*
 * Stores the query as the base fragment's searchData and refreshes its data.
 */
package com.norvovan.xfmradio.fragment;

import com.norvovan.xfmradio.ypylibs.fragment.YPYFragment;

public class FragmentDetailList extends YPYFragment {
    public void search(String query) {
        searchData = query;
        refreshData();
    }
}
