/*
 * Serves the caller's fragment list as pager pages, in list order. Returning POSITION_NONE makes
 * the pager treat every page as changed on notifyDataSetChanged, so all pages are dropped and
 * added again.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ScenePagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;
    public ScenePagerAdapter(FragmentManager fm,List<Fragment> fragments) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        // Keeps the caller's list itself, not a copy; getCount() returns its current size.
        this.fragments=fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;//刷新时重建所有页面
    }

}
