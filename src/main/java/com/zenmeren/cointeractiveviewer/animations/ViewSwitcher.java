/*
 * Plays a two-stage card-flip between two views. The visible view first turns edge-on, then it is
 * hidden. The other view then turns in from the opposite edge. The second animation starts only
 * from the first one's end listener, so the whole flip takes 500 + 500 = 1000 ms.
 */
package com.zenmeren.cointeractiveviewer.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class ViewSwitcher {

    /**
     * Shared across calls because these interpolators keep no per-animation state.
     */
    private static Interpolator accelerator = new AccelerateInterpolator();
    private static Interpolator decelerator = new DecelerateInterpolator();

    @SuppressLint("NewApi")
    public static void flipit(final View visibleList, final View invisibleList) {
        final ObjectAnimator visToInvis = ObjectAnimator.ofFloat(visibleList, "rotationY", 0f, 90f);
        visToInvis.setDuration(500);
        visToInvis.setInterpolator(accelerator);

        // Starts at -90 degrees so the incoming view appears edge-on, exactly where the outgoing
        // view stopped at 90, and the turn looks continuous.
        final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(invisibleList, "rotationY", -90f, 0f);
        invisToVis.setDuration(500);
        invisToVis.setInterpolator(decelerator);

        visToInvis.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                visibleList.setVisibility(View.GONE);
                invisToVis.start();
                invisibleList.setVisibility(View.VISIBLE);
            }
        });

        visToInvis.start();
    }

}
