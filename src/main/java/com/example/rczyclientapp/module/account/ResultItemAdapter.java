/*
 * Shows a list of OrderBeanItem rows in a RecyclerView, each as a key-name and key-value text
 * pair. setItems stores the given list by reference and does not notify the view, so the caller
 * has to call notifyDataSetChanged afterwards, as PayResultActivity does.
 */
package com.example.rczyclientapp.module.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.rczyclientapp.model.OrderBeanItem;
import com.rx.rczy.product.R;

import java.util.List;

public class ResultItemAdapter extends RecyclerView.Adapter<ResultItemAdapter.ViewHolder> {
    public List<OrderBeanItem> items;
public Context context;
public ResultItemAdapter(Context context) {
        this.context = context;
        }
@Override
public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position always falls within getItemCount, which reads this same list, so get cannot
        // go out of range unless the list changes without a notify.
        OrderBeanItem item = items.get(position);
        holder.keyNameTv.setText(item.getKeyName());
        holder.keyValueTv.setText(item.getKeyValue());
        }

@Override
public int getItemCount() {
        // A null or empty list counts as zero rows, so the adapter can be attached before setItems
        // is ever called.
        return (items != null && items.isEmpty() == false) ? items.size() : 0;
        }

@NonNull
@Override
public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.adapter_pay_result_item, parent, false);
        return new ViewHolder(root, viewType);
        }
public void setItems(List<OrderBeanItem> items){
        this.items=items;
        }
public static class ViewHolder extends RecyclerView.ViewHolder {
    public TextView keyNameTv, keyValueTv;

    public ViewHolder(@NonNull View itemView, int viewType) {
        super(itemView);
        // Both ids must exist in adapter_pay_result_item, or the text views stay null and
        // onBindViewHolder fails.
        keyNameTv = itemView.findViewById(R.id.key_name);
        keyValueTv = itemView.findViewById(R.id.key_value);
    }
}
}
