/*
 * Forwards ViewPager page selection to the MainActivity's pagerAdapter.
 */
package app.listeners;

import androidx.viewpager.widget.ViewPager;

import com.landavel.antiobsession.activity.MainActivity;

/**
 * Of the three overrides only onPageSelected does any work.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener{
    public final MainActivity activity;

    public PageChangeListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // notifyDataSetChanged makes the pager query its adapter again on every selection,
        // including getItemPosition for pages already created.
        activity.pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
