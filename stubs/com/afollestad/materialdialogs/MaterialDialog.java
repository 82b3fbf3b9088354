// Stand-in for the material-dialogs library (its served 0.9.6.0 is built on the old support library,
// which no registry here serves): a builder over the platform AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

public class MaterialDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        private final Context context;
        private int titleRes;
        private int positiveRes;
        private int negativeRes;
        private boolean cancelable = true;
        private GravityEnum titleGravity;
        private View customView;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private DialogInterface.OnKeyListener keyListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int res) {
            titleRes = res;
            return this;
        }

        public Builder positiveText(int res) {
            positiveRes = res;
            return this;
        }

        public Builder negativeText(int res) {
            negativeRes = res;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder titleGravity(GravityEnum titleGravity) {
            this.titleGravity = titleGravity;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            customView = view;
            if (wrapInScrollView) {
                customView = new ScrollView(context);
                ((ScrollView) customView).addView(view);
            }
            return this;
        }

        public Builder onPositive(SingleButtonCallback onPositive) {
            this.onPositive = onPositive;
            return this;
        }

        public Builder onNegative(SingleButtonCallback onNegative) {
            this.onNegative = onNegative;
            return this;
        }

        public Builder keyListener(DialogInterface.OnKeyListener l) {
            keyListener = l;
            return this;
        }

        /** Builds, shows and returns the dialog. */
        public MaterialDialog show() {
            // In the library, MaterialDialog is itself a Dialog. In this stub the returned object
            // holds nothing: the shown window is a platform AlertDialog that callers cannot reach
            // through it, and button callbacks receive this same empty object.
            MaterialDialog md = new MaterialDialog();
            AlertDialog.Builder b = new AlertDialog.Builder(context).setCancelable(cancelable);
            if (titleRes != 0 && titleGravity != null) {
                b.setCustomTitle(titleView());
            } else if (titleRes != 0) {
                b.setTitle(titleRes);
            }
            if (customView != null) {
                b.setView(customView);
            }
            if (positiveRes != 0) {
                b.setPositiveButton(positiveRes, (d, w) -> call(onPositive, md, DialogAction.POSITIVE));
            }
            if (negativeRes != 0) {
                b.setNegativeButton(negativeRes, (d, w) -> call(onNegative, md, DialogAction.NEGATIVE));
            }
            b.setOnKeyListener(keyListener);
            AlertDialog dialog = b.create();
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.show();
            return md;
        }

        private static void call(SingleButtonCallback cb, MaterialDialog md, DialogAction which) {
            if (cb != null) {
                cb.onClick(md, which);
            }
        }

        private TextView titleView() {
            TextView title = new TextView(context);
            title.setText(titleRes);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
            title.setPadding(pad, pad, pad, pad / 2);
            return title;
        }
    }
}
