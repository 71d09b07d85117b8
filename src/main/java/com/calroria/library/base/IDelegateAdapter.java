package com.calroria.library.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * BaseRvAdapter 的一种行：认领自己能画的数据，创建并绑定它的行视图。
 */
public interface IDelegateAdapter {

    /**
     * 这一行是否由本 delegate 绘制。
     */
    boolean isForViewType(BaseRvBean item);

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position, BaseRvBean item);
}
