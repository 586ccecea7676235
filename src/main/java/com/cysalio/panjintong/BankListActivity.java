/*
 * Loads the banks available to the logged-in user and lists each bank's logo and name. onCreate
 * reads the order or orders from the launching Intent, initView requests the list, and the reply
 * fills banList and builds the adapter. Tapping a bank reuses the launching Intent to open
 * BankConfigInfoActivity with that bank's code and name, then finishes. A finish receiver is held
 * from onCreate until onDestroy.
 */
package com.cysalio.panjintong;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.receiver.FinishBroadcastReceiver;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_banklist)
public class BankListActivity extends AbActivity {

    @ViewInject(R.id.act_title)
    private TextView acTitle;
    @ViewInject(R.id.lv_banklist)
    private ListView lvBank;
    private JsonService js;
    private UserInfo loginUser;
    private Map<String, Object> params;
    private List<Map<String, Object>> banList;
    private Bankdapter adapter;
    private Intent intent;
    private FinishBroadcastReceiver receiver;
    private Order order;
    private List<Order> orders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        js = new JsonService(this);
        loginUser = new UserInfoDao(this).getCurrentLoginUser();
        params = new HashMap<String, Object>();
        intent = getIntent();
        order = (Order) intent.getSerializableExtra("order");
        orders = (List<Order>) intent.getSerializableExtra("orders");
        initView();
        receiver = new FinishBroadcastReceiver();
        registerReceiver(receiver, new IntentFilter(
                "com.lorvitro.sopaylife.finish_broadcast"));

    }

    private void initView() {

        acTitle.setText("");
        params.put("userId", loginUser.getUserId());
        // The reply holds a list of maps under banklist, each with bankcode, bankname and a Base64
        // banklogo. On failure nothing is set, so no adapter is attached and the list stays empty.
        js.requestBrandShop(RequestFactory.BANK_LIST, params, Map.class,
                new JsonService.OnResponseListener() {

                    @Override
                    public void onResponseSuccess(Object object) {
                        banList = (List<Map<String, Object>>) ((Map<String, Object>) object).get("banklist");
                        refRecommandAdapter();
                    }

                    @Override
                    public void onResponseFailure(HttpException error, String msg) {

                    }
                });
    }

    private void refRecommandAdapter() {
        // The adapter and click listener are created on the first reply only. Later calls just
        // notify the existing adapter.
        if (adapter == null) {
            adapter = new Bankdapter(this, banList);
            lvBank.setAdapter(adapter);
            lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Retargeting the launching Intent keeps every extra it carries, such as
                    // price, orderId and voucherId, for the next screen, so only the bank fields
                    // need adding.
                    intent.setClass(BankListActivity.this,
                            BankConfigInfoActivity.class);
                    intent.putExtra("price",intent.getStringExtra("price"));
                    // orders takes precedence over order. When both are null, this code adds
                    // neither key.
                    if (orders != null) {
                        intent.putExtra("orders", (Serializable) orders);
                    } else {
                        if (order != null) {
                            intent.putExtra("order", order);
                        }
                    }
                    intent.putExtra("orderId",
                            intent.getStringExtra("orderId"));
                    // Appending an empty string turns a missing bankcode or bankname into the text
                    // null. BankConfigInfoActivity shows bankname as its title and sends bankcode.
                    intent.putExtra("bankcode", banList.get(position).get(
                            "bankcode")
                            + "");
                    intent.putExtra("bankname", banList.get(position).get(
                            "bankname")
                            + "");
                    startActivity(intent);
                    // Finishing removes the list screen, so going back from the payment form skips
                    // past it.
                    finish();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.rl_back)
    public void btnActBackClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Adapter over the bank maps. It reads from the list reference it was built with.
     */
    private class Bankdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private BitmapUtils mBitmapUtils;
        private Context mContext;
        private List<Map<String, Object>> list;

        public Bankdapter(Context c, List<Map<String, Object>> list) {
            mContext = c;
            this.list = list;
            mInflater = LayoutInflater.from(c);
            mBitmapUtils = new BitmapUtils(c);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its holder fields are injected once, then stored as the
            // tag. Recycled rows then skip both inflation and view lookup.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.lv_banklist_item, null);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // bank logo arrives as a Base64-encoded image
            byte[] decode = Base64.decode(list.get(position).get("banklogo")
                    .toString(), Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, and
            // setImageBitmap(null) then clears the icon. Decoding runs on every bind, including
            // recycled rows.
            Bitmap bmp = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            holder.head.setImageBitmap(bmp);
            holder.bankname.setText(list.get(position).get("bankname") + "");
            return convertView;
        }

        /**
         * ViewUtils.inject fills these fields from the view ids in the annotations.
         */
        public class ViewHolder {
            @ViewInject(R.id.tv_backname)
            private TextView bankname;
            @ViewInject(R.id.iv_bank_icon)
            private ImageView head;
        }
    }
}
