/*
 * Keeps a view pinned to the bottom edge of a CoordinatorLayout whenever a ViewPager it depends on
 * changes. It pads the pager's bottom by the view's height so the pager's content can scroll clear
 * of it.
 */
package com.zendatra.kodiplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

public class FixedBottomViewBehavior extends CoordinatorLayout.Behavior<View> {

    public FixedBottomViewBehavior() {
    }


    /**
     * CoordinatorLayout needs this constructor when the behavior is named in a layout XML
     * attribute.
     */
    public FixedBottomViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof ViewPager;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Skipped until the parent's first layout, because heights and bottom edges are not yet
        // known.
        if (ViewCompat.isLaidOut(parent)) {
            child.setY(parent.getBottom() - child.getHeight());
            dependency.setPadding(dependency.getPaddingLeft(), dependency.getPaddingTop(), dependency.getPaddingRight(), child.getHeight());

        }
        return false;
    }

}
