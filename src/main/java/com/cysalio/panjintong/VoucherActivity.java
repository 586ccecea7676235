/*
 * Shows a paged list of vouchers near a location, filtered by three drop-down tabs: category,
 * region or distance, and sort order. onCreate reads the titleName and couponType extras, builds
 * the distance choices and the tab popups, and sends the category and region requests. It then
 * sets up the shared query map vouParams and, depending on the value extra, loads the first page
 * from stored coordinates or after a fresh location fix. Each tab selection rewrites keys in
 * vouParams, resets currentPage to 1 and reloads with clearing, while footer loads raise
 * currentPage and append. Results go into the vouchers list that the adapter shares, and a
 * broadcast with action finish closes the screen.
 */
package com.cysalio.panjintong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.MyFavorcherAdapter;
import com.lorvitro.adapter.VoucherCategoryAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Category;
import com.lorvitro.entity.VouType;
import com.lorvitro.entity.Voucher;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.Constant;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lorvitro.view.CategoryPopuView;
import com.lorvitro.view.ExpandTabView;
import com.lorvitro.view.IntelsortPopuView;
import com.lorvitro.view.MyDialog;
import com.lorvitro.view.MyProgressDialog;
import com.lorvitro.view.MyWhereDialog;
import com.baidu.location.BDLocation;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layout comes from the ContentView annotation and is bound by ViewUtils.inject in onCreate;
 * the activity also takes footer-load callbacks from the pull-to-refresh view for paging.
 */
@ContentView(R.layout.voucher_main)
public class VoucherActivity extends AbActivity implements AbPullToRefreshView.OnFooterLoadListener{
	@ViewInject(R.id.top_title_tv)
	private TextView actTitle;
	@ViewInject(R.id.mExpandtabview)
	private ExpandTabView mExpandTabView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	@ViewInject(R.id.lv_category)
	private ListView mLvCat;
	/**
	 * Bound to the same view id as ivBack below, so both fields point at one back button;
	 * initNavbarView makes its click call finish.
	 */
	@ViewInject(R.id.ll_login_return_id)
	private LinearLayout llBack;
	private MyWhereDialog mWhereDialog;
	private PlaceType mPlaceType;
	private UserInfoDao mUserInfoDao;
	private UserInfo loginUser;
	/**
	 * Coordinates as strings, filled from the stored "lat,lng" pair or from a location callback;
	 * reqVoucherType sends them only when a distance is chosen.
	 */
	private String mLatitude;
	private String mLongitude;
	/**
	 * Request codes for SetAddressActivity; onActivityResult uses them to choose whether the home
	 * or the company coordinates feed the next query.
	 */
	public final static int HOME_SET_REQUEST = 0;
	public final static int COMPANY_SET_REQUEST = 1;
	/**
	 * Values of the value extra: 3 waits for a new location fix, 4 uses the stored coordinates,
	 * and any other value loads no list on start.
	 */
	public final static int FROM_NEARBY = 3;
	public final static int FROM_VOUCHER = 4;
	private String mHomeLoct;
	private String mCompLoct;
	private MyProgressDialog progress_dialog;
	private JsonService js;
	/**
	 * Taken from MainActivity.instance in onCreate; initData and getNowLatLng call the location
	 * client through it.
	 */
	private MainActivity main;
	/**
	 * Popup views in tab order (category, region, sort); getPositon maps a popup back to its tab
	 * index.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private CategoryPopuView catItemView;
	private CategoryPopuView locItemView;
	private IntelsortPopuView sortItemView;
	/**
	 * Fixed first group of the region tab, built by intDistanceCategries and put at index 0 of
	 * region_cates on every region response.
	 */
	private Category<VouType> distance_cates;
	private List<Category<VouType>> type_cates;
	private List<Category<VouType>> region_cates;
	private VoucherCategoryAdapter<Voucher> categoryAdapter;
	private MyFavorcherAdapter voucherAdapter;
	/**
	 * Only read in the empty-result toast check; nothing shown adds to it, so that check turns on
	 * vouchers alone.
	 */
	private List<Category<Voucher>> categorys;
	private List<Voucher> vouchers;
	/**
	 * Query for the voucher list, kept across requests: tab listeners overwrite category,
	 * business, distance and type, requestVoucherData adds currentPage and couponType, and the
	 * location code sets latitude and longtitude.
	 */
	private Map<String,Object> vouParams;
	/**
	 * One-based page sent with each list request; reset to 1 by initParams and every tab
	 * selection, raised by onFooterLoad and lowered again if that append fails.
	 */
	private int currentPage=0;
	private int mNeedLoc;
	@ViewInject(R.id.ll_login_return_id)
	private LinearLayout ivBack;
	/**
	 * 0 means the response groups coupons inside couponList arrays; any other value is parsed from
	 * the sort tab id and means a flat coupon list.
	 */
	private int sortType;
	/**
	 * From the couponType extra; when non-zero it is sent as a string couponType in all three
	 * requests, and 11 changes how the price and count text are filled.
	 */
	private int couponType1 = 0;
	
	private String flag = "";
	/**传给详情页的标题标识*/
	private int titleFlagTo = 0;
	/**
	 * From the titleName extra: 1 and 2 pick a fixed title and set titleFlagTo, anything else
	 * shows the default title and lets item taps pick the detail title from the price.
	 */
	private int titleFlag = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Injection must come before any use of the view fields; the receiver registered next is
        // removed again in onDestroy.
        ViewUtils.inject(this);
        registeBroadcast();
        titleFlag =  getIntent().getIntExtra("titleName", 0);
        couponType1 = getIntent().getIntExtra("couponType", 0);
        Log.i("aaaaa", "===========couponType===========" + couponType1);
		if(titleFlag == 1){
			actTitle.setText("市民卡优惠");
			titleFlagTo = 1;
		}else if(titleFlag == 2){
			actTitle.setText("通用会员卡");
			titleFlagTo = 2;
		}else{
			actTitle.setText("附近");
		}

		js = new JsonService(this);
		main = MainActivity.instance;
		mPlaceType = PlaceType.location;
		initMethod();
	}

	/**
	 * The distance group is built first because each region response copies it into region_cates,
	 * and initParams runs before initData because initData writes coordinates into vouParams.
	 */
	private void initMethod() {
		intDistanceCategries();

		initTabView();
		initParams();
		initData();
	}

	private void initParams() {
		this.progress_dialog = new MyProgressDialog(this);
		this.mUserInfoDao = new UserInfoDao(this);
		this.categorys = new ArrayList<Category<Voucher>>();
		this.vouchers = new ArrayList<Voucher>();
		this.type_cates = new ArrayList<Category<VouType>>();
		this.region_cates = new ArrayList<Category<VouType>>();
		vouParams = new HashMap<String, Object>();
		// Defaults: page size 20, category 0, business "0", sort type 0, empty distance, and page
		// 1 below.
		vouParams.put("pageSize", 20);
		vouParams.put("category", 0);
		vouParams.put("business", "0");
		vouParams.put("type", 0);
		vouParams.put("distance", "");
		sortType = 0;
		currentPage = 1;
	}

	private void initData() {
		// The stored value is expected as "lat,lng"; without a comma the split yields one element
		// and the coordinates stay unset.
		String latLng = SharePrefereceHelper.getInstance(this).getLatLng();
		String[] latLngs = latLng.split(",");
		if (latLngs != null && latLngs.length > 1) {
			mLatitude = latLngs[0];
			mLongitude = latLngs[1];
			vouParams.put("latitude", mLatitude);
			vouParams.put("longtitude", mLongitude);
		}
		// "value" defaults to 4 (FROM_VOUCHER): the list is requested with the stored coordinates.
		// For 3 (FROM_NEARBY, the tab inside MainActivity) the back button is hidden and the list
		// is requested once the current location has come in.
		mNeedLoc = getIntent().getIntExtra("value", 4);
		if (mNeedLoc == 3) {
			initNavbarView();
			ivBack.setVisibility(View.GONE);
			// The listener is installed before the location request so the fix that arrives
			// triggers the first list load.
			getNowLatLng();
			main.reqLoction();
		} else if (mNeedLoc == 4) {
			initNavbarView();
			requestVoucherData(true);
		}
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
		// Only result code 3 is handled; the logged-in user is read again so the home and company
		// coordinates reflect what is stored now.
		if (resultcode == 3) {
			getMyAddress();
			if (requestcode == HOME_SET_REQUEST) {
				setParamsToReq(mHomeLoct);
			} else if (requestcode == COMPANY_SET_REQUEST) {
				setParamsToReq(mCompLoct);
			}
		}
	}

	private void initNavbarView() {
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullRefreshView.setOnFooterLoadListener(VoucherActivity.this);
		// Pull-down refresh is off and only footer paging is used; the footer stays hidden until a
		// page of at least 6 items turns load-more on.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.getFooterView().hide();
	}

	private void toLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * With no logged-in user, mHomeLoct and mCompLoct keep their earlier value, which is null
	 * until a user was found.
	 */
	private void getMyAddress() {
		loginUser = mUserInfoDao.getCurrentLoginUser();
		if (loginUser != null) {
			mHomeLoct = loginUser.getHomeLatlng();
			mCompLoct = loginUser.getCompanyLatlng();
		}
	}

	/**
	 * Ignores null or comma-less input; for "41.1,122.0" it sets latitude "41.1" and longtitude
	 * "122.0" and reloads with clearing, keeping currentPage as it is.
	 */
	private void setParamsToReq(String latLng) {
		if (latLng == null || latLng.indexOf(",") == -1)
			return;
		String []locs = latLng.split(",");
		if (locs.length > 1) {
			vouParams.put("latitude", locs[0]);
			vouParams.put("longtitude", locs[1]);
			requestVoucherData(true);
		}
	}

	private void showSetAddressDialog(final PlaceType placeType) {
		final MyDialog dialog = new MyDialog(this);
		if (placeType == PlaceType.home) {
			dialog.setDiaMessage(getString(R.string.nearby_noset_home));
		} else if (placeType == PlaceType.company) {
			dialog.setDiaMessage(getString(R.string.nearby_noset_company));
		}
		dialog.setNegText(getString(R.string.nearby_immedi_set));
		dialog.setPosText(getString(R.string.nearby_wait_while));

		dialog.getDiaNeg().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VoucherActivity.this, SetAddressActivity.class);
				
				if (placeType == PlaceType.home) {
					intent.putExtra("where", 0);
					startActivityForResult(intent, HOME_SET_REQUEST);
				} else if (placeType == PlaceType.company) {
					intent.putExtra("where", 1);
					startActivityForResult(intent, COMPANY_SET_REQUEST);
				}
				dialog.dismiss();
			}
		});
		dialog.getDiaPos().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * On a fix it closes the location client through main, hides the progress dialog, saves the
	 * coordinates as "lat,lng" for later launches, and reloads the list with clearing.
	 */
	private void getNowLatLng() {
		main.myapp.setLocationListener(new MyApplication.OnLocationChangedListener() {
			@Override
			public void locationChanged(BDLocation location) {
				LogUtils.i("location=" + location.getAddrStr());
				main.closeLoclient();
				progress_dialog.dismiss();
				mLatitude = location.getLatitude() + "";
				mLongitude= location.getLongitude() + "";
				SharePrefereceHelper.getInstance(VoucherActivity.this).setLatLng(mLatitude+","+mLongitude);
				vouParams.put("latitude", mLatitude);
				vouParams.put("longtitude", mLongitude);
				requestVoucherData(true);
			}
		});
	}

	/**
	 * Tab titles and popups are added in the same order, so text i labels popup i in the expand
	 * tab view.
	 */
	private void initTabView() {
		String cate = getString(R.string.expand_all_type);
		String location = getString(R.string.expand_all_region);
		String sort = getString(R.string.expand_smart_sort);

		catItemView = new CategoryPopuView(this);
		locItemView = new CategoryPopuView(this);
		sortItemView = new IntelsortPopuView(this);
		sortItemView.addConditionData(Constant.getConditionSort());
		
		// init view

		mViewArray.add(catItemView);
		mViewArray.add(locItemView);
		mViewArray.add(sortItemView);

		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add(cate);
		mTextArray.add(location);
		mTextArray.add(sort);
		mExpandTabView.setValue(mTextArray, mViewArray);

		initPopviewListener();
		
		//分类请求数据
		reqVoucherType("0",null);
		// Thread.sleep blocks the calling thread for 100 ms between the category request with id
		// "0" and the region request with id "0".
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		//商圈请求数据
		reqRegionType("0");

	}
	
	/**
	 * 请求分类
	 */
	private void reqVoucherType(String regId,String distance){
		// A non-null distance adds it with the current coordinates; id is the region or business
		// id ("0" for all) and type is always 1. Success replaces type_cates and refreshes the
		// category popup, and failure leaves the popup unchanged.
		Map<String,Object> param = new HashMap<String, Object>();
		if(distance != null){
			param.put("distance", distance);
			param.put("longtitude", mLongitude);
			param.put("latitude", mLatitude);
		}
		param.put("id", regId);
		param.put("type", 1);
		if(couponType1 != 0){
			param.put("couponType", couponType1 + "");
		}
		js.request(RequestFactory.SPFL, param, Map.class, new JsonService.OnResponseListener(){

			@Override
			public void onResponseSuccess(Object data) {
				Map<String,Object> map = (Map<String, Object>) data;
				type_cates.clear();
				type_cates.addAll(mapToCategory(map));
				catItemView.refItemData(type_cates);
			}

			@Override
			public void onResponseFailure(HttpException e, String msg) {
			}
			
		});
	}
	
	/**
	 * Distance choices shown as the first region group: a header with id "100" and items of 500,
	 * 1000, 2000 and 5000 metres, plus one with an empty id for no limit.
	 */
	private void intDistanceCategries(){
		VouType allVoucher = new VouType("附近", "100");
		this.distance_cates = new Category<VouType>(allVoucher);
		List<VouType> vts = new ArrayList<VouType>();
		VouType vt0 = new VouType("500米", "500");
		VouType vt1 = new VouType("1000米", "1000");
		VouType vt2 = new VouType("2000米", "2000");
		VouType vt3 = new VouType("5000米", "5000");
		VouType vt4 = new VouType("不限距离", "");
		vts.add(vt0);
		vts.add(vt1);
		vts.add(vt2);
		vts.add(vt3);
		vts.add(vt4);
		this.distance_cates.setItemLists(vts);
	}
	
	/**
	 * 请求行政区域
	 */
	private void reqRegionType(String typeId){
		// typeId is the selected category id, so the region popup is rebuilt per category, with
		// distance_cates first and the server groups after it.
		Map<String,Object> param = new HashMap<String, Object>();
		param.put("id", typeId);
		if(couponType1 != 0){
			param.put("couponType", couponType1 + "");
		}
		js.request(RequestFactory.SQFL, param, Map.class, new JsonService.OnResponseListener() {
			@Override
			public void onResponseSuccess(Object data) {
				Map<String,Object> map = (Map<String, Object>) data;
				region_cates.clear();
				region_cates.add(distance_cates);
				region_cates.addAll(mapToCategory(map));
				locItemView.refItemData(region_cates);
				
			}
			
			@Override
			public void onResponseFailure(HttpException e, String msg) {
			}
		});
	}

	/**
	 * Reads context.typeDate as a list of groups, each with typeName, id, typeCount, icon_url and
	 * an optional typeList of children with the same keys. Values become text through +"", so a
	 * missing key gives the string "null". A group without children is marked bachelor. An absent
	 * typeDate gives an empty list, while an absent context map throws a NullPointerException.
	 */
	private List<Category<VouType>> mapToCategory(Map<String, Object> map){
		List<Category<VouType>> categories = new ArrayList<Category<VouType>>();
		
		Map<String,Object> typeMap = (Map<String, Object>) map.get("context");
		List<Map<String,Object>> dataMaps = (List<Map<String, Object>>) typeMap.get("typeDate");
		if(dataMaps != null){
			for(int i=0;i<dataMaps.size();i++){
				Map<String,Object> catMap = dataMaps.get(i);
				VouType all = new VouType();
				all.setTypeName( catMap.get("typeName")+"");
				all.setId(catMap.get("id")+"");
				all.setAmount(catMap.get("typeCount")+"");
				if((catMap.get("icon_url")+"")!= null){
					all.setImgPath(catMap.get("icon_url")+"");
				}
				Category<VouType> category = new Category<VouType>(all);
				List<Map<String,Object>> typeMaps = (List<Map<String, Object>>) catMap.get("typeList");
				if(typeMaps != null && typeMaps.size()>0){
					List<VouType> types = new ArrayList<VouType>();
					for(int j=0;j<typeMaps.size();j++){
						VouType vouType = new VouType();
						vouType.setTypeName(typeMaps.get(j).get("typeName")+"");
						vouType.setId(typeMaps.get(j).get("id")+"");
						vouType.setAmount(typeMaps.get(j).get("typeCount")+"");
						if(typeMaps.get(j).get("icon_url")+"" != null){
							vouType.setImgPath(typeMaps.get(j).get("icon_url")+"");
						}
						types.add(vouType);
					}
					category.setItemLists(types);
				}else{
					all.setBachelor(true);
				}
				categories.add(category);
			}
			return categories;
		}else{
			return categories;
		}
		
	}
	
	/**
	 * Each listener updates vouParams, resets paging to page 1, retitles its tab through onRefresh
	 * and reloads the first page with clearing.
	 */
	private void initPopviewListener() {
		// 分类
		catItemView.setOnSelectListener(new CategoryPopuView.OnSelectListener() {

			@Override
			public void onTypeSelect(VouType vouType) {
				flag = "catItemView.setOnSelectListener";
				currentPage=1;
				vouParams.put("category", vouType.getId());
				VoucherActivity.this.onRefresh(catItemView, vouType.getTypeName());
				
				// Picking a category also reloads the region popup for that category.
				reqRegionType(vouType.getId());
				requestVoucherData(true);
			}

			@Override
			public void onHidePressed() {
				mExpandTabView.onPressBack();
			}
		});
		// 位置
		locItemView.setOnSelectListener(new CategoryPopuView.OnSelectListener() {
			@Override
			public void onTypeSelect(VouType vouType) {
				flag = "locItemView.setOnSelectListener";
				currentPage = 1;
				VoucherActivity.this.onRefresh(locItemView, vouType.getTypeName());
				// Entries built by mapToCategory always carry an amount string, so they filter by
				// business id and clear distance, then reload categories for that area. Otherwise
				// the id is read as a distance: categories reload for that radius, business is "0"
				// for the empty no-limit id and empty for a set radius, e.g. 1000 metres sends
				// distance "1000" and business "".
				if(vouType.getAmount() != null){
					vouParams.put("business", vouType.getId());
					vouParams.put("distance", "");
					reqVoucherType(vouType.getId(),null);
				}else{
					reqVoucherType("0", vouType.getId());
					vouParams.put("distance", vouType.getId());
					if(TextUtils.isEmpty(vouType.getId())){
						vouParams.put("business", "0");
					}else{
						vouParams.put("business", "");
					}
				}
				requestVoucherData(true);
			}

			@Override
			public void onHidePressed() {
				mExpandTabView.onPressBack();
			}
		});
		// 智能排序
		sortItemView.setOnSelectListener(new IntelsortPopuView.OnSelectListener() {
			@Override
			public void onConditSelect(String id, String showText) {
				Log.i("aaaaa", "====================sortItemView==========");
				flag = "sortItemView.setOnSelectListener";
				// The id must be a decimal integer string or parseInt throws; the same id is also
				// sent as type.
				sortType = Integer.parseInt(id);
				currentPage = 1;
				vouParams.put("type", id);
				VoucherActivity.this.onRefresh(sortItemView, showText);
				requestVoucherData(true);
			}

			@Override
			public void onHidePressed() {
				mExpandTabView.onPressBack();
			}
		});
	}

	/**
	 * isClear true replaces the list, false appends the next page. The coupons key holds groups
	 * with couponList when sortType is 0 and flat coupon maps otherwise; each entry becomes a
	 * Voucher with prices, count text, distance, sale type and shop URL.
	 */
	private void requestVoucherData(final boolean isClear) {
		Log.e("aaaaa", couponType1 + "======================couponType==============" + currentPage);
		if(couponType1 != 0){
			vouParams.put("couponType", couponType1 + "");
		}
		vouParams.put("currentPage", currentPage);
		js.request(RequestFactory.FJYHQ, vouParams, Map.class, new JsonService.OnResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponseSuccess(Object data) {
				Map<String, Object> vouMap = (Map<String, Object>) data;
				List<Voucher> voucherTemp = new ArrayList<Voucher>();
				List<Map<String,Object>> couMaps = (List<Map<String, Object>>) vouMap.get("coupons");
				if(couMaps != null && couMaps.size()>0){
					if(sortType == 0 ){
						Log.i("aaaaa", "==============================智能排序=================================");
						for(int i=0;i<couMaps.size();i++){
							List<Map<String, Object>> cous = (List<Map<String, Object>>) couMaps.get(i).get("couponList");
							for(int j=0;j<cous.size();j++){
								Voucher voucher = new Voucher();
								voucher.setId(cous.get(j).get("couponId")+"");
								voucher.setName(cous.get(j).get("couponName")+"");
								voucher.setIconUrl(cous.get(j).get("couponImageUrl")+"");
								// For couponType 11 both prices are "0" and the count text
								// differs, so when titleFlag is 0 a tap later opens the detail
								// screen with titleFlag 2.
								if(couponType1 == 11){
									voucher.setOrderCount(cous.get(j).get("buyedCount") + "人领取");
									voucher.setCurPrice("0");
									voucher.setOrgPrice("0");
								}else{
									voucher.setCurPrice(cous.get(j).get("couponcrPrice")+"");
									voucher.setOrgPrice(cous.get(j).get("couponorPrice")+"");
									voucher.setOrderCount(cous.get(j).get("buyedCount") + "人已购买");
								}
								voucher.setDistance(cous.get(j).get("distance")+"");
								voucher.setSaleType(cous.get(j).get("couponType")+"");
								voucher.setCouponShopUrl(cous.get(j).get("eshopUrl")+"");
								voucherTemp.add(voucher);
							}
						}
						
						if(isClear){
							vouchers.clear();
						}
						vouchers.addAll(voucherTemp);
						refVoucherAdapter(isClear);
					}else{
						Log.i("aaaa", "==============================非智能排序=================================" + sortType);
						for(int i=0;i<couMaps.size();i++){
							Voucher voucher = new Voucher();
							voucher.setId(couMaps.get(i).get("couponId")+"");
							voucher.setName(couMaps.get(i).get("couponName")+"");
							voucher.setIconUrl(couMaps.get(i).get("couponImageUrl")+"");
							if(couponType1 == 11){
								voucher.setOrderCount(couMaps.get(i).get("buyedCount") + "人领取");
								voucher.setCurPrice("0");
								voucher.setOrgPrice("0");
							}else{
								voucher.setCurPrice(couMaps.get(i).get("couponcrPrice")+"");
								voucher.setOrgPrice(couMaps.get(i).get("couponorPrice")+"");
								voucher.setOrderCount(couMaps.get(i).get("buyedCount") + "人已购买");
							}
							voucher.setDistance(couMaps.get(i).get("distance")+"");
							// Only the flat form copies shopId into the voucher.
							voucher.setStoreId(couMaps.get(i).get("shopId")+"");
							voucher.setSaleType(couMaps.get(i).get("couponType")+"");
							voucher.setCouponShopUrl(couMaps.get(i).get("eshopUrl")+"");
							voucherTemp.add(voucher);
						}
						
						if(isClear){
							vouchers.clear();
						}
						vouchers.addAll(voucherTemp);
						refVoucherAdapter(isClear);
					}
				}else{
					// An empty page clears the list only on page 1; on later pages the earlier
					// items stay and the adapter is reattached.
					if(currentPage <2){
						vouchers.clear();
					}
					refVoucherAdapter(true);
				}
				// Fewer than 6 new items ends paging: load-more is disabled and the footer hidden,
				// e.g. a page of 20 keeps it on and a page of 4 turns it off. A toast appears only
				// when nothing came back, with a different text when the whole list is empty.
				if(voucherTemp.size() < 6){
					if(voucherTemp.size() == 0){
						if(categorys.size() <= 0 && vouchers.size() <=0){
							showToast("无优惠券数据");
						}else{
							showToast("无更多优惠券数据");
						}
					}
					mPullRefreshView.setLoadMoreEnable(false);
					mPullRefreshView.getFooterView().hide();
				}else{
					mPullRefreshView.setLoadMoreEnable(true);
				}
				mPullRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onResponseFailure(HttpException e, String msg) {
				// A failed append rolls currentPage back so the next footer load asks for the same
				// page; a failed clearing load keeps the page as it is.
				if(!isClear){
					currentPage--;
				}
				mPullRefreshView.onFooterLoadFinish();
				showToast(R.string.login_failed);
			}

		});
	}

	/**
	 * The adapter is built once around the vouchers list itself, so later changes to that list
	 * show after notifyDataSetChanged; isInit also reattaches it, which resets the ListView
	 * scroll.
	 */
	private void refVoucherAdapter(boolean isInit) {
		Log.i("aaaa", "=========ater=========vouchers===================" + vouchers);
		if (voucherAdapter == null) {
			voucherAdapter = new MyFavorcherAdapter(this, vouchers,R.layout.lv_voucher_item);
			mLvCat.setDividerHeight(1);
			mLvCat.setAdapter(voucherAdapter);
		}else{
			if(isInit){
				mLvCat.setDividerHeight(1);
				mLvCat.setAdapter(voucherAdapter);
			}
			voucherAdapter.notifyDataSetChanged();
		}
		
		// The click listener is replaced on every refresh and reads vouchers at tap time, so
		// positions match the current list.
		mLvCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Sale type "2" opens PanjinShopActivity with the coupon's eshopUrl; every other
				// type opens VoucherDetailActivity with the voucher passed as a Parcelable.
				if(vouchers.get(position).getSaleType().equals("2")){
					String meiTuanShopUrl = vouchers.get(position).getCouponShopUrl();
					Log.i("aaaaa", meiTuanShopUrl + "============meiTuanShopUrl============");
					Intent intent = new Intent(VoucherActivity.this, PanjinShopActivity.class);
					intent.putExtra("urlPath", meiTuanShopUrl);
					startActivity(intent);
				}else{
				Intent intent = new Intent(VoucherActivity.this,
						VoucherDetailActivity.class);
				intent.putExtra("voucher", (Parcelable) vouchers.get(position));
				Log.i("aaaaa", "============vouchers.get(position)==============" + vouchers.get(position).getCurPrice().equals("0"));
				// With the default title, a current price of "0" or "￥0.0" sends titleFlag 2 and
				// any other price sends 1; with title 1 or 2 that value is passed through.
				if(titleFlag == 0){
					Log.i("aaaaa", "=======123==a======");
					if(vouchers.get(position).getCurPrice().equals("0") || vouchers.get(position).getCurPrice().equals("￥0.0")){
						intent.putExtra("titleFlag", 2);
						Log.i("aaaaa", "=======1234===a=====");
					}else{
						intent.putExtra("titleFlag", 1);
						Log.i("aaaaa", "=======12345====a====");
					}
				}else{
					intent.putExtra("titleFlag", titleFlagTo);
					Log.i("aaaaa", "=======12346====a====");
				}
				
				startActivity(intent);
				}
			}
		});
	}

	/** 当前点击的tab上显示的内容赋予tab **/
	private void onRefresh(View view, String showText) {
		// Closes the open popup first, then renames the tab only when the text differs; a view
		// missing from mViewArray gives -1 and is ignored.
		mExpandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !mExpandTabView.getTitle(position).equals(showText)) {
			mExpandTabView.setTitle(showText, position);
		}
	}

	/**
	 * Compares by reference, so only the popup instances stored in mViewArray match.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open tab popup; only when none was open does the activity finish.
		if (!mExpandTabView.onPressBack()) {
			finish();
		}
	}

	/**
	 * Coordinate source: onCreate sets location, and showSetAddressDialog picks its message and
	 * request code for home or company.
	 */
	public static enum PlaceType {
		home, company, location;
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView pullView) {
			// Asks for the next page and appends; the failure path of requestVoucherData rolls
			// currentPage back.
			currentPage = currentPage + 1;
			requestVoucherData(false);
	}
	
	/**
	 * Closes the activity when a finish broadcast carries paySuccess 5; other values are ignored.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int i = intent.getIntExtra("paySuccess", 0);
			if (i == 5){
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
		// Removes the receiver registered in onCreate so it does not outlive the activity.
		unregisterReceiver(myReceiver);
	}
	
}
