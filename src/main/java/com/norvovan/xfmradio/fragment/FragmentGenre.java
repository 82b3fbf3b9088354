/*
 * A list of genres where a tap opens that genre on the main screen instead of playing a station,
 * so the host must be XMultiRadioMainActivity.
 */
package com.norvovan.xfmradio.fragment;

import com.norvovan.xfmradio.XMultiRadioMainActivity;
import com.norvovan.xfmradio.model.GenreModel;
import com.norvovan.xfmradio.ypylibs.fragment.YPYFragment;

public class FragmentGenre extends YPYFragment {
    @Override
    protected void onItemClick(Object item) {
        ((XMultiRadioMainActivity) requireActivity()).openGenre((GenreModel) item);
    }
}
