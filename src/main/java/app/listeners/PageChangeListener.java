package app.listeners;

import android.database.DataSetObserver;

import androidx.viewpager.widget.ViewPager;

import com.landavel.antiobsession.activity.MainActivity;

/**
 * Of the three overrides only a(int) does any work.
 */
public class PageChangeListener implements ViewPager.j{
    public final MainActivity activity;

    public PageChangeListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
    @Override
    public void b(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void a(int position) {
        // notify the pager adapter's observers that its data changed
        b.v.a.a_2 adapter = activity.pagerAdapter;
        // b_4 is read under the adapter's own lock and may be null; the second notification runs
        // after the lock is released.
        synchronized (adapter) {
            DataSetObserver observer = adapter.b_4;
            if (observer != null) {
                observer.onChanged();
            }
        }
        adapter.a.notifyChanged();
    }

    @Override
    public void c(int state) {
    }
}
