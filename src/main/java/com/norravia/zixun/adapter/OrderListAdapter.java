/*
 * Shows a list of orders in which each row is a single OrderItemView that draws itself from an
 * Order through bindData. The adapter adds a tap that opens the order detail screen and hands
 * every row the same action listener passed in at construction. setOrders copies the given orders
 * into a new list before redrawing all rows.
 */
package com.norravia.zixun.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norravia.haopifu.R;
import com.norravia.order.ui.OrderDetailActivity;
import com.norravia.order.view.OrderItemView;
import com.norravia.zixun.bean.Order;

import java.util.ArrayList;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Order> list;
    private OrderItemView.IOrderActionListener listener;

    public OrderListAdapter(Context context, ArrayList<Order> list,OrderItemView.IOrderActionListener listener) {
        mContext = context;
        this.list = list;
        this.listener=listener;
    }

    /**
     * Copies tmp, so the caller's later changes to it do not reach the adapter until the next
     * call; an empty tmp empties the list, and a null one throws in addAll.
     */
    public void setOrders(ArrayList<Order> tmp) {
        ArrayList<Order> orders = new ArrayList<>();
        orders.addAll(tmp);
        list = orders;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Order order = list.get(position);
        // Both the click handler and the action listener are set again on every bind, because
        // holders are reused for different orders.
        holder.orderItemView.bindData(order);
        holder.orderItemView.setOnClickListener(view -> OrderDetailActivity.launch(mContext, order));
        holder.orderItemView.setOrderActionListener(listener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        OrderItemView orderItemView;

        public ViewHolder(View itemView) {
            super(itemView);
            orderItemView=itemView.findViewById(R.id.oiv_item);
        }
    }
}
