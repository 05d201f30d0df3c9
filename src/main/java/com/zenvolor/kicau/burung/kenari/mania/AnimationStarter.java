/*
 * Runnable that starts an animation on a view when posted, holding the view weakly so a pending
 * post does not keep it alive.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference view;
    private final Animation animation;

    public AnimationStarter(final View view, final Animation animation) {
        this.view = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        final View view = (View) this.view.get();
        final Animation animation = this.animation;
        // Skips when the view was collected, no animation was given, or the view is GONE.
        if (view != null && animation != null && view.getVisibility() != View.GONE) {
            view.startAnimation(animation);
        }
    }
}
