/*
 * Shows the logged-in user's favorite shops, fetched page by page (six per page) with the stored
 * location, and lets the user mark shops in edit mode and delete them. onCreate builds the query
 * and delete maps first, then wires the views, then fetches page 1. Each fetch appends Store rows
 * to mData, which refShopAdapter shows. A page with fewer than six shops, or an empty page, turns
 * off load-more. Deletion sends the checked rows' ids in the shared delete map and removes those
 * rows when the reply status is "1". A detail screen that returns result code 1 removes the tapped
 * row.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.MyFavorshopAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Store;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏--商铺
 */
@ContentView(R.layout.activity_my_favorite_list)
public class MyFavorshopActivity extends AbActivity implements AbPullToRefreshView.OnFooterLoadListener{

	@ViewInject(R.id.my_favorite_list_main)
	private ListView mLvShops ;
	
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;
	
	@ViewInject(R.id.act_title)
	private TextView mTitleTextView;
	@ViewInject(R.id.delete_item_btn)
	private Button btnDelete;
	@ViewInject(R.id.edit_btn)
	public ToggleButton itemEditBtn;
	
	private MyFavorshopAdapter mAdapter ;
	/**
	 * Starts at 0; initParams pre-increments it to 1, and getShopData copies it into params on
	 * every fetch.
	 */
	private int currentPage;
	private boolean isEditable;
	private static final int REQUEST_DETAIL  = 0;
	private int clickIndex;
	/**
	 * Holds the rows that were checked when Delete was pressed, until the delete reply decides
	 * whether they are removed.
	 */
	private List<Store> tempData;
	private List<Store> mData;
	private JsonService js;
	/**
	 * Query for the shop list, built once; only currentPage changes afterwards.
	 */
	private Map<String, Object> params;
	/**
	 * Delete request body, built once with userId and type; each delete overwrites its "id" entry.
	 */
	private Map<String, Object> delParams;
	private UserInfo loginUser;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initMethod();
	}
	
	
	private void initMethod(){
		// Maps and lists are created before the listeners are wired and before the first fetch,
		// which reads params and mData.
		initParams();
		initView();
	   	getShopData(); 
	}
	
	private void initView(){
		mTitleTextView.setText(getString(R.string.favor_store));
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setOnFooterLoadListener(this);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tempData.clear();
				for (int i=0;i<mData.size();i++) {
					if (mData.get(i).isChecked()) {
						tempData.add(mData.get(i));
					}
				}
				if (tempData.size() > 0) {
					StringBuilder sb = new StringBuilder();
					for (int i=0;i<tempData.size();i++) {
						if (i<tempData.size()-1) {
							sb.append(tempData.get(i).getScId()+",");
						}else{
							sb.append(tempData.get(i).getScId());
						}
					}
					deleteFavorShop(sb.toString());
				}
				
			}
		});
		itemEditBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				buttonView.setChecked(isChecked);
				LogUtils.i(isChecked+"");			
				setItemEditable(isChecked);
			}
		});
	}
	
	private void initParams(){
		js = new JsonService(this);	
		mData = new ArrayList<Store>();
		tempData = new ArrayList<Store>();
		params = new HashMap<String, Object>();
		loginUser = new UserInfoDao(this).getCurrentLoginUser();
		String location = SharePrefereceHelper.getInstance(this).getLatLng();
		// The stored location is split on commas, e.g. "41.1,122.0" gives latitude "41.1" and
		// longtitude "122.0"; with fewer than two parts, both keys are left out.
		String[] latlng = location.split(",");
		if (latlng != null && latlng.length>1) {
			params.put("latitude", latlng[0]);
			params.put("longtitude", latlng[1]);
		}
		// With no logged-in user, userId is left out of both maps.
		if (loginUser!=null) {
			params.put("userId", loginUser.getUserId());
		}
		params.put("currentPage", ++currentPage);
		params.put("pageSize", 6);
		
		//删除参数
		delParams = new HashMap<String, Object>();
		if (loginUser!=null) {
			delParams.put("userId", loginUser.getUserId());
		}
		// The delete type is sent as the string "2".
		delParams.put("type", "2");
		
	}
	/**
	 * 描述：获取收藏商铺列表数据
	 */
	private void getShopData(){
		// The page number is re-copied from the field on each fetch, so onFooterLoad only bumps
		// the field and a failure rollback takes effect on the next request.
		params.put("currentPage", currentPage);
		js.request(RequestFactory.MYSCSH, params, Map.class, new JsonService.OnResponseListener() {
			
			@Override
			public void onResponseSuccess(Object result) {
				Map<String, Object> mapResult=(Map<String, Object>)result;
				List<Map<String, Object>> mapShops = (List<Map<String, Object>>) mapResult.get("shopList");
				// Rows are built in a separate list and then appended in one addAll.
				List<Store> temp = new ArrayList<Store>();
				if (mapShops!=null&&mapShops.size()>0) {
					for (int i = 0; i <mapShops.size(); i++) {
						Store store = new Store();
						store.setId(""+mapShops.get(i).get("shopId"));
						store.setAddress(""+mapShops.get(i).get("shopAddress"));
						store.setBrief(""+mapShops.get(i).get("shopDescripe"));
						store.setDistance(""+mapShops.get(i).get("distance"));
						store.setImgUrl(""+mapShops.get(i).get("shopImageUrl"));
						store.setStoreName(""+mapShops.get(i).get("shopName"));
						// The favorite record's "id" becomes scId, the value sent when deleting;
						// shopId is kept separately for opening the store.
						store.setScId(""+mapShops.get(i).get("id"));
						// New rows take the current edit mode, so rows loaded while editing match
						// the rows already shown.
						store.setEditable(isEditable);
						temp.add(store);
					}
					mData.addAll(temp);
					// A short page means it is the last one, e.g. 4 shops ends paging. A full page
					// of 6 leaves load-more on, and if the next page is empty the "no more" toast
					// appears.
					if (mapShops.size()<6) {
						mPullToRefreshView.setLoadMoreEnable(false);
						mPullToRefreshView.getFooterView().hide(); 
					}
					refShopAdapter();
				}else{
					if (mData.size()>0) {
						showToast(getString(R.string.favor_no_more));
					} else {
						showToast(getString(R.string.favor_no_one));
					}
					mPullToRefreshView.setLoadMoreEnable(false);
					mPullToRefreshView.getFooterView().hide(); 
				}
				// Ends the footer's loading state after both branches.
				mPullToRefreshView.onFooterLoadFinish();
				
			}
			
			@Override
			public void onResponseFailure(HttpException arg0, String arg1) {
				// Rolls the counter back so that the next footer load retries the same page; no
				// message is shown.
				currentPage--;
				mPullToRefreshView.onFooterLoadFinish();
			}
		});
	}
	
	/**
	 * 描述：删除收藏商铺
	 */
	private void deleteFavorShop(String id){
		// id is the comma-joined list of the selected rows' scId values, e.g. "12,15".
		delParams.put("id", id);
		js.request(RequestFactory.SCSC, delParams, Map.class, new JsonService.OnResponseListener() {
			
			@Override
			public void onResponseSuccess(Object result) {
				Map<String, Object> levelMap = (Map<String, Object>)result;
				Object statusObj = levelMap.get("status");
				// Here status "1" marks success; any other value, including a missing status,
				// shows the failure toast and keeps the rows.
				if (("" + statusObj).equals("1")) {
					mData.removeAll(tempData);
					refShopAdapter();
					tempData.clear();
				}else{
					showToast(getString(R.string.favor_delete_fail));
				}
			}
			
			@Override
			public void onResponseFailure(HttpException arg0, String arg1) {
				showToast(getString(R.string.favor_delete_fail));
			}
		});
	}
	
	
	/**
	 * 描述：设置条目编辑模式
	 * @param editable
	 */
	public void setItemEditable(boolean editable){
		// The flag is stored so that rows fetched later start in the same mode; Delete is shown
		// only while editing, and every loaded row gets the flag before the list refreshes.
		isEditable = editable ;
		if(isEditable){
			btnDelete.setVisibility(View.VISIBLE);
		}else{
			btnDelete.setVisibility(View.GONE);
		}
		if(mData != null && mData.size() > 0){
			for(int i = 0 ;i < mData.size() ; i++){
				mData.get(i).setEditable(editable);
			}
			refShopAdapter();
		}
	}
	
	/**
	 * 描述：刷新商铺列表
	 */
	public void refShopAdapter(){
		// The first call creates the adapter and the row click handler; later calls only refresh
		// the list.
		if(mAdapter == null){
			mAdapter = new MyFavorshopAdapter(this , mData);
			mLvShops.setAdapter(mAdapter);
			mLvShops.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					clickIndex = position ;
					Intent mIntent=new Intent(MyFavorshopActivity.this,StoreInfoActivity.class);
					// The store detail is started for a result so that a removal there can be
					// mirrored here.
					mIntent.putExtra("storeId", mData.get(position).getId());
					startActivityForResult(mIntent, REQUEST_DETAIL);
				}
				
			});
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from the store detail removes the row recorded in clickIndex.
		if(requestCode == REQUEST_DETAIL && resultCode == 1){
			mData.remove(clickIndex);
			mAdapter.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.act_back)
	public void btnActBackClick(View view){
		finish();
	}
	
	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// Only the field is advanced; getShopData copies it into params.
		currentPage++;
		getShopData();
	}
	
	
	
}
