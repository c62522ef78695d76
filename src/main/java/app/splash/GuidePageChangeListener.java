/*
 * Keeps the guide screen's page indicators and start button in step with the ViewPager selection.
 * It reads and writes the guide activity's state through that activity's static accessors. It
 * relies on the stored current page still holding the previous selection when a new page is
 * selected.
 */
package app.splash;

import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.sensetime.heze.splash.GuidesActivity;

public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

    public final GuidesActivity activity;

    public GuidePageChangeListener(GuidesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d("guide", "i:" + position);

        // Turns off the old indicator before turning on the new one. This needs an indicator child
        // for every page index.
        GuidesActivity.getIndicatorContainer(activity).getChildAt(GuidesActivity.getCurrentPage(activity)).setEnabled(false);
        GuidesActivity.getIndicatorContainer(activity).getChildAt(position).setEnabled(true);

        // The start button is only shown on the last guide page
        if (position == GuidesActivity.getGuidePages(activity).length - 1) {
            GuidesActivity.getStartButton(activity).setVisibility(View.VISIBLE);
        } else {
            GuidesActivity.getStartButton(activity).setVisibility(View.GONE);
        }

        // Stored last, so the next selection disables this page's indicator.
        GuidesActivity.setCurrentPage(activity, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
