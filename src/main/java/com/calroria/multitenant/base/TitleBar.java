/*
 * Builds a vertical LinearLayout with the title bar on top and a page layout below it, then keeps
 * references to the bar's back, title, search and settings views for the base activities.
 */
package com.calroria.multitenant.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calroria.multitenant.R;

/**
 * 页面的内容视图：上面是标题栏（layout_title_bar），下面是页面自己的布局，占满余下的高度。
 */
final class TitleBar {

    final LinearLayout root;
    final View bar;
    final ImageView back;
    final TextView text;
    final ImageView search;
    final ImageView setting;

    TitleBar(Activity activity, int layoutId) {
        LayoutInflater inflater = activity.getLayoutInflater();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // With attachToRoot false, the view gets layout params suited to root, but it is added
        // explicitly on the next line.
        bar = inflater.inflate(R.layout.layout_title_bar, root, false);
        root.addView(bar);
        // A height of 0 with weight 1 makes the page layout take all the height the bar leaves.
        root.addView(inflater.inflate(layoutId, root, false),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        back = bar.findViewById(R.id.title_back);
        text = bar.findViewById(R.id.title_text);
        search = bar.findViewById(R.id.title_search);
        setting = bar.findViewById(R.id.title_setting);
    }
}
