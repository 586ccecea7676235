/*
 * Shows the logged-in user's favorite goods in a list that loads more pages from the footer, and
 * lets the user mark rows in edit mode and delete them. onCreate injects the views, wires the
 * Delete and edit listeners, builds one shared query map (user id, page 1, page size 6), and then
 * fetches the first page. Each successful fetch appends Voucher rows to mData, and refAdapter
 * shows that same list. Deleting sends the checked rows' collection ids in one request and removes
 * those rows only when the server reports success. A detail screen that returns result code 1
 * removes the row that was tapped.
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
import com.lorvitro.adapter.MyFavorcherAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Voucher;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.sopaylife.mall.GoodDetailActivity;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏--商品
 *
 */
@ContentView(R.layout.activity_my_favorite_list)
public class MyFavorgoodActivity extends AbActivity implements AbPullToRefreshView.OnFooterLoadListener{

	@ViewInject(R.id.my_favorite_list_main)
	private ListView mGoodListView ;
	
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;
	
	@ViewInject(R.id.act_title)
	private TextView mTitleTextView;
	@ViewInject(R.id.delete_item_btn)
	private Button btnDelete;
	@ViewInject(R.id.edit_btn)
	private ToggleButton itemEditBtn;

	/**
	 * Backing list for the adapter: rows are appended by each page fetch and removed by deletion
	 * or by a detail result. The adapter gets this list once and later only hears
	 * notifyDataSetChanged, so every change must be made in place on this same list.
	 */
	private List<Voucher> mData ;
	/**
	 * Holds the rows that were checked when Delete was pressed; it is kept until the delete
	 * response so that exactly those rows are removed.
	 */
	private List<Voucher> tempData ;
	private MyFavorcherAdapter mAdapter ;
	private boolean isEditable ;
	/**
	 * Starts at 0 and is pre-incremented in initParams, so the first request asks for page 1.
	 */
	private int currentPage;
	private int pageSize = 6;
	private static final int REQUEST_DETAIL = 0;
	/**
	 * Position of the last tapped row, read by onActivityResult to remove that row.
	 */
	private int clickIndex;
	/**
	 * One query map reused for every page fetch; onFooterLoad overwrites only currentPage.
	 */
	private Map<String, Object> params;
	private UserInfo loginUser;
	private JsonService js;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initMethod();
	}
	
	private void initMethod(){
		// initView runs before initParams, which is fine because its listeners only touch mData
		// and tempData when fired, after initParams has created them.
		initView();
		initParams();
		getFavorGoods();
	}
	
	private void initParams(){
		js = new JsonService(this);
		loginUser = new UserInfoDao(this).getCurrentLoginUser();
		mData = new ArrayList<Voucher>();
		tempData = new ArrayList<Voucher>();
		params = new HashMap<String, Object>();
		// With no logged-in user the request is sent without userId.
		if (loginUser!=null) {
			params.put("userId", loginUser.getUserId());
		}
		params.put("type", 3);
		params.put("currentPage", ++currentPage);
		params.put("pageSize", pageSize);
	}
	
	private void initView(){
		mTitleTextView.setText(getString(R.string.favor_good));
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setOnFooterLoadListener(this);
		
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selection is rebuilt from the rows' checked flags on every press, so rows
				// left over from an earlier failed delete are not carried over.
				tempData.clear();
				for (int i=0;i<mData.size();i++) {
					if (mData.get(i).isChecked()) {
						tempData.add(mData.get(i));
					}
				}
				// If nothing is checked, no request is sent.
				if (tempData.size() > 0) {
					StringBuilder sb = new StringBuilder();
					// Joins the collection ids with commas and no trailing comma, e.g. ids 12, 15
					// and 20 give "12,15,20".
					for (int i=0;i<tempData.size();i++) {
						if (i<tempData.size()-1) {
							sb.append(tempData.get(i).getScId()+",");
						}else{
							sb.append(tempData.get(i).getScId());
						}
					}
					deleteFavorGood(sb.toString());
				}
			}
		});
		itemEditBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				buttonView.setChecked(isChecked);
				setItemEditable(isChecked);
			}
		});
	}
	
	private void getFavorGoods() {
		// The list fetch is a GET whose query string is built from the shared params map.
		String requestUrl = "http://203.0.113.10:8001//supay/myCollectionItem?"+RequestFactory.mapChangeUrlParam(params);
		js.httpRequestStr(requestUrl, Map.class, new JsonService.OnResponseListener() {
			
			@Override
			public void onResponseSuccess(Object result) {
				Map<String, Object> resultMap = (Map<String, Object>) result;
				List<Map<String, Object>> itemList = (List<Map<String, Object>>) resultMap.get("items");
				if (itemList!=null&&itemList.size()>0) {
					for (int i = 0;i<itemList.size(); i++) {
						Voucher temp = new Voucher();	
						// The ""+ concatenation turns a missing key into the text "null" instead
						// of a null field.
						temp.setId(""+itemList.get(i).get("itemId"));
						temp.setName(""+itemList.get(i).get("itemName"));
						temp.setOrgPrice(""+itemList.get(i).get("itemorPrice"));
						temp.setCurPrice(""+itemList.get(i).get("itemcrPrice"));
						temp.setIconUrl(""+itemList.get(i).get("itemImageUrl"));
						temp.setScId(""+itemList.get(i).get("collection_id"));
						// New rows take the current edit mode, so rows loaded while editing match
						// the rows already shown.
						temp.setEditable(isEditable);
						mData.add(temp);
					}
					refAdapter();
					
				}else{
					// An empty page means paging is over: the toast depends on whether any rows
					// were loaded before, and then load-more is switched off and the footer
					// hidden.
					if (mData.size()>0) {
						showToast(getString(R.string.favor_no_more));
					} else {
						showToast(getString(R.string.favor_no_one));
					}
					mPullToRefreshView.setLoadMoreEnable(false);
					mPullToRefreshView.getFooterView().hide(); 
				}
				// Runs after both branches so the footer always leaves its loading state.
				mPullToRefreshView.onFooterLoadFinish();
			}
			@Override
			public void onResponseFailure(HttpException arg0, String arg1) {
				// Rolls the counter back so the next footer load asks for the same page again,
				// e.g. a failed page 2 leaves 1, and the next onFooterLoad sends 2.
				currentPage--;
				showToast(R.string.login_failed);
				mPullToRefreshView.onFooterLoadFinish();
			}
		});
	}
	
	
	/**
	 * id is the comma-joined list of collection ids; this method uses its own local map, so the
	 * shared paging params are left untouched.
	 */
	private void deleteFavorGood(String id){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("collectionId", id);
		params.put("type", 2);
		String requestUrl = "http://203.0.113.10:8001//supay/myCollectionItem?"+RequestFactory.mapChangeUrlParam(params);
		js.httpRequestStr(requestUrl, Map.class, new JsonService.OnResponseListener() {
			
			@Override
			public void onResponseSuccess(Object result) {
				Map<String, Object> levelMap = (Map<String, Object>)result; 
				Object statusObj = levelMap.get("status");
				// The mall's myCollectionItem answers "0" for done (as GoodDetailActivity reads it).
				if (("" + statusObj).equals("0")) {
					// Drops exactly the rows captured in tempData when Delete was pressed.
					mData.removeAll(tempData);
					refAdapter();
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
	
	public void refAdapter(){
		// The first call creates the adapter and the row click handler; later calls only refresh
		// the list.
		if(mAdapter == null){
			mAdapter = new MyFavorcherAdapter(this, mData, R.layout.lv_voucher_item);
			mGoodListView.setAdapter(mAdapter);
			mGoodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					clickIndex = position ;
					Intent intent = new Intent(MyFavorgoodActivity.this, GoodDetailActivity.class);
					// The detail screen is started for a result so that a removal there can be
					// mirrored in this list.
					intent.putExtra("goodId", mData.get(position).getId());
					startActivityForResult(intent, REQUEST_DETAIL);
				}
				
			});
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows or hides the Delete button and copies the flag onto every loaded row. The flag is also
	 * stored in isEditable so that rows fetched later start in the same mode.
	 */
	public void setItemEditable(boolean editable){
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
			refAdapter();
		}
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from the detail screen removes the row recorded in clickIndex.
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
		// Advances the page counter and writes it into the shared params before fetching, so the
		// request carries the new page.
		params.put("currentPage", ++currentPage);
		getFavorGoods();
	}
}
