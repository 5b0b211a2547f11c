/*
 * A ViewPager that can page vertically: when the vertical flag is set, touch coordinates are
 * swapped and rescaled so vertical drags reach the base pager as horizontal ones, and the page
 * transformer undoes the horizontal slide and moves pages along y. The same flag is read by both
 * touch handlers and the transformer, and setVertical installs the transformer with either value.
 */
package com.ixdelin.mobile.module.feed.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalViewPager extends ViewPager {

    private boolean vertical = false;
    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Swaps the x and y coordinates so vertical drags look horizontal to the base pager.
     */
    private MotionEvent swapAxes(MotionEvent event) {
        float width = getWidth(), height = getHeight();
        // The mapping is its own inverse: applying it twice returns the original point. With width
        // 1080 and height 1920, y 960 becomes x 540.
        event.setLocation((event.getY() / height) * width, (event.getX() / width) * height);
        return event;
    }

    private void initScrolling() {
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (vertical) {
            // swapAxes changes ev in place, so it is swapped back before the event can reach child
            // views.
            boolean intercepted = super.onInterceptTouchEvent(swapAxes(ev));
            // restore the original coordinates
            swapAxes(ev);
            return intercepted;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Unlike interception, the swapped event is not restored here.
        return vertical ? super.onTouchEvent(swapAxes(ev)) : super.onTouchEvent(ev);
    }


    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        initScrolling();
    }

    /**
     * In vertical mode slides pages along the y axis; otherwise fades and
     * scales down the page to the right of the current one.
     */
    private class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if(vertical){
                if (position < -1) {
                    page.setAlpha(0);
                } else if (position <= 1) {
                    page.setAlpha(1);
                    // Cancels the pager's horizontal offset; at position 0.5 the page moves left
                    // half its width and down half its height.
                    page.setTranslationX(page.getWidth() * -position);
                    page.setTranslationY(position * page.getHeight());
                } else {
                    page.setAlpha(0);
                }
            } else {
                final int pageWidth = page.getWidth();
                if (position < -1){
                    page.setAlpha(0);
                } else if (position <=0){
                    page.setAlpha(1);
                    page.setTranslationX(0);
                    page.setScaleX(1);
                    page.setScaleY(1);
                }else if (position <= 1){
                    page.setAlpha(1 - position);
                    page.setTranslationX(pageWidth * -position);
                    page.setTranslationY(0);
                    // Scale runs from 1 at position 0 to 0.75 at position 1; position 0.5 gives
                    // 0.875.
                    float scaleFactor = 0.75f + (1 - 0.75f) * (1 - Math.abs(position));
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);
                }else {
                    page.setAlpha(0);
                }
            }
        }
    }

}
