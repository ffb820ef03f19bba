package app.ui.adapter;

import androidx.fragment.app.Fragment;

import java.util.List;

public class ScenePagerAdapter extends b.k.a.q {
    public List<Fragment> fragments;
    public ScenePagerAdapter(b.k.a.i_2 fm,List<Fragment> fragments) {
        super(fm, 0);
        // Keeps the caller's list itself, not a copy; e() returns its current size.
        this.fragments=fragments;
    }

    @Override
    public int e() {
        return fragments.size();
    }

    @Override
    public int f(Object object) {
        return -2;//POSITION_NONE：刷新时重建所有页面
    }

}
