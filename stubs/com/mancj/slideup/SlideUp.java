// Stand-in for SlideUp: slides a view in from and out to the edge of its gravity, reporting the progress.
package com.mancj.slideup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;

public class SlideUp {

    private final View view;
    private final Listener.Events listener;
    private final int direction;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 100f);
    private boolean shown = true;
    private float hiddenPercent;

    private SlideUp(Builder builder) {
        view = builder.view;
        listener = builder.listener;
        direction = builder.gravity == Gravity.TOP ? -1 : 1;
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a slide that reached the edge hides the view; a cancelled one does not.
                if (!shown && hiddenPercent >= 100f && view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onVisibilityChanged(View.GONE);
                    }
                }
            }
        });
        if (builder.startState == State.HIDDEN) {
            shown = false;
            hiddenPercent = 100f;
            view.setVisibility(View.GONE);
        }
    }

    /** Whether the view is shown or sliding in. */
    public boolean isVisible() {
        return shown;
    }

    /** Slides the view in. */
    public void show() {
        if (shown) {
            return;
        }
        shown = true;
        view.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onVisibilityChanged(View.VISIBLE);
        }
        animateTo(0f);
    }

    /** Slides the view out; it is GONE at the end. */
    public void hide() {
        if (!shown) {
            return;
        }
        shown = false;
        animateTo(100f);
    }

    private void animateTo(float percent) {
        animator.cancel();
        animator.setFloatValues(hiddenPercent, percent);
        animator.start();
    }

    /** 0 is fully shown, 100 fully hidden; the height is read now, as it may be laid out only after showing. */
    private void moveTo(float percent) {
        hiddenPercent = percent;
        view.setTranslationY(direction * view.getHeight() * percent / 100f);
        if (listener != null) {
            listener.onSlide(percent);
        }
    }

    public enum State {
        HIDDEN
    }

    public interface Listener {

        interface Events {

            /** Percent hidden: 0 shown, 100 hidden. */
            void onSlide(float percent);

            /** View.VISIBLE, or View.GONE once hidden. */
            void onVisibilityChanged(int visibility);
        }
    }

    public static class Builder {

        private final View view;
        private Listener.Events listener;
        private State startState;
        private int gravity = Gravity.BOTTOM;

        public Builder(View view) {
            this.view = view;
        }

        public Builder withListeners(Listener.Events listener) {
            this.listener = listener;
            return this;
        }

        public Builder withStartState(State state) {
            startState = state;
            return this;
        }

        /** The edge the view slides to: Gravity.BOTTOM or Gravity.TOP. */
        public Builder withStartGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Accepted; this stand-in slides only when told to, not by dragging. */
        public Builder withGesturesEnabled(boolean draggable) {
            return this;
        }

        public SlideUp build() {
            return new SlideUp(this);
        }
    }
}
