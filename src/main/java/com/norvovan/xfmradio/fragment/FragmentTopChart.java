package com.norvovan.xfmradio.fragment;

import com.norvovan.xfmradio.ypylibs.fragment.YPYFragment;

import unnamed.PlayerManager;

public class FragmentTopChart extends YPYFragment {
    /**
     * The row that last showed the play time; it is null before the first tick.
     */
    private Object timedItem;

    /**
     * Shows the play time on the row of the playing station, and clears it from the row that
     * showed it before.
     */
    public void updateProgress(long time, boolean changed) {
        progressTime = time;
        // The old row is redrawn first; if the station has not changed, the same row is simply
        // notified twice.
        notifyItem(timedItem);
        notifyItem(timedItem = PlayerManager.getInstance().getCurrentRadio());
    }
}
