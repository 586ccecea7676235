/*
 * Lists the logged-in user's orders and opens a detail screen for the tapped one. onCreate
 * registers a receiver that can close the screen, reads returnFlag and loads the user. It then
 * sets up the pull view for footer loading only, builds the request map and sends the first
 * USER_ORDER request. Each successful response maps rows into MyOrder objects by business_id,
 * appends them to orders and refreshes the list, and a footer pull asks for the next page.
 * returnFlag 1 makes both the back view and the back key open MainActivity before closing.
 */
package com.lorvitro.sopaylife.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbDateUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.MyOrderAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.MyOrder;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cysalio.panjintong.MainActivity;
import com.cysalio.panjintong.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_my_order_list)
public class Order_VoucherActivity extends AbActivity implements AbPullToRefreshView.OnFooterLoadListener {
    private List<MyOrder> orders;

    private MyOrderAdapter adapter;

    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mPullToRefreshView;
    @ViewInject(R.id.mListView)
    private ListView mListView;
    @ViewInject(R.id.rl_no_buy_shangpin)
    private RelativeLayout rlNoBuy;
    @ViewInject(R.id.top_title_tv)
    private TextView voucherTitle;

    private JsonService js;
    /**
     * Set to 1 by initParams and incremented by onFooterLoad. A failed request decrements it, so
     * the next footer pull retries the same page.
     */
    private int currentPage = 0;
    private Map<String,Object> params;
    private UserInfo loginUser;
    private int returnFlag = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Registered before anything else, and unregistered in onDestroy.
        registeBroadcast();
        returnFlag = getIntent().getIntExtra("returnFlag", 0);
        js = new JsonService(this);
        UserInfoDao mDao = new UserInfoDao(this);
        loginUser = mDao.getCurrentLoginUser();//获取当前登录用户
        initView();
        // Must run before getOrders, which writes into params and appends to orders. initView
        // touches only views, so its place before this is free.
        initParams();
        getOrders();//获取订单列表
    }
    
    private void initParams(){
    	orders = new ArrayList<MyOrder>();
    	params = new HashMap<String, Object>();
    	params.put("userId", loginUser.getUserId());
    	currentPage = 1;
    	params.put("currentPage", currentPage);
    	// Asks for up to 5000 rows per page. Paging stops once a response brings fewer than 5
    	// rows, or none.
    	params.put("pageSize", 5000);
    }

    private void initView() {
        voucherTitle.setText(getString(R.string.order_voucher_));

        // Only footer loading is used: pull-to-refresh at the top is turned off, and this activity
        // handles onFooterLoad.
        mPullToRefreshView.setPullRefreshEnable(false);
        mPullToRefreshView.setOnFooterLoadListener(this);

    }

    @OnClick(R.id.btn_act_back)
    public void btnActBackClick(View v) {
    	if(returnFlag == 1){
    		Intent intent = new Intent(Order_VoucherActivity.this,MainActivity.class);
    		startActivity(intent);
    	}
        finish();
    }

    private void getOrders() {
    	// Writes the current page into the shared map, so a retry after a failure sends the
    	// decremented value.
    	params.put("currentPage", currentPage);
    	js.request(RequestFactory.USER_ORDER, params, Map.class, new JsonService.OnResponseListener() {
			
			@Override
			public void onResponseSuccess(Object t) {
                List<Map<String,Object>> mapOrders = (List<Map<String,Object>>) ((Map<String,Object>)t).get("orderList");
                Log.i("aaaaa", "======ova====="+t);
                // The response-level userId is copied onto every order built from this response.
                String userId = ((Map<String,Object>)t).get("userId")+"";
                if(null!=mapOrders&&mapOrders.size()>0){
                	mPullToRefreshView.setVisibility(View.VISIBLE);
                	rlNoBuy.setVisibility(View.GONE);
                	List<MyOrder> tempOrders = new ArrayList<MyOrder>();
                	// count and unitPrice live outside the loop and are reset for each row, so a
                	// row that does not set them gets count 1 and unit price 0.00.
                	int count = 1;
                	double unitPrice = 0.00;
                    for(int i=0;i<mapOrders.size();i++){
                        count = 1;
                        unitPrice = 0.00;
                        MyOrder order = new MyOrder();
                        order.setOrderId(mapOrders.get(i).get("orderId")+"");
                        // The creation time is reformatted to the yyyy-MM-dd HH:mm pattern, and
                        // getTime then takes year and month from that result.
                        order.setCreateTime(AbDateUtil.getStringByFormat(mapOrders.get(i).get("orderCreateTime")+"", "yyyy-MM-dd HH:mm"));
                        order.setTime(getTime(order.getCreateTime()));
                        String serviceId = mapOrders.get(i).get("business_id")+"";
                        String orderName = null;
                        order.setUserId(userId);
                        
                        // business_id picks the name source. "2" also takes count from
                        // buy_account, which must be numeric. "11" keeps count 1, and any other id
                        // leaves the title null.
                        if(serviceId.trim().equals("2")){
                            orderName = mapOrders.get(i).get("couponName")+"";
                            count = Integer.parseInt(mapOrders.get(i).get("buy_account")+"");
                        }else if(serviceId.trim().equals("4")){
                            orderName = mapOrders.get(i).get("business_name")+"";
                            String userAccountDian = mapOrders.get(i).get("issue")+"";
                            String userAccountName = mapOrders.get(i).get("payName")+"";
                            count = 1;
                            order.setUserAccountDian(userAccountDian);
                            order.setUserAccountName(userAccountName);
                        }else if(serviceId.trim().equals("5")){
                            orderName = mapOrders.get(i).get("chargeName")+"";
                            String userPhoneNum = mapOrders.get(i).get("chargePhone")+"";
                            order.setPhoneNum(userPhoneNum);
                            count = 1;
                        }else if(serviceId.trim().equals("11")){
                        	orderName = mapOrders.get(i).get("payName")+"";
                        }
                        order.setBussId(serviceId);
                        order.setOrderTitle(orderName);
                        // These values are not stringified first, but string concatenation still
                        // turns a missing key into "null", so a missing totalPrice gives ￥null.
                        order.setSubTitle("有效期至："+mapOrders.get(i).get("couponValidtime"));
                        order.setPrice("￥"+mapOrders.get(i).get("totalPrice"));
                        order.setStatus(mapOrders.get(i).get("orderStatus")+"");
                        order.setIcon(mapOrders.get(i).get("orderImgUrl")+"");
                        try {
                        	// A missing or non-numeric orderPrice keeps the 0.00 set at the top of
                        	// the loop, and only the exception message is logged.
                        	unitPrice = Double.parseDouble(mapOrders.get(i).get("orderPrice")+"");
						} catch (NumberFormatException e) {
							LogUtils.i(e.getMessage());
						}
                        order.setUnitPrice(unitPrice);
                        order.setCount(count);
                        order.setVoucherId(mapOrders.get(i).get("couponId")+"");
                        order.setServiceType(StringUtil.convertIdToService(serviceId));
                        tempOrders.add(order);
                    }
                    // Rows are collected in tempOrders and appended in one step, so orders grows
                    // by a whole page at once.
                    orders.addAll(tempOrders);
                    refAdapter();
					// A short page of fewer than 5 rows ends paging: load-more is disabled and the
					// footer hidden.
					if(mapOrders.size() < 5){
						mPullToRefreshView.setLoadMoreEnable(false);
						mPullToRefreshView.getFooterView().hide();
					}
				}else {//无更多数据
					// An empty or missing orderList only shows a toast when orders are already
					// listed. With nothing loaded, the list is swapped for the empty-state layout.
					// Both cases stop further footer loads.
					if(orders.size()>0){
						showToast("无更多订单");
					}else{
						mPullToRefreshView.setVisibility(View.GONE);
						rlNoBuy.setVisibility(View.VISIBLE);
					}
					mPullToRefreshView.setLoadMoreEnable(false);
					mPullToRefreshView.getFooterView().hide();
				}
                // Called on both success paths so the footer always leaves its loading state.
                mPullToRefreshView.onFooterLoadFinish();
			}
			
			@Override
			public void onResponseFailure(HttpException error, String msg) {
				currentPage--;
				mPullToRefreshView.onFooterLoadFinish();
				showToast(R.string.login_failed);
			}
		});
        
    }

    private void refAdapter() {
        // The adapter and the item click listener are set up once, on the first response with
        // rows. Later calls only notify the adapter of the change.
        if(null==adapter){
            adapter = new MyOrderAdapter(orders, this);
            mListView.setAdapter(adapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent mIntent = new Intent(Order_VoucherActivity.this, Order_VoucherDetailActivity.class);
                    // The tapped order and the whole list are both passed as Serializable extras,
                    // and position indexes orders directly.
                    mIntent.putExtra("order", (Serializable)orders.get(position));
                    mIntent.putExtra("orders", (Serializable)orders);
                    startActivity(mIntent);
                }
            });
        }else{
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onFooterLoad(AbPullToRefreshView arg0) {
        currentPage++;
        getOrders();
    }

    private String[] getStrStr(String str){
        String[] strs = str.split("-");
        return strs;
    }

    private String getTime(String str){
        // Needs at least one dash. The part before the first dash and the part after it are joined
        // with 年 and 月, so aaaa-bb-cc gives aaaa年bb月.
        String[] strs = str.split("-");
        String st = strs[0]+"年"+strs[1]+"月";
        return st;
    }

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Only broadcasts on action "finish" whose paySuccess extra equals 5 close the screen.
			// Any other value, or a missing extra read as 0, is ignored.
			if (intent.getIntExtra("paySuccess", 0) == 5) {
				finish();
			}
		}
	};
	private void registeBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		registerReceiver(myReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back-key event is consumed by returning true, but only the first press
		// (ACTION_DOWN, repeat count 0) acts, so key repeats and the release do nothing more.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// KeyEvent.KEYCODE_BACK是回退键
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				// Same path as the back view: with returnFlag 1, MainActivity is started before
				// this screen finishes.
				if(returnFlag == 1){
		    		Intent intent = new Intent(Order_VoucherActivity.this,MainActivity.class);
		    		startActivity(intent);
		    	}
				finish();
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}
}
