// Stand-in for the LRecyclerView library (not served): a small working replacement built on the served
// RecyclerView, with pull-to-refresh, load-more at the last row, a "no more" footer and an empty view.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down at the top and asks for more when its last row shows. It must
 * be given an {@link LRecyclerViewAdapter}.
 */
public class LRecyclerView extends RecyclerView {

    /** Told to reload the list from its first page. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Told to load the next page. */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final Row header;
    private final Row footer;
    private final AdapterDataObserver emptyWatcher = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };
    private LRecyclerViewAdapter wrapAdapter;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private View emptyView;
    private int refreshProgressStyle;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    /** Whether the last page loaded was a full page, so more may come. */
    private boolean lastPageFull = true;
    /** Rows there were when the running refresh (0) or load-more began. */
    private int rowsAtLoadStart;
    private float downY;
    private boolean pulling;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new Row(context);
        footer = new Row(context);
    }

    /** Sets the list's {@link LRecyclerViewAdapter}. */
    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            wrapAdapter.unregisterAdapterDataObserver(emptyWatcher);
        }
        wrapAdapter = (LRecyclerViewAdapter) adapter;
        wrapAdapter.setHeaderAndFooter(header, footer);
        wrapAdapter.registerAdapterDataObserver(emptyWatcher);
        super.setAdapter(adapter);
        updateEmptyView();
    }

    /** Whether the list asks for more at its last row. */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        updateFooter();
    }

    /** The spinner style of the refresh header (the stand-in has one spinner; the style is kept). */
    public void setRefreshProgressStyle(int style) {
        refreshProgressStyle = style;
    }

    /** The arrow image shown while the list is pulled down. */
    public void setArrowImageView(int resId) {
        header.arrow.setImageResource(resId);
    }

    /** ≈ setHeaderViewColor: spinner, text and background colours (resource ids) of the refresh header. */
    public void b(int indicatorColor, int hintColor, int backgroundColor) {
        header.setColors(indicatorColor, hintColor, backgroundColor);
    }

    /** ≈ setFooterViewColor: spinner, text and background colours (resource ids) of the load-more footer. */
    public void a(int indicatorColor, int hintColor, int backgroundColor) {
        footer.setColors(indicatorColor, hintColor, backgroundColor);
    }

    /** Told when the last row shows and more may come. */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Told when the list is pulled down past the header, or {@link #b()} is called. */
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** ≈ refresh: shows the refresh header and tells the refresh listener, unless already refreshing. */
    public void b() {
        if (refreshing || refreshListener == null) {
            return;
        }
        refreshing = true;
        loadingMore = false;
        noMore = false;
        rowsAtLoadStart = 0;
        header.show(false, true, "正在刷新...");
        updateFooter();
        scrollToPosition(0);
        refreshListener.onRefresh();
    }

    /**
     * ≈ refreshComplete: the refresh or load-more has its rows. When it brought fewer than
     * {@code pageSize} new rows, no more is asked for until the next refresh.
     */
    public void a(int pageSize) {
        if (refreshing || loadingMore) {
            lastPageFull = wrapAdapter.getInnerItemCount() - rowsAtLoadStart >= pageSize;
        }
        refreshing = false;
        loadingMore = false;
        header.hide();
        updateFooter();
    }

    /** Whether all rows are loaded; the footer then says so and no more is asked for. */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
        updateFooter();
    }

    /** Shown instead of the list while the wrapped adapter has no rows. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null || wrapAdapter == null) {
            return;
        }
        boolean empty = wrapAdapter.getInnerItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }

    private void updateFooter() {
        if (!loadMoreEnabled) {
            footer.hide();
        } else if (noMore) {
            footer.show(false, false, "没有更多了");
        } else if (loadingMore) {
            footer.show(false, true, "正在加载...");
        } else {
            footer.hide();
        }
    }

    /** Asks for more once the last row shows, while more may come. */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (!loadMoreEnabled || noMore || refreshing || loadingMore || !lastPageFull
                || loadMoreListener == null || wrapAdapter == null) {
            return;
        }
        int rows = wrapAdapter.getInnerItemCount();
        LayoutManager layoutManager = getLayoutManager();
        // the last row sits at position rows, after the header row
        if (rows == 0 || !(layoutManager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() < rows) {
            return;
        }
        loadingMore = true;
        rowsAtLoadStart = rows;
        post(() -> {
            updateFooter();
            loadMoreListener.onLoadMore();
        });
    }

    /** Follows a pull down at the top of the list; let go far enough, it refreshes. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && !refreshing && refreshListener != null && event.getY() > downY
                        && atTop()) {
                    pulling = true;
                    header.show(true, false, "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    header.hide();
                    if (event.getY() - downY > 60 * getResources().getDisplayMetrics().density) {
                        b();
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /** Whether the first row shows whole at the top (the collapsed header row above it has no height). */
    private boolean atTop() {
        View first = getChildAt(0);
        return first == null || (getChildAdapterPosition(first) <= 1 && first.getTop() >= getPaddingTop());
    }

    /**
     * The header or footer row: an arrow, a spinner and a line of text, collapsed while hidden.
     */
    private static class Row extends FrameLayout {
        final ImageView arrow;
        final ProgressBar spinner;
        final TextView text;
        private final LinearLayout content;

        Row(Context context) {
            super(context);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
            content = new LinearLayout(context);
            content.setGravity(Gravity.CENTER);
            content.setPadding(padding, padding, padding, padding);
            arrow = new ImageView(context);
            spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            text = new TextView(context);
            text.setPadding(padding, 0, 0, 0);
            content.addView(arrow);
            content.addView(spinner);
            content.addView(text);
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            hide();
        }

        /** Shows the arrow (when one was given) if {@code withArrow}, the spinner if {@code busy}, and {@code message}. */
        void show(boolean withArrow, boolean busy, String message) {
            arrow.setVisibility(withArrow && arrow.getDrawable() != null ? VISIBLE : GONE);
            spinner.setVisibility(busy ? VISIBLE : GONE);
            text.setText(message);
            content.setVisibility(VISIBLE);
        }

        /** Collapses the row to no height. */
        void hide() {
            content.setVisibility(GONE);
        }

        /** Colours of the spinner, the text and the background, as colour resource ids. */
        void setColors(int indicatorColor, int hintColor, int backgroundColor) {
            Context context = getContext();
            spinner.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(context, indicatorColor)));
            text.setTextColor(ContextCompat.getColor(context, hintColor));
            setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
        }
    }
}
