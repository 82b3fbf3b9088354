/*
 * A list of color themes: each row shows the theme's name and a gradient preview built from its
 * colors. A tap stores the theme's two colors in the preferences and asks the host screen to
 * redraw its background and theme.
 */
package com.norvovan.xfmradio.fragment;

import android.view.View;

import com.norvovan.xfmradio.XRadioFragmentActivity;
import com.norvovan.xfmradio.model.ThemeModel;
import com.norvovan.xfmradio.ypylibs.fragment.YPYFragment;

import unnamed.PrefsHelper;

public class FragmentTheme extends YPYFragment {
    @Override
    protected void bindItem(ItemHolder holder, Object item) {
        ThemeModel theme = (ThemeModel) item;
        XRadioFragmentActivity<?> activity = (XRadioFragmentActivity<?>) requireActivity();
        holder.tvName.setText(theme.getName());
        // Rows are reused, so the tags and time left by other kinds of item are cleared here.
        holder.tvTags.setText("");
        holder.tvTime.setVisibility(View.GONE);
        holder.imgItem.setImageDrawable(activity.createGradient(activity.resolveColor(theme.getStartColor()),
                activity.resolveColor(theme.getStartColor()), activity.resolveColor(theme.getEndColor())));
    }

    @Override
    protected void onItemClick(Object item) {
        // Items here are ThemeModel objects and the host must be an XRadioFragmentActivity, or the
        // casts throw.
        ThemeModel theme = (ThemeModel) item;
        PrefsHelper.setThemeColors(requireContext(), theme.getStartColor(), theme.getEndColor());
        XRadioFragmentActivity<?> activity = (XRadioFragmentActivity<?>) requireActivity();
        activity.setUpBackground();
        activity.applyTheme();
    }
}
