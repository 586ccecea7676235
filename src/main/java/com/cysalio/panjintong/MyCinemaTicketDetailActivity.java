/*
 * Shows the details of one movie-ticket order, identified by the "orderId" intent extra, together
 * with a list of related cinemas. onCreate runs initView, initParams and getTicketDetail in that
 * order, so the listeners are set and the parameters are built before the request goes out. On
 * success, top-level fields and a nested "detail" map fill the text views, and the "shop" list
 * feeds a MySimpleAdapter.
 */
package com.cysalio.panjintong;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.JsonService.OnResponseListener;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lorvitro.view.MyListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_my_cinematicket_detail)
public class MyCinemaTicketDetailActivity extends AbActivity {
	@ViewInject(R.id.act_title)
	private TextView myCTsTitle;
	@ViewInject(R.id.my_cts_order_title)
	private TextView tvfilmname;
	@ViewInject(R.id.my_cts_order_time)
	private TextView tvshowtime;
	@ViewInject(R.id.my_cts_order_descp)
	private TextView tvcinema;
	@ViewInject(R.id.my_cts_order_phone_num)
	private TextView tvphonenum;
	@ViewInject(R.id.my_cts_order_expiry_date)
	private TextView tvexpirydate;
	@ViewInject(R.id.my_cts_order_img)
	private ImageView ivOrdericon;

	@ViewInject(R.id.tv_film)
	private TextView tvdescfilm;
	@ViewInject(R.id.tv_cinema)
	private TextView tvdescinema;
	@ViewInject(R.id.tv_showdate)
	private TextView tvshowdate;
	@ViewInject(R.id.tv_seat)
	private TextView tvseat;
	//由 hideExtraModuleFlag 标识控制是否显示该模块
	@ViewInject(R.id.layout_module)
	private LinearLayout llmodule;
	@ViewInject(R.id.tv_totalprice)
	private TextView tvtotalprice;
	@ViewInject(R.id.lv_related_cinema)
	private MyListView lvcinema;
	@ViewInject(R.id.my_vs_order_num)
	private TextView tvOrdernum;
	@ViewInject(R.id.my_cts_order_veri_code)
	private TextView tvCode;
	@ViewInject(R.id.btn_order_down)
	private Button btnDowntophone;
	@ViewInject(R.id.btn_order_addcard)
	private Button btnAddtocard;
	
	@ViewInject(R.id.act_back)
	private ImageView backBtn;
	
	
	private Map<String,Object> params;
	private JsonService js;
	/**
	 * Set from the "shop" list of the reply; the adapter is built from whichever list is held here
	 * on its first creation.
	 */
	private List<Map<String,Object>> cinemas;
	private MySimpleAdapter<Map<String, Object>> adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		initMethod();
	}
	/**
	 * The order matters: getTicketDetail sends the params that initParams fills.
	 */
	private void initMethod(){
		initView();
		initParams();
		getTicketDetail();
	}
	private void initView(){
		// A true flag makes the module visible; a false or absent flag leaves the visibility set
		// in the layout unchanged.
		if(getIntent().getBooleanExtra("hideExtraModuleFlag", false)){
			llmodule.setVisibility(View.VISIBLE);
		}
		myCTsTitle.setText(getString(R.string.order_detail));
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnDowntophone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		btnAddtocard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	private void initParams(){
		params = new HashMap<String, Object>();
		// May be null if the extra is absent; it is still put into the map.
		String orderId = getIntent().getStringExtra("orderId");
		// The stored location is a "lat,lng" string; for example "12.5,34.5" gives latitude "12.5"
		// and longtitude "34.5", and fewer than two parts sends no location at all.
		String[] latLngs = SharePrefereceHelper.getInstance(this)
				.getLatLng().split(",");
		if (latLngs != null && latLngs.length > 1) {
			// 获取本地经纬度
			params.put("latitude", latLngs[0]);
			params.put("longtitude", latLngs[1]);
		}
		params.put("orderId", orderId);
	}
	private void getTicketDetail(){
		// Posts the order id and location to the DYPDDXQ endpoint and reads the reply as a Map.
		js.request(RequestFactory.DYPDDXQ, params, Map.class, new OnResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponseSuccess(Object obj) {
				Map<String, Object> mapTic = (Map<String, Object>) obj;
				cinemas = (List<Map<String, Object>>) mapTic.get("shop");
				// With no related shops the adapter is never created and the list stays empty.
				if(cinemas != null && cinemas.size()>0){
					initCinemaAdapter();
				}
				// The orderId is appended after a fixed prefix string.
				tvOrdernum.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd          "+mapTic.get("orderId"));
				tvexpirydate.setText(mapTic.get("endTime")+"");
				tvCode.setText(mapTic.get("verification")+"");
				// The nested "detail" map supplies the film, cinema, seat, show time and price;
				// the film, cinema and time each fill two views.
				Map<String, Object> mapDet = (Map<String, Object>) mapTic.get("detail");
				tvcinema.setText(mapDet.get("cinema")+"");
				tvdescinema.setText(mapDet.get("cinema")+"");
				tvfilmname.setText(mapDet.get("filmName")+"");
				tvdescfilm.setText(mapDet.get("filmName")+"");
				tvseat.setText(mapDet.get("seat")+"");
				tvshowtime.setText(mapDet.get("showTime")+"");
				tvshowdate.setText(mapDet.get("showTime")+"");
				tvtotalprice.setText(mapDet.get("orderPirce")+"");
			}
			
			@Override
			public void onResponseFailure(HttpException arg0, String arg1) {
				// Every failure shows the same login_failed message.
				showToast(R.string.login_failed);
			}
		});
	}
	/**
	 * 初始化适配器
	 */
	private void initCinemaAdapter() {
		// The adapter is created on the first call and bound to the current cinemas list; later
		// calls only notify it of changes.
		if (adapter == null) {
			// Keys and view ids pair by position: shopName to the title, address to the address,
			// phone to the call view and distance to the distance view.
			adapter = new MySimpleAdapter<Map<String, Object>>(this, cinemas,
					R.layout.lv_related_shop_item, 
					new String[] {
							"shopName",
							"address",
							"phone",
							"distance"},
					new int[] {
							R.id.tv_shop_title,
							R.id.tv_shop_address,
							R.id.shop_call,
							R.id.tv_shop_distance});
			lvcinema.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
