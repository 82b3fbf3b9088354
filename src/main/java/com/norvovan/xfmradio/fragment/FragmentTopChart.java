package com.norvovan.xfmradio.fragment;

import com.norvovan.xfmradio.ypylibs.fragment.YPYFragment;

import unnamed.PlayerManager;

public class FragmentTopChart extends YPYFragment {
    /**
     * Shows the play time on the row of the playing station.
     */
    public void updateProgress(long time, boolean changed) {
        progressTime = time;
        notifyItem(PlayerManager.getInstance().getCurrentRadio());
    }
}
