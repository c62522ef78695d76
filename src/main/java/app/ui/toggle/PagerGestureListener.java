/*
 * Turns horizontal flings into page turns on a ViewPager, or snaps back when the fling is too
 * slow.
 */
package app.ui.toggle;

import android.view.GestureDetector;
import android.view.MotionEvent;

import spacemadness.com.lunarconsole.ui.ViewPager;

public class PagerGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ViewPager pager;

    public PagerGestureListener(ViewPager pager) {
        this.pager = pager;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Velocity is in pixels per second. For example, -1500 turns FORWARD, 1500 turns BACK and
        // 800 only snaps. Returning true consumes the fling.
        if (Math.abs(velocityX) >= 1000) {
            if (velocityX > 0) {
                pager.turnPage(ViewPager.BACK, true);
            } else {
                pager.turnPage(ViewPager.FORWARD, true);
            }
        } else {
            pager.snapToCurrentPage(true);
        }
        return true;
    }
}
