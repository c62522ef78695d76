// Small working stand-in for the console UI's ViewPager (spacemadness.com.lunarconsole.ui), which no
// registry serves: children laid side by side one page wide, dragged by touch, turned by a fling.
package spacemadness.com.lunarconsole.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import app.ui.toggle.PagerGestureListener;

public class ViewPager extends ViewGroup {
    /** Directions of turnPage. */
    public static final int BACK = 0;
    public static final int FORWARD = 1;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private int currentPage;
    private float lastX;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new PagerGestureListener(this));
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Moves one page BACK or FORWARD, staying within the pages. */
    public void turnPage(int direction, boolean smooth) {
        int page = currentPage + (direction == FORWARD ? 1 : -1);
        scrollToPage(Math.max(0, Math.min(getChildCount() - 1, page)), smooth);
    }

    /** Returns to the current page after a drag that turned none. */
    public void snapToCurrentPage(boolean smooth) {
        scrollToPage(currentPage, smooth);
    }

    private void scrollToPage(int page, boolean smooth) {
        currentPage = page;
        int dx = page * getWidth() - getScrollX();
        scroller.forceFinished(true);
        if (smooth) {
            scroller.startScroll(getScrollX(), 0, dx, 0);
            postInvalidateOnAnimation();
        } else {
            scrollBy(dx, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // follow the finger, not past the first or last page
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - event.getX()))), 0);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!flung) {
                    snapToCurrentPage(true);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int pageWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int pageHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(pageWidth, pageHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        if (changed) {
            snapToCurrentPage(false);
        }
    }
}
