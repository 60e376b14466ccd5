package com.fenvavik.pro.Mobile;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipeableViewPager extends ViewPager {
    // true if paging is enabled, false if paging is disabled
    private static boolean enabled;

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.enabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // swiping is ignored while the third tab is selected
        if ( AllData.getTab().getSelectedTabPosition() != 2)
        {
            return super.onTouchEvent(event);
        }
    return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        AllData.getTab().getSelectedTabPosition();
    return false;

    }

    public static void setPagingEnabled(boolean enabled) {

        NonSwipeableViewPager.enabled = enabled;

    }

}
