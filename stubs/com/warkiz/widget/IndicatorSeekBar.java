// Stand-in for the IndicatorSeekBar library (not served by any registry here): a plain SeekBar
// with the library's listener, without ticks.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    public interface c {
        void b(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUser);

        void a(IndicatorSeekBar seekBar, int thumbPosition);

        void c(IndicatorSeekBar seekBar);

        void d(IndicatorSeekBar seekBar, int thumbPosition, String tickText, boolean fromUser);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekChangeListener(final c listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.b(IndicatorSeekBar.this, progress, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.a(IndicatorSeekBar.this, getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.c(IndicatorSeekBar.this);
            }
        });
    }
}
