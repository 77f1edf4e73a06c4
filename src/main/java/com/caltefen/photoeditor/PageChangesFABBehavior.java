/*
 * CoordinatorLayout behavior that hides a floating action button while a horizontal nested scroll
 * moves forward and shows it again when the scroll goes back. Horizontal nested scrolls are
 * accepted so that onNestedScroll receives them. There the sign of the consumed x distance decides
 * the action. A positive value with a visible button starts a shrink-and-fade that sets the button
 * GONE at its end. A negative value with a hidden button makes it visible and animates it back to
 * full size. mIsAnimatingOut stops a second hide from starting while one is running.
 */
package com.caltefen.photoeditor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.getbase.floatingactionbutton.FloatingActionButton;

public class PageChangesFABBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    // Interpolator used for the enter and exit animations: the view starts
    // slow, accelerates, and then decelerates gradually before stopping.
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    // Whether the FAB is currently animating out.
    private boolean mIsAnimatingOut = false;

    /**
     * This two-argument signature is the one CoordinatorLayout uses to build a behavior named in a
     * layout attribute.
     */
    public PageChangesFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View directTargetChild, @NonNull View target, int axes) {
        // Page swipes come in as horizontal nested scrolls; other axes defer to the base class.
        return axes == ViewCompat.SCROLL_AXIS_HORIZONTAL || super.
                onStartNestedScroll(coordinatorLayout, child, directTargetChild,
                        target, axes);
    }
    private void animateIn(FloatingActionButton button) {

        // The button is made visible first so the animation can be seen. setListener(null) drops
        // animateOut's GONE listener so it cannot hide the button again.
        button.setVisibility(View.VISIBLE);
        button.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f)
                .setInterpolator(INTERPOLATOR).setListener(null).start();
    }

    private void animateOut(final FloatingActionButton button) {

        // Set before starting so repeated scroll events in the same gesture do not restart the
        // hide.
        mIsAnimatingOut = true;

        button.animate().scaleX(0.0f).scaleY(0.0f).alpha(0.0f)
                .setInterpolator(INTERPOLATOR)
                // Hide the FAB once it has faded out
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mIsAnimatingOut = false;
                        button.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // For example, dxConsumed 12 with a visible button and no hide running animates it out,
        // dxConsumed -8 with a GONE button animates it in, and 0 does nothing.
        if (dxConsumed > 0 && !this.mIsAnimatingOut && child.getVisibility() == View.VISIBLE) {
            // Scrolling forward and the FAB is currently visible
            this.animateOut(child);
        } else if (dxConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            // Scrolling back and the FAB is currently not visible
            this.animateIn(child);
        }
    }
}
