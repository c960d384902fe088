/*
 * A bottom sheet listing the caller's banks with a radio mark on each. A pick sets isSelect on
 * exactly that bean, tells the listener and then dismisses; the close button cancels instead.
 * showDialog refreshes the rows from the shared list before showing.
 */
package com.example.rczyclientapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.rczyclientapp.model.PayAvaileBean;
import com.rx.rczy.product.R;

import java.util.List;

import cn.lorlavel.wzlibrary.utils.ResouseUtils;

/**
 * Bottom dialog listing the banks (the caller's list, read again on every show). A pick marks
 * that bank as the selected one, tells the listener and closes the dialog.
 */
public class BankPickerDialog extends Dialog {
    /**
     * Kept by reference: isSelect flags are written into the caller's beans, and later changes to
     * the list show after showDialog.
     */
    public List<PayAvaileBean> banks;
    public OnItemClickListener onItemClickListener;
    public BankAdapter adapter;

    public interface OnItemClickListener {
        void onItemClick(PayAvaileBean bankBean, int pos);
    }

    public BankPickerDialog(Context context, String title, List<PayAvaileBean> banks, boolean cancelable,
                            DialogInterface.OnCancelListener onCancelListener) {
        super(context, R.style.Dialog);
        this.banks = banks;
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_bank_picker, null);
        setContentView(root);
        setCancelable(cancelable);
        // Back key and outside touch both follow the same cancelable flag.
        setCanceledOnTouchOutside(cancelable);
        setOnCancelListener(onCancelListener);
        ((TextView) root.findViewById(R.id.bank_picker_title)).setText(title);
        root.findViewById(R.id.bank_picker_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so the onCancelListener also hears the close
                // button.
                cancel();
            }
        });
        ListView listView = root.findViewById(R.id.bank_picker_list);
        adapter = new BankAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: the tapped row becomes the only bean with isSelect true.
                for (int i = 0; i < BankPickerDialog.this.banks.size(); i++) {
                    BankPickerDialog.this.banks.get(i).isSelect = i == position;
                }
                // Rows are refreshed before the listener runs and the dialog closes.
                adapter.notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(BankPickerDialog.this.banks.get(position), position);
                }
                // dismiss() rather than cancel(), so a pick does not reach the onCancelListener.
                dismiss();
            }
        });
        Window window = getWindow();
        if (window != null) {
            // Anchored at the bottom, full width, with height fitted to the list.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void showDialog() {
        // Rebuilds the rows from the current list first, so changes made since the last show
        // appear.
        adapter.notifyDataSetChanged();
        show();
    }

    public class BankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list shows zero rows.
            return banks == null ? 0 : banks.size();
        }

        @Override
        public PayAvaileBean getItem(int position) {
            return banks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the ListView passes one in.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_item_bank, parent, false);
            }
            PayAvaileBean bank = getItem(position);
            // The icon resource name comes from the bank_icon_str format with the lower-cased
            // bankType; a null bankType, or an id of -1 from ResouseUtils, falls back to mr_l.
            int id = bank.bankType == null ? -1 : ResouseUtils.getImageID(String.format(
                    parent.getContext().getString(R.string.bank_icon_str), bank.bankType.toLowerCase()));
            ((ImageView) convertView.findViewById(R.id.pay_bank_icon)).setImageResource(id == -1 ? R.drawable.mr_l : id);
            ((TextView) convertView.findViewById(R.id.pay_bank_name)).setText(bank.getPayName());
            ((RadioButton) convertView.findViewById(R.id.pay_bank_check)).setChecked(bank.isSelect);
            return convertView;
        }
    }
}
