package com.behavior.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The behavior of the player sheet, named in its layout.
 */
public class YPYBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    /**
     * The layout creates the behavior by name, which needs this (Context, AttributeSet)
     * constructor.
     */
    public YPYBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
