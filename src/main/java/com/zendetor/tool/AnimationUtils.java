/*
 * Static helpers that animate a view's scale, scroll offset, height or width over a duration given
 * in milliseconds. Most of them start the animation at once and return the animator, so callers
 * can add listeners or cancel it. smoothScrollTo returns nothing. animateScaleIn only builds its
 * animator, so the caller must call start() on it.
 */
package com.zendetor.tool;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

public class AnimationUtils {

    public static ObjectAnimator animateScaleX(View view, float from, float to, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleX", from, to);
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

    public static ObjectAnimator animateScaleIn(View view, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 0.0F, 1.0F),
                PropertyValuesHolder.ofFloat("scaleY", 0.0F, 1.0F));
        animator.setDuration(duration);
        return animator;
    }


    public static void smoothScrollTo(View view, int destX, int destY, int duration) {
        // Each animator gets only an end value, so it starts from the view's current scroll
        // offset, read when the animation begins.
        ObjectAnimator animatorX = ObjectAnimator.ofInt(view, "scrollX", new int[]{destX});
        ObjectAnimator animatorY = ObjectAnimator.ofInt(view, "scrollY", new int[]{destY});
        AnimatorSet animatorSet = new AnimatorSet();
        // The set's duration overrides both child animators, so X and Y finish together.
        animatorSet.setDuration(duration);
        animatorSet.playTogether(new Animator[]{animatorX, animatorY});
        animatorSet.start();
    }

    public static ValueAnimator animateHeight(final View view, int from, int to, int duration) {
        // from and to are layout-param sizes in pixels; for example, 0 to 300 over 200 ms grows
        // the view from 0 to 300 px.
        ValueAnimator va = ValueAnimator.ofInt(from, to);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int newHeight = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                // getLayoutParams must not be null here, so the view needs layout params before
                // this is called.
                view.getLayoutParams().height = newHeight;
                // Writing the layout param alone does not resize the view; requestLayout makes it
                // measure and lay out again on each frame.
                view.requestLayout();
            }
        });
        va.setDuration(duration);
        va.start();
        return va;
    }

    public static ValueAnimator animateWidth(final View view, int from, int to, int duration) {
        ValueAnimator va = ValueAnimator.ofInt(from, to);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int newWidth = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                // Same per-frame update as animateHeight, applied to the width.
                view.getLayoutParams().width = newWidth;
                view.requestLayout();
            }
        });
        va.setDuration(duration);
        va.start();
        return va;
    }

}
