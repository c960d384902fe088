/*
 * Shows the outcome of a payment operation. start puts the pay type and order id into the intent.
 * initView reads the type to pick the title and sets up a vertical list backed by a
 * ResultItemAdapter; initData reads the order id and, if it is non-empty, requests the pay detail.
 * A successful response with data fills the time text, rebuilds the key-value rows, shows the
 * success icon and reveals the list and result sections. On destroy the activity cancels
 * delayedTask and posts a closed PayEvent on EventBus.
 */
package com.example.rczyclientapp.module.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.rbpaymentlibrary.rbinterface.RBPayTypeEnum;
import com.example.rczyclientapp.api.ApiCallback;
import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.model.BaseModel;
import com.example.rczyclientapp.model.OrderBeanItem;
import com.example.rczyclientapp.model.PayEvent;
import com.example.rczyclientapp.model.PayResultBean;
import com.example.rczyclientapp.utils.DelayedTask;
import com.hjq.bar.TitleBar;
import com.rx.rczy.product.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import cn.lorlavel.wzlibrary.utils.ClickUtils;
import org.greenrobot.eventbus.EventBus;
import cn.lorlavel.wzlibrary.utils.BigDecimalUtils;
import cn.lorlavel.wzlibrary.utils.ToastUtil;

public class PayResultActivity extends BaseCompatActivity {

    /**
     * Intent keys written by start and read back by initView (type) and initData (order id).
     */
    public static String TYPE_EXTRA="psdType";
    public static String ORDER_ID_EXTRA = "orderId";
    public TitleBar mTitleBar;

    public TextView resultBtn;

    public ImageView statusIv;

    public RecyclerView recyclerView;

    public FrameLayout itemFl;

    public TextView tvPayTime;

    public LinearLayout resultLl;

    /**
     * payType travels as a Serializable enum extra; a null or empty orderId makes initData skip
     * the request, which leaves the result sections unfilled.
     */
    public static void start(Activity aty, RBPayTypeEnum payType,String orderId) {
        Intent itn = new Intent(aty, PayResultActivity.class);
        itn.putExtra(TYPE_EXTRA, payType);
        itn.putExtra(ORDER_ID_EXTRA, orderId);
        aty.startActivity(itn);
    }

    public RBPayTypeEnum payType;
    public List<OrderBeanItem> items=new ArrayList<>();
    public ResultItemAdapter adapter;

    public String orderId;

    /**
     * Pattern for amount rows: %s receives the two-decimal text from BigDecimalUtils.
     */
    public String moneyFormat="¥%s";
    public PayResultBean resultBean;

    /**
     * Bound to the result button; a tap inside ClickUtils' fast-click window is ignored, and any
     * other tap closes the screen.
     */
    public void onClick(View v) {
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        finish();
    }

    @Override
    public int initLayout() {
        return R.layout.activity_pay_success;
    }

    @Override
    public void initData() {
        orderId=getIntent().getStringExtra(ORDER_ID_EXTRA);
        if(!TextUtils.isEmpty(orderId)){
            fetchPayResult(orderId);
        }
    }

    /**
     * The order id is sent under the key accountDetailsNo. The loading indicator shown here is
     * dismissed in onFinish, whatever the outcome.
     */
    public final void fetchPayResult(String orderId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("accountDetailsNo",orderId);
        showLoading();
        getRepository().getPayDetail(map).enqueue(new ApiCallback<BaseModel<PayResultBean>>(this) {
            @Override
            public void onSuccess(Call<BaseModel<PayResultBean>> call, Response<BaseModel<PayResultBean>> response) {
                // A success with null data changes nothing on screen; a failure only toasts the
                // server message.
                if (response.body().success) {
                    if(response.body().data!=null){
                        resultBean=response.body().data;
                        updateView();
                    }
                } else {
                    ToastUtil.showToast(response.body().message);
                }
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }
        });
    }

    @Override
    public void initView() {
        // With no type extra, or a value outside the four cases, the title stays as the layout set
        // it.
        payType=(RBPayTypeEnum) getIntent().getSerializableExtra(TYPE_EXTRA);
        if(payType!=null){
            switch (payType){
                case RECHARGE:
                    mTitleBar.setTitle(R.string.recharge_balance_str);
                    break;
                case EXTRACT:
                    mTitleBar.setTitle(R.string.extract_balance_str);
                    break;
                case PREPAYMENT:
                    mTitleBar.setTitle(R.string.order_repayment_str);
                    break;
                case TRANSFER:
                    mTitleBar.setTitle(R.string.transfer_money_str);
                    break;
            }
        }

        closeActivity(mTitleBar);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ResultItemAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns early if no result has arrived yet. The row list is cleared and rebuilt on each
     * call, so repeated calls don't duplicate rows.
     */
    public final void updateView(){
        if(resultBean==null){
            return;
        }
        if(!TextUtils.isEmpty(resultBean.payAmountTime)){
            tvPayTime.setText(resultBean.payAmountTime);
        }
        items.clear();
        items.add(new OrderBeanItem("交易流水号",resultBean.accountDetailsNo));
        // bankName and the card suffix from getCardLastStr are joined with no separator.
        items.add(new OrderBeanItem("银行卡",resultBean.bankName+resultBean.getCardLastStr()));

        // Each amount goes through BigDecimalUtils.format with 2 and then the moneyFormat prefix. If it
        // yields "12.50", the row reads "¥12.50". A row is added only when the formatted text is
        // non-empty.
        String catOutMoney = BigDecimalUtils.format(String.valueOf(resultBean.cashOutMoney), 2);
        if(!TextUtils.isEmpty(catOutMoney)){
            items.add(new OrderBeanItem("提现金额", String.format(moneyFormat, catOutMoney)));
        }
        String charge = BigDecimalUtils.format(String.valueOf(resultBean.serviceCharge), 2);
        if(!TextUtils.isEmpty(charge)){
            items.add(new OrderBeanItem("手续费", String.format(moneyFormat, charge)));
        }
        String actualMoney = BigDecimalUtils.format(String.valueOf(resultBean.actualAmountReceivedMoney), 2);
        if(!TextUtils.isEmpty(actualMoney)){
            items.add(new OrderBeanItem("实际到账", String.format(moneyFormat, actualMoney)));
        }
        // This method always shows the success icon, whatever the result bean holds.
        statusIv.setImageResource(R.drawable.icon_pay_success);
        statusIv.setVisibility(View.VISIBLE);
        // The adapter stores this same list, not a copy, so a later items.clear() also empties
        // what it shows; notifyDataSetChanged then redraws every row.
        adapter.setItems(items);

        adapter.notifyDataSetChanged();
        itemFl.setVisibility(View.VISIBLE);
        resultLl.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // delayedTask is cancelled and dropped before the close event is posted.
        if(delayedTask!=null){
            delayedTask.cancel();
            delayedTask=null;
        }
        // Posted on every destroy, so subscribers learn of the close whether or not a result ever
        // loaded.
        EventBus.getDefault().post(new PayEvent(PayEvent.TYPE_PAY_RESULT_CLOSED));
        super.onDestroy();
    }

    public  DelayedTask.Task delayedTask=new DelayedTask.Task<Long>() {
        @Nullable
        @Override
        public Long compute() throws Throwable {
            return null;
        }

        @Override
        public void onResult(@Nullable Long result) {
        }
    };
}
