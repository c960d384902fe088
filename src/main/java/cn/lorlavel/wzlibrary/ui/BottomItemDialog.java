/*
 * Shows a bottom sheet listing strings, reports the tapped row's index to a listener, and offers a
 * cancel button. The constructor creates and configures one BottomDialogFragment at once, but its
 * views are only wired inside the bindView callback, which fills an optional title card, the list
 * and the cancel button. showDialog and cancelDialog both act on that fragment; once cancelDialog
 * clears it, showDialog does nothing, so a new instance is needed to show the sheet again.
 * setOnItemClickListener must be called before any row is tapped, because the row handler calls
 * the listener directly.
 */
package cn.lorlavel.wzlibrary.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import cn.lorlavel.wzlibrary.R;
import cn.lorlavel.wzlibrary.utils.ResouseUtils;

import com.pedaily.yc.ycdialoglib.fragment.BottomDialogFragment;

import java.util.List;

public class BottomItemDialog {
    public AppCompatActivity activity;
    public BottomDialogFragment dialog;
    public OnItemClickListener listener;
    public @StringRes
    int cancelButtonText;
    public String cardTitle;
    public String cardIconStr;

    public BottomItemDialog(AppCompatActivity activity, List<String> itemStrs, String cardTitle, String cardIconStr) {
        // Falls back to R.string.cancel_str as the cancel button's label.
        this(activity, itemStrs, R.string.cancel_str, cardTitle, cardIconStr);
    }

    public BottomItemDialog(AppCompatActivity activity, List<String> itemStrs, @StringRes int cancelButtonText, String cardTitle, String cardIconStr) {
        this.activity = activity;
        this.cancelButtonText = cancelButtonText;
        this.cardTitle = cardTitle;
        this.cardIconStr = cardIconStr;
        setData(itemStrs);
    }

    private void setData(List<String> itemStrs) {
        // A fresh fragment is built here, and it is given the activity's support fragment manager.
        dialog = new BottomDialogFragment();
        dialog.setFragmentManager(activity.getSupportFragmentManager());
        dialog.setViewListener(new BottomDialogFragment.ViewListener() {
            @Override
            public void bindView(View view) {
                //给BottomDialog控件设置属性、方法......
                if (!TextUtils.isEmpty(cardTitle) && !TextUtils.isEmpty(cardIconStr)) {
                    // The card is filled only when both the title and the icon name are non-empty;
                    // otherwise the card keeps the visibility the layout gives it.
                    LinearLayout cardLl = view.findViewById(R.id.card_ll);
                    cardLl.setVisibility(View.VISIBLE);
                    ImageView cardIv = view.findViewById(R.id.card_iv);
                    TextView cardName = view.findViewById(R.id.card_name);
                    // A result of -1 means no image id was resolved, so the image view is left as
                    // the layout defines it.
                    int id = ResouseUtils.getImageID(cardIconStr);
                    if (id != -1) {
                        cardIv.setImageResource(id);
                    }
                    cardName.setText(cardTitle);
                }
                ListView listView = view.findViewById(R.id.list_view);
                TextView cancelIv = view.findViewById(R.id.cancel_iv);
                // cancelButtonText is a string resource id, so setText looks the text up in
                // resources rather than showing the number.
                cancelIv.setText(cancelButtonText);
                ListAdapter listAdapter = new ListAdapter(activity, itemStrs);
                listView.setAdapter(listAdapter);
                cancelIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel only closes the sheet; the item listener is not told.
                        dialog.dismiss();
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The sheet closes before the listener runs, and the position is the index
                        // into itemStrs, e.g. tapping the third row passes 2.
                        dialog.dismiss();
                        listener.onItemClick(position);
                    }
                });

            }
        });
        dialog.setLayoutRes(R.layout.sdk_dialog_select_camera_layout);         // 设置布局文件
        dialog.setDimAmount(0.5f);                       // 设置屏幕昏暗度
        dialog.setTag("BottomDialog");                   // 设置tag
        // With outside taps and back presses both ignored, the sheet closes through the cancel
        // button, a row tap or cancelDialog.
        dialog.setCancelOutside(false);                    // 设置点击外部是否消失
        dialog.setCancelable(false);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        // dialog is null after cancelDialog, which turns this into a no-op.
        if (dialog != null) {
            dialog.show();
        }
    }

    public void cancelDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Dropping the reference makes later showDialog and cancelDialog calls do nothing.
            dialog = null;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    /**
     * Adapts the list given to the constructor; it keeps that same list object, so the row count
     * follows the list's size.
     */
    public class ListAdapter extends BaseAdapter {
        public List<String> cardInfoList;
        public Activity activity;

        public ListAdapter(Activity context, List<String> cardInfoList) {
            this.cardInfoList = cardInfoList;
            this.activity = context;
        }

        @Override
        public int getCount() {
            return cardInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return cardInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String itemStr = cardInfoList.get(position);
            // A new row view is inflated on every call; convertView is not reused.
            convertView = LayoutInflater.from(activity).inflate(R.layout.sdk_adapter_str_com_item, parent, false);

            TextView con = convertView.findViewById(R.id.con_tv);

            // A null or empty string leaves the row's text as the layout defines it.
            if (!TextUtils.isEmpty(itemStr)) {
                con.setText(itemStr);
            }
            return convertView;
        }

    }
}
