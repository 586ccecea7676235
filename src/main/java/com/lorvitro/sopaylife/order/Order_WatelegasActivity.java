/*
 * Lists the logged-in user's orders for service 4, page by page, in a pull-up-to-load ListView.
 * onCreate reads the current user, sets up the view and page counter, and then requests the first
 * page. Each reply is turned into MyOrder objects and appended to orders, which refAdapter shows.
 * A footer pull raises currentPage and fetches again, and a short or empty page turns loading off.
 * Tapping a row opens Order_WatelegasDetailActivity for that order.
 */
package com.lorvitro.sopaylife.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.MyOrderAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.MyOrder;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cysalio.panjintong.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_my_order_list1)
public class Order_WatelegasActivity extends AbActivity implements AbPullToRefreshView.OnFooterLoadListener{
	@ViewInject(R.id.act_title)
	private TextView billTitle;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;
	@ViewInject(R.id.mListView)
	private ListView billList;
	private MyOrderAdapter adapter;
	private List<MyOrder> orders;
	
	private Map<String, Object> params;
	private UserInfo mLoginUser;
	private JsonService js;
	/**
	 * Starts at 0. initParams raises it to 1 before the first request, each footer load adds one,
	 * and a failed request takes one back.
	 */
	private int currentPage;
	private RequestParams rparams;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		js = new JsonService(this);
		
		mLoginUser=new UserInfoDao(this).getCurrentLoginUser();
		rparams=new RequestParams();
		initView();
		initParams();
		getBillsData();
	}
	
	private void initView(){
		billTitle.setText(getString(R.string.order_watelegas));
		// Only loading at the bottom is enabled. Pulling down does not refresh.
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setOnFooterLoadListener(this);
	}
	
	@OnClick(R.id.left_btn)
	public void btnActBackClick(View v){
		finish();
	}
	
	private void initParams(){
		orders=new ArrayList<MyOrder>();
		
		params=new HashMap<String, Object>();
		params.put("userId", mLoginUser.getUserId());
		// The pre-increment makes the first page requested 1, not 0.
		params.put("currentPage", ++currentPage);
		params.put("pageSize", 6);
		params.put("service", 4);
	}
	
	private void getBillsData(){
		params.put("currentPage", currentPage);
		String subname="\u02ee";
		params.put("subname", subname);
		// A new RequestParams is built for each request, so each body carries just one copy of
		// each field instead of piling up across pages.
		rparams=new RequestParams();
		rparams.addBodyParameter("userId", mLoginUser.getUserId());
		rparams.addBodyParameter("currentPage", currentPage+"");
		rparams.addBodyParameter("pageSize", "6");
		rparams.addBodyParameter("service", "4");
		rparams.addBodyParameter("subname", subname);
		js.requestPost(RequestFactory.USER_ORDER, rparams, new JsonService.OnResponseListener() {
			@Override
			public void onResponseSuccess(Object result) {
				@SuppressWarnings("unchecked")
				List<Map<String,Object>> tempMaps=(List<Map<String, Object>>) ((Map<String, Object>) result).get("orderList");
				if(tempMaps!=null&&tempMaps.size()>0 ){
					List<MyOrder> tempOrders=new ArrayList<MyOrder>();
					for(int i=0;i<tempMaps.size();i++){
						MyOrder order = new MyOrder();
						// Appending "" turns a missing field into the text "null" rather than a
						// null reference.
						order.setOrderId(tempMaps.get(i).get("orderId")+"");
						order.setOrderTitle(tempMaps.get(i).get("payName")+"");
						order.setCreateTime(tempMaps.get(i).get("orderCreateTime")+"");
						order.setSubTitle(tempMaps.get(i).get("payIssue")+"");
						order.setIcon(tempMaps.get(i).get("orderImgUrl")+"");
						order.setPrice(tempMaps.get(i).get("orderPrice")+"");
						order.setStatus(tempMaps.get(i).get("orderStatus")+"");
						order.setCustomName(tempMaps.get(i).get("host")+"");
						order.setCompanyName(tempMaps.get(i).get("companyName")+"");
						tempOrders.add(order);
					}
					// Rows are appended, so page 2 follows page 1 in the same list.
					orders.addAll(tempOrders);
					refAdapter();
					// A page with fewer than 6 rows is treated as the last one. For example, 4
					// rows disables further loads and hides the footer.
					if(tempMaps.size()<6){
						mPullToRefreshView.setLoadMoreEnable(false);
						mPullToRefreshView.getFooterView().hide();
					}
				}else{
					// An empty reply shows one of two toasts, depending on whether earlier pages
					// were loaded. Loading is disabled in both cases.
					if(orders.size()>0){
						showToast("\ufffd\u07b8\ufffd\u0da9\ufffd\ufffd");
					}else{
						showToast("\ufffd\ufffd\ufffd\u07b6\ufffd\ufffd\ufffd");
					}
					mPullToRefreshView.setLoadMoreEnable(false);
					mPullToRefreshView.getFooterView().hide();
				}
				// Called on both success paths and on failure, so the footer spinner always stops.
				mPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onResponseFailure(HttpException error,
					String msg) {
				// Undoing the increment from onFooterLoad makes the next pull request the same
				// page again.
				currentPage--;
				showToast(R.string.login_failed);
				mPullToRefreshView.onFooterLoadFinish();
			}
			
		});
	}
	
	private void refAdapter(){
		// The first non-empty page creates the adapter and click listener, and later pages only
		// refresh it. The position indexes orders, the same list the adapter shows.
		if(adapter==null){
			adapter=new MyOrderAdapter(orders, this);
			billList.setAdapter(adapter);
			billList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						Intent mIntent=new Intent(Order_WatelegasActivity.this, Order_WatelegasDetailActivity.class);
						mIntent.putExtra("order", (Serializable)orders.get(position));
						startActivity(mIntent);
				}
			});
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onFooterLoad(AbPullToRefreshView pullView) {
	    //上拉加载下一页
		currentPage=currentPage+1;
		getBillsData();
	}
}
