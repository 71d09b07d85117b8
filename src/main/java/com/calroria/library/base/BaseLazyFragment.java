package com.calroria.library.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面碎片的基类：onCreateView 载入 getLayoutId 的布局，视图建好后调用 initView，
 * 再调用 initData（isLazyLoad 为 true 时推迟到碎片第一次可见）。
 */
public abstract class BaseLazyFragment extends Fragment {

    private FragmentActivity supportActivity;
    private boolean dataLoaded;

    protected abstract int getLayoutId();

    /**
     * 布局里标题栏视图的 id，0 表示没有。
     */
    protected abstract int getTitleBarId();

    protected abstract void initView();

    /**
     * 载入数据；可再次调用以重新载入。
     */
    protected abstract void initData();

    /**
     * true：数据推迟到碎片第一次可见时载入。
     */
    protected abstract boolean isLazyLoad();

    /**
     * 宿主 Activity，onAttach 时取得。
     */
    public FragmentActivity getSupportActivity() {
        return supportActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        supportActivity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        dataLoaded = false;
        if (!isLazyLoad() || getUserVisibleHint()) {
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null && !dataLoaded) {
            loadData();
        }
    }

    private void loadData() {
        dataLoaded = true;
        initData();
    }
}
