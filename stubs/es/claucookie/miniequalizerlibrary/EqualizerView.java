// Stand-in for the MiniEqualizer library (its served 1.0.0 has no setAnimationDuration, which the
// app calls): three vertical bars whose heights move while the animation runs.
package es.claucookie.miniequalizerlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class EqualizerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int duration = 1000;
    private ValueAnimator animator;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bars are always white and the XML attributes go unread in this stub, unlike the library,
        // which takes a foreground color and duration from them.
        paint.setColor(0xFFFFFFFF);
    }

    public void setAnimationDuration(int ms) {
        duration = ms;
    }

    /** Starts animating. */
    public void animateBars() {
        if (isAnimating()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(va -> invalidate());
        animator.start();
    }

    /** Stops animating; the bars rest low. */
    public void stopBars() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    /** True while animating. */
    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / 3f;
        float h = getHeight();
        float t = isAnimating() ? (float) animator.getAnimatedValue() : 0f;
        for (int i = 0; i < 3; i++) {
            float level = 0.2f;
            if (isAnimating()) {
                level += 0.8f * (float) Math.abs(Math.sin(2 * Math.PI * (t * (i + 1) + i / 3.0)));
            }
            float left = i * slot + slot * 0.15f;
            canvas.drawRect(left, h * (1 - level), left + slot * 0.7f, h, paint);
        }
    }
}
