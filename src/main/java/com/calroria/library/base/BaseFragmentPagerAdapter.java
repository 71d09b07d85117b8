package com.calroria.library.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的碎片适配器：页面和标题由子类在 init 里按同一顺序放入，并记住当前显示的碎片。
 */
public abstract class BaseFragmentPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private final List<T> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private T currentFragment;

    public BaseFragmentPagerAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        init(activity.getSupportFragmentManager(), fragments, titles);
    }

    /**
     * 放入页面 list 和对应的标题 mTitlePages。
     */
    protected abstract void init(FragmentManager fm, List<T> list, List<String> mTitlePages);

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (T) object;
    }

    /**
     * 当前显示的碎片；第一次布局前为 null。
     */
    public T getCurrentFragment() {
        return currentFragment;
    }
}
