/*
 * Base adapter that keeps rows in a list and inflates every row from the single layout given by
 * getLayoutId, wrapped in a SuperViewHolder. Full binds go to the subclass's convert. Binds that
 * carry payloads go to bindPayloads, which does nothing unless overridden. The mutation methods
 * change the list and then send the matching RecyclerView notification.
 */
package com.calroria.multitenant.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calroria.library.base.SuperViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView
        .Adapter {
    protected Context mContext;
    private LayoutInflater inflater;
    /* 数据源 */
    protected List<T> items = new ArrayList<>();

    public BaseRecyclerAdapter(Context context) {
        this.mContext = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SuperViewHolder onCreateViewHolder(@Nullable ViewGroup parent, int viewType) {
        return createSuperViewHolder(parent, viewType);
    }

    public SuperViewHolder createSuperViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row its layout params.
        View itemView = inflater.inflate(getLayoutId(), parent, false);
        return new SuperViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns SuperViewHolder instances.
        bindViewHolder((SuperViewHolder) holder, position);
    }

    public void bindViewHolder(SuperViewHolder holder, int position) {
        this.convert(holder, position);
    }

    public abstract int getLayoutId();

    public abstract void convert(SuperViewHolder holder, int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolderWithPayloads((SuperViewHolder) holder, position, payloads);
    }

    public void bindViewHolderWithPayloads(SuperViewHolder holder, int position, List<Object>
            payloads) {
        // An empty payload list means a full rebind through convert; with payloads, a subclass
        // that does not override bindPayloads leaves the row unchanged.
        if (payloads.isEmpty())
            bindViewHolder(holder, position);
        else bindPayloads(holder, position, payloads);
    }

    public void bindPayloads(SuperViewHolder holder, int position, List<Object> payloads) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live list, so edits made through it send no notification to the RecyclerView.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * 添加数据
     */
    public void addAll(Collection<T> collection) {
        if (collection == null) return;
        // The insert starts at the old size: with 3 items, adding 2 notifies range (3, 2).
        int position = items.size();
        if (items.addAll(collection)) {
            this.notifyItemRangeInserted(position, collection.size());
        }
    }

    /**
     * 重置数据
     */
    public void replaceItems(Collection<T> collection) {
        // The collection must be non-null, since ArrayList.addAll throws on null.
        items.clear();
        items.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * 移除一个子项
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one shift up, so they are rebound to refresh position-based
        // content. Example: 5 items, remove index 1, 4 remain, range (1, 3). Removing the last row
        // makes position equal size, so nothing is rebound.
        if (position != getItems().size()) { // Itemview 数据不变化(错位) ，必须要调用notifyItemRangeChanged
            notifyItemRangeChanged(position, items.size() - position);
        }
    }

    /**
     * 移除所有子项
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
