package com.milatia.weather.widget.radar.weather.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.milatia.weather.widget.radar.weather.WeatherConfig;

/**
 * Slide-to-unlock bar of the lock screen. Dragged to the right and let go past half of its width,
 * it reports the unlock; let go before that, it slides back and pulses again.
 */
public class UnlockBar extends AppCompatImageView {

    /**
     * This may stay null. A drag past half the width then only slides the bar back and starts the
     * pulse again.
     */
    private OnUnlockListener onUnlockListener;

    /**
     * Raw x of the finger when the drag started; raw, so moving the bar does not shift it.
     */
    private float downX;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    /**
     * Pulses the bar with the shared fade until it is touched, as a hint to drag it.
     */
    public void start() {
        // The fade belongs to WeatherConfig and is shared, so these settings reach every view that
        // runs it.
        WeatherConfig.fadeAnimation.setDuration(1000);
        WeatherConfig.fadeAnimation.setRepeatMode(Animation.REVERSE);
        WeatherConfig.fadeAnimation.setRepeatCount(Animation.INFINITE);
        startAnimation(WeatherConfig.fadeAnimation);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                // Stops the pulse while the finger is on the bar.
                clearAnimation();
                // Returning true for DOWN is what makes MOVE and UP reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only a drag to the right moves the bar.
                setTranslationX(Math.max(0, event.getRawX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL never unlocks. With a width of 400 px, the bar must be more than 200 px
                // out when it is let go.
                boolean unlocked = event.getActionMasked() == MotionEvent.ACTION_UP && getTranslationX() > getWidth() / 2f;
                // The bar is reset before the listener runs, so it is back at rest whatever the
                // listener does.
                setTranslationX(0);
                if (unlocked && onUnlockListener != null) {
                    onUnlockListener.onUnlock();
                } else {
                    start();
                }
                return true;
        }
        // Other actions, such as a second finger going down, get the default handling.
        return super.onTouchEvent(event);
    }

    public interface OnUnlockListener {
        void onUnlock();
    }
}
