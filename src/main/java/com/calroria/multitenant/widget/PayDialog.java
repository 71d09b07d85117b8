/*
 * List dialog for ReportPay items, built entirely in the constructor. A vertical RecyclerView with
 * an inline adapter reads the caller's list by reference instead of copying it, binding each row
 * from pays at bind time. The dialog has two exits, and each reaches a different listener method:
 * the close button dismisses and then calls onPositive, while a cancel calls onNegative.
 */
package com.calroria.multitenant.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.calroria.multitenant.R;
import com.calroria.multitenant.entity.bean.ReportPay;

import java.util.List;

/**
 * 定损金额对话框（dialog_pay）：每行一条定损项（车牌、处理意见、金额）。关闭按钮回调 onPositive，返回键取消回调 onNegative。
 */
public class PayDialog extends Dialog {

    public interface Listener {
        void onPositive();

        void onNegative();
    }

    public PayDialog(Context context, final List<ReportPay> pays, final Listener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pay);
        RecyclerView list = findViewById(R.id.pay_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay, parent, false);
                // An anonymous ViewHolder is enough because onBindViewHolder looks the text views
                // up through itemView on every bind.
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // The name cell joins car number and description with one space, so "A1" and
                // "repair" show as "A1 repair".
                ReportPay pay = pays.get(position);
                ((TextView) holder.itemView.findViewById(R.id.pay_name)).setText(pay.getCarNum() + " " + pay.getDescribe());
                ((TextView) holder.itemView.findViewById(R.id.pay_amount)).setText(pay.getMoney());
            }

            @Override
            public int getItemCount() {
                return pays.size();
            }
        });
        // dismiss does not fire the cancel listener, so a close click reports only onPositive,
        // never onNegative as well.
        findViewById(R.id.pay_close).setOnClickListener(v -> {
            dismiss();
            listener.onPositive();
        });
        setOnCancelListener(d -> listener.onNegative());
    }
}
