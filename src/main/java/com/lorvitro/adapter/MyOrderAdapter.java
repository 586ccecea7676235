/*
 * Binds the user's orders to lv_order_item rows and drives the two actions an unpaid order offers.
 * A status of "2" marks a settled order: its action row is hidden and its status is drawn gray.
 * Any other status shows a pay button and a cancel button. The pay button builds an Order and
 * opens PaymentConfirmActivity. The cancel button asks MyOrderDao to delete the order and, on a
 * server status of 1, drops it from the list and refreshes.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.dao.MyOrderDao;
import com.lorvitro.entity.MyOrder;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.ServiceType;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.JsonService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.PaymentConfirmActivity;
import com.cysalio.panjintong.R;

import java.util.List;
import java.util.Map;

public class MyOrderAdapter extends BaseAdapter {

    private List<MyOrder> mOrders;
    private LayoutInflater mInflater;
    private Context mContext;
    private BitmapUtils mBitmapUtils;
    /**
     * Created per adapter and used only by the cancel button to send delete requests.
     */
    private MyOrderDao mOrderDao;

    public MyOrderAdapter(List<MyOrder> orders, Context context) {
        super();
        this.mOrders = orders;
        this.mContext = context;
        this.mBitmapUtils = BitmapHelp.getBitmapUtils(context);
        this.mInflater = LayoutInflater.from(context);
        this.mOrderDao = new MyOrderDao(mContext);

    }

    @Override
    public int getCount() {
        return this.mOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyOrder order = mOrders.get(position);

        ViewHolder vh = null;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.lv_order_item, null);
            vh = new ViewHolder();
            ViewUtils.inject(vh, convertView);
            // Captures the layout's original status colors once per inflated row, so an unpaid row
            // can restore them after a recycled row was turned gray by the settled branch.
            vh.statusColors = vh.status.getTextColors();

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.topTime.setVisibility(View.VISIBLE);
        vh.topTime.setText(order.getTime());
        vh.count.setText(order.getCount() + "");

        vh.time.setText(order.getCreateTime());

        vh.name.setText(order.getOrderTitle());
        vh.price.setText(order.getPrice());
        Log.i("aaaaa", order.getPrice() + "===========asdf============order.getPrice()=======================");

        // A subtitle that is null or the literal text "null" hides the view.
        if (order.getSubTitle() != null && !(order.getSubTitle().equals("null"))) {
            vh.subtitle.setVisibility(View.VISIBLE);
            vh.subtitle.setText(order.getSubTitle());
        } else {
            vh.subtitle.setVisibility(View.GONE);
        }

        // The count view is made visible only for a nonzero count; with 0, its visibility stays as
        // the layout or a previous binding left it.
        if (order.getCount() != 0) {
            vh.count.setVisibility(View.VISIBLE);
            vh.count.setText(order.getCount() + "");
        }
        // Cancel is hidden first and shown again only in the unpaid branch, so a recycled row
        // never keeps a cancel button for a settled order.
        vh.cancel.setVisibility(View.GONE);
        mBitmapUtils.display(vh.icon, order.getIcon());

        String status = order.getStatus();
        // Whitespace around the status is ignored, so " 2 " counts as settled; getStatus must not
        // return null.
        if (status.trim().equals("2")) {
            vh.ll.setVisibility(View.GONE);
            vh.status.setTextColor(mContext.getResources().getColor(R.color.textgray));

            // A settled order whose price text is exactly "￥0" gets order_lingqu_success; any
            // other price gets order_pay_success.
            if (order.getPrice().equals("￥0")) {
                vh.status.setText(mContext.getString(R.string.order_lingqu_success));
            } else {
                vh.status.setText(mContext.getString(R.string.order_pay_success));
            }
        } else {
            vh.status.setText("未支付");
            vh.status.setTextColor(vh.statusColors);
            vh.ll.setVisibility(View.VISIBLE);
            vh.btnStatus.setTextColor(mContext.getResources().getColor(R.color.white));
            // Listeners are replaced on every bind, so a recycled row acts on the order it now
            // shows, not one captured earlier.
            vh.btnStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 付款button点击事件
                    Order tempOrder = new Order();
                    tempOrder.setServiceType(order.getServiceType());
                    tempOrder.setGoodsName(order.getOrderTitle());
                    tempOrder.setCount(order.getCount());
                    tempOrder.setOrderId(order.getOrderId());
                    // Charge orders offer the pay types in R.array.charge_pay; every other service
                    // type gets the single type "4".
                    if (tempOrder.getServiceType() == ServiceType.Charge) {
                        String[] pays = mContext.getResources().getStringArray(R.array.charge_pay);
                        tempOrder.setPayType(pays);
                    } else {
                        tempOrder.setPayType(new String[]{"4"});
                    }

                    // The payment screen takes the price as the order's total.
                    tempOrder.setPrice(order.getUnitPrice() * order.getCount());
                    Log.i("aaaa", "===========myOrderAdapter=======order.getUnitPrice()=======================" + order.getUnitPrice());
                    // The Order travels as an intent extra next to voucherId; with a unit price of
                    // 15 and a count of 3, the payment screen receives a price of 45.
                    Intent intent = new Intent(mContext, PaymentConfirmActivity.class);
                    intent.putExtra("voucherId", order.getVoucherId());
                    intent.putExtra("order", tempOrder);
                    mContext.startActivity(intent);
                }
            });

            vh.cancel.setVisibility(View.VISIBLE);
            vh.cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The delete request is asynchronous, so the row changes only when the
                    // response arrives.
                    mOrderDao.deleteOrder(order.getOrderId(),
                            new JsonService.OnResponseListener() {

                                @Override
                                public void onResponseSuccess(Object map) {
                                    // The success payload must be a map with an Integer under
                                    // status. Only 1 counts as cancelled; any other value shows
                                    // the failure toast.
                                    int status = (Integer) ((Map<?, ?>) map).get("status");
                                    if (status == 1) {
                                        Toast.makeText(mContext, "取消订单成功", Toast.LENGTH_SHORT)
                                                .show();
                                        // Removes the captured order object from the shared list,
                                        // then notifyDataSetChanged redraws the rows without it.
                                        mOrders.remove(order);
                                        notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(mContext, "取消订单失败", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }

                                @Override
                                public void onResponseFailure(HttpException error, String msg) {
                                    Toast.makeText(mContext, "取消订单失败", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                }
            });
        }


        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.top_tv_order_time)
        TextView topTime;
        @ViewInject(R.id.tv_order_status)
        TextView btnStatus;
        @ViewInject(R.id.tv_order_subtitle)
        TextView subtitle;
        @ViewInject(R.id.iv_order_icon)
        ImageView icon;
        @ViewInject(R.id.tv_tv_order_status)
        TextView status;
        @ViewInject(R.id.tv_tv_order_name)
        TextView name;
        @ViewInject(R.id.tv_tv_order_time)
        TextView time;
        @ViewInject(R.id.tv_tv_order_price)
        TextView price;
        @ViewInject(R.id.tv_order_count_)
        TextView count;
        @ViewInject(R.id.btn_btn_cancel)
        TextView cancel;
        @ViewInject(R.id.ll_btn_tv)
        LinearLayout ll;
        /**
         * Not injected; set once in getView when the row is inflated.
         */
        ColorStateList statusColors;

    }
}
