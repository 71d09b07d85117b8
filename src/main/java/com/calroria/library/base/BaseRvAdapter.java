package com.calroria.library.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 多种行的列表适配器：每行由第一个认领该行数据的 IDelegateAdapter 绘制，delegate 的序号就是行的 viewType。
 */
public class BaseRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<IDelegateAdapter> delegates = new ArrayList<>();
    private final List<BaseRvBean> dataList = new ArrayList<>();

    /**
     * @param context 宿主页面；行视图从 parent 的 context 创建
     */
    public BaseRvAdapter(Context context) {
    }

    public void addDelegate(IDelegateAdapter delegate) {
        delegates.add(delegate);
    }

    /**
     * 替换全部数据并刷新。
     */
    public void setDataList(List<? extends BaseRvBean> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(dataList.get(position))) {
                return i;
            }
        }
        throw new IllegalStateException("没有 delegate 认领第 " + position + " 行");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegates.get(viewType).onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegates.get(holder.getItemViewType()).onBindViewHolder(holder, position, dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
