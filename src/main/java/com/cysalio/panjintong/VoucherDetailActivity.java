/*
 * Shows one voucher's detail screen. It reads the Voucher from the launching Intent and builds a
 * parameter map from the logged-in user, the voucher's store and id, and a latitude/longitude
 * pair. It then requests the detail map and fills prices, countdown, rating, pay methods, rules,
 * stores, related vouchers and comments from it. Favouriting toggles through an add request and a
 * delete request, both keyed on collectionId, which the detail and status responses keep current.
 * Buying needs a logged-in user and a bangFlag of "Y", set by a bank card query at creation and
 * again after a login returns. A Handler task refreshes the remaining time each minute until
 * finish removes it.
 */
package com.cysalio.panjintong;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.util.AbDateUtil;
import com.ab.view.listener.AbOnItemClickListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.adapter.ShopInfoAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.CommentInfo;
import com.lorvitro.entity.SharingInfo;
import com.lorvitro.entity.Store;
import com.lorvitro.entity.Voucher;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.JsonService.OnResponseListener;
import com.lorvitro.utils.PhotoManager;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.ShareManager;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lorvitro.utils.StringUtil;
import com.lorvitro.view.MyGridView;
import com.lorvitro.view.MyListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *代金券详细页面
 */
 @ContentView(R.layout.voucher_detail_mian)
public class VoucherDetailActivity extends AbActivity {
	 /**
	  * Only 1 and 2 pick a title text; the default 0 and any other value leave the layout's own
	  * title.
	  */
	 private int titleFlag=0;
	 //标题
	 @ViewInject(R.id.vdm_tv_title) private TextView tvTitle;
	 //支付按钮
	 @ViewInject(R.id.v_detail_order) private Button vBtnOrder;
	 /**
	  * Favourite toggle: background sc marks a favourited voucher, sc_normal one that is not.
	  */
	 @ViewInject(R.id.v_act_rating) private ImageView iv_hold;
	 @ViewInject(R.id.v_act_share) private ImageView iv_share;
	 /**
	  * Made visible in place of the scroll view, hold and share buttons when the voucher is
	  * expired or the detail map is empty.
	  */
	 @ViewInject(R.id.ic_noproduct) private ImageView ic_no_product;
	 //最终价格
	 @ViewInject(R.id.v_detail_cur_price) private TextView vDetailCurPrice;
	 //原价
	 @ViewInject(R.id.v_detail_org_price) private TextView vDetailOrgPrice;
	 //劵标题
	 @ViewInject(R.id.v_detail_voucher_title) private TextView vDetailVoucherTitle;
	 //劵描述
	 @ViewInject(R.id.v_detail_voucher_descp) private TextView vDetailShopDescp;
	 //购买人数
	 @ViewInject(R.id.v_detail_p_count) private TextView vDetailPCount;
	 //剩余时间
	 @ViewInject(R.id.v_detail_p_time) private TextView vDetailPtime;
	 //评分
	 @ViewInject(R.id.v_detail_rat_bar) private RatingBar vDetailRatBar;
	 /**
	  * Shows as text the same average that the rating bar above displays.
	  */
	 @ViewInject(R.id.v_detail_ratbar_tx) private TextView vDetailRatBar_tx;
	 //支持门店
	 @ViewInject(R.id.v_detail_shop_info) private MyListView vSupportShopLv;
	 //当前门店
	 @ViewInject(R.id.now_v_detail_shop_info) private MyListView nowSupportShopLv;
	 //本单详情
	 @ViewInject(R.id.v_detail_rule) private TextView vDetailRule;
	 /**
	  * Filled from couponDetail.detail.info.introduce and hidden when that value is missing or
	  * empty.
	  */
	 @ViewInject(R.id.v_detail_rule_info) private TextView vDetailRuleInfo;
	 /**
	  * Holds the bulleted options list and is hidden when options is null or empty.
	  */
	 @ViewInject(R.id.v_detail_rule_info_content) private TextView vDetailRuleInfoContent;
	 //预约信息
	 @ViewInject(R.id.v_order_info) private TextView vOrderInfo;
	 //有效期
	 @ViewInject(R.id.v_time_use) private TextView vTimeUse;
	 //使用规则
	 @ViewInject(R.id.v_use_rule) private TextView vUseRule;
	 //评价人数
	 @ViewInject(R.id.v_detail_comment_tx) private TextView vDetailCommentTx;
	 //查看更多评价
	 @ViewInject(R.id.btn_more_comment) private Button btnMoreComment;
	 //评价信息
	 @ViewInject(R.id.v_detail_comment_lv) private MyListView vClientCommentLv;
	 @ViewInject(R.id.v_detail_comment_rat_bar_tx) private TextView vCommentRatBarTx;
	 @ViewInject(R.id.v_detail_comment_rat_bar) private RatingBar vCommentRatBar;
	 //相关推荐
	 @ViewInject(R.id.lv_detail_r_recom) private MyListView vRecomLv;
	 //滑节点
	@ViewInject(R.id.mAbSlidingPlayView)
	private AbSlidingPlayView mAdverPlayView;
	//滑层容器
	@ViewInject(R.id.scroll_view)
    private ScrollView mianScV;
	//bitmap加载
	private BitmapUtils mBitmapUtils;
	//支付图标列表
	private MySimpleAdapter<Map<String, Object>> payAdapter;
	//支付平台
	@ViewInject(R.id.gv_pay) private MyGridView gvPay;
	//其它门店
	private ShopInfoAdapter mShopAdapter;
	/**
	 * Every entry of the response's shopInfo list, in response order.
	 */
	private List<Store> relStores;
	
	/**
	 * Adapter for the single "current" store, separate from the full store list.
	 */
	private ShopInfoAdapter nowShopAdapter;
	/**
	 * Holds only a copy of the first shopInfo entry.
	 */
	private List<Store> nowStores;
	//客户评价
	private MySimpleAdapter <CommentInfo> vCCAdpt;
	/**
	 * Backing list shared with vCCAdpt, so adding to it and notifying the adapter updates the list
	 * view.
	 */
	private List<CommentInfo> comments;
	//相关推荐
	private MySimpleAdapter<Voucher> vRelcherAdapter;
	/**
	 * Backing list shared with vRelcherAdapter; rows are built from the relatedGroupon entries.
	 */
	private List<Voucher> relVouchers;
	//网络请求
	private JsonService js;
	//分享
	private ShareManager mShareManager;
	//轮播图片路径
	private List<String> imageUrls;
	//参数
	private Map<String, Object> params;
	//原始数据；
	private Map<String, Object> mapDet;
	//定义支付徽标
	private int[] payIcons=new int[]{R.drawable.zhifubao_s,R.drawable.zhifubao_s,R.drawable.sufubi_s,
			R.drawable.jifen_s,R.drawable.huafei_s,R.drawable.yinlian_s};
	//定义代金券实体类
	private Voucher voucher;
	//判断参数
	private String collectionId;
	//判断跳转登录
	public final static int LOGIN_REQUEST=0;
	/**
	 * Request code for PictureScan; its result carries the picture position to show in the slider.
	 */
	public final static int IMAGE_REQUEST=3;
	//用户信息
	private UserInfo loginUser;
	/**
	 * True while the all-stores section is expanded; openAllShop flips it on each tap.
	 */
	private boolean choseRl=false;
	//全部门店
	@ViewInject(R.id.ll_show_all_shop_message) private LinearLayout llShowAllShop;
	@ViewInject(R.id.rl_open_all_shop) private RelativeLayout rlShowAllShop;
	/**
	 * Arrow next to the all-stores row; its drawable points up while expanded and down while
	 * collapsed.
	 */
	@ViewInject(R.id.imageview_right_left) private ImageView iv;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   // Fills the @ViewInject fields and binds the @OnClick methods, so it must run before
	   // anything below touches a view.
	   ViewUtils.inject(this);
	   // Registered here and unregistered in onDestroy, so the receiver lives for the whole
	   // activity.
	   registeBroadcast();
	   js=new JsonService(this);
	   // Without a logged-in user no bank query is sent and bangFlag stays "N", so a purchase tap
	   // goes to login first.
	   loginUser = new UserInfoDao(this).getCurrentLoginUser();
	   if(loginUser!=null){
			getBankDataLists(loginUser.getUserId());//邦卡的状态
		   }
	   initView();
	   Log.i("aaaaa", "============================"+vSupportShopLv);
	 }
	 /**初始化视图*/
	 private void initView() {
		// The voucher extra is required: every later step reads its id, store id and price.
		voucher=getIntent().getParcelableExtra("voucher");
		titleFlag=getIntent().getIntExtra("titleFlag", 0);
		if (titleFlag==1) {
		    tvTitle.setText("市民卡优惠详情");
		} else if (titleFlag==2) {
		    tvTitle.setText("通用会员卡详情");
		}
		Log.i("aaaaa", "===============voucher==============="+voucher.toString());;
		String btnTitle=getIntent().getStringExtra("btnTitle");
		Log.i("aaaaa", "---------buy--ling------"+voucher.getCurPrice());
		// Only these two exact strings count as free; for example "￥0.00" gets the buy label. The
		// detail response can later replace the label when the voucher is sold out or ended.
		if("0".equals(voucher.getCurPrice())||"￥0.0".equals(voucher.getCurPrice())){
			vBtnOrder.setText("免费领取");
		}else{
			vBtnOrder.setText("立即抢购");
		}
		// An expired voucher skips both initAttribute and the detail request, so mapDet stays null
		// and the hidden share and hold buttons are never used.
		boolean isExpired=getIntent().getBooleanExtra("expired", false);
		if (isExpired) {
			mianScV.setVisibility(View.GONE);
			iv_hold.setVisibility(View.GONE);
			iv_share.setVisibility(View.GONE);
			ic_no_product.setVisibility(View.VISIBLE);
		    } else {
		    	// initAttribute must run first because it builds params and the lists that the
		    	// detail response appends to.
		    	initAttribute();
		    	requestDetailData();
		    }
	 }
	 /**初始化相关属性*/
	@SuppressLint("InlinedApi")
	private void initAttribute() {
		 loginUser = new UserInfoDao(this).getCurrentLoginUser();
		 mBitmapUtils=BitmapHelp.getBitmapUtils(this);
		 mShareManager=new ShareManager(this);
		 relVouchers=new ArrayList<Voucher>();
		 relStores=new ArrayList<Store>();
		 nowStores=new ArrayList<Store>();
		 comments=new ArrayList<CommentInfo>();
		 imageUrls = new ArrayList<String>();
		 mapDet=new HashMap<String, Object>();
		 params = new HashMap<String, Object>();
		 // The userId key is always present, as an empty string for a guest, so the detail request
		 // has the same keys for every user.
		 if(loginUser!=null){
			 params.put("userId",loginUser.getUserId());
		 }else{
			 params.put("userId", "");
		 }
		 params.put("shopId",voucher.getStoreId());
		 params.put("couponId",voucher.getId());
	    // Picks the coordinate source: the user's home, the user's company, or the stored last
	    // location for any other value, including a missing extra.
	    VoucherActivity.PlaceType placeType=(VoucherActivity.PlaceType)getIntent().getSerializableExtra("placeType");
	    if(placeType==VoucherActivity.PlaceType.home){
	    	setParamsToReq(loginUser.getHomeLatlng());
	    }else if(placeType==VoucherActivity.PlaceType.company){
	    	setParamsToReq(loginUser.getCompanyLatlng());
	    }else{
	    	setParamsToReq(SharePrefereceHelper.getInstance(this).getLatLng());
	    }
	 }
	 /*根据来源查询信息*/
	private void setParamsToReq(String latLng) {
		// Expects "lat,lng". For example "41.1,122.0" puts latitude "41.1" and longtitude "122.0";
		// a string without a comma adds no coordinates.
		if(latLng!=null&&latLng.indexOf(",")!=-1){
			String[] locs=latLng.split(",");
			if(locs.length>1){
				params.put("latitude", locs[0]);
		        params.put("longtitude", locs[1]);
			}
		}
	}
	/**
	  * 收藏点击事件
	  * @param v 按钮对象
	  */
	 @OnClick(R.id.v_act_rating) public void btnVActRatingClick(View v){
		 // A collectionId that is non-null and not "0" means the voucher is already a favourite,
		 // so the tap removes it. Otherwise adding needs a login.
		 if (collectionId!=null&&!collectionId.equals("0")) {
		    deleteFavorVoucher(collectionId);
		    } else {
				 if(loginUser!=null){
				     requestHoldVoucher();
				    }else{//进入登录
				    	toNeedLogin();
				    }
		    }
	 }
	 /**查看更多客户评价*/
	 @OnClick(R.id.btn_more_comment) public void btnBtnCheckMoreClick(View v){
		 toCommentsList();
	 }
	 /**跳到评论列表*/
	private void toCommentsList() {
		 // storeId "0" is sent, so the comment list is asked for by voucher only.
		 Intent intent=new Intent(this,ClientCommentActivity.class);
		 intent.putExtra("voucherId", voucher.getId());
		 intent.putExtra("storeId", "0");
	     startActivity(intent);
	}
	/**相关推荐查看更多评论*/
	 @OnClick(R.id.btn_rel_r_comment) public void btnRelRatCommentClick(View v){
		 toCommentsList();
	 }
	 /**购买劵点击事件*/
	@SuppressLint("NewApi")
	@OnClick(R.id.v_detail_order) public void btnVDetailOrderClick(View v){
		if (loginUser!=null) {
			// bangFlag is "N" until the bank query returns a non-empty card list, so a tap before
			// that response arrives shows the bind-card dialog.
			if (bangFlag.equals("Y")) {
				Log.i("aaaaa", "-----===789==----");
				 // Copies the prices shown on screen, which come from the detail response, into
				 // the voucher so the order screen gets the server prices.
				 voucher.setCurPrice(vDetailCurPrice.getText().toString().trim());
				 voucher.setOrgPrice(vDetailOrgPrice.getText().toString().trim());
				Intent mIntent=new Intent(this,OrderSubmitActivity.class);
				mIntent.putExtra("voucher", voucher);
				mIntent.putExtra("userId", loginUser.getUserId());
				startActivity(mIntent);
			    }else{
			    	Log.i("aaaaa", "-----===101==----");
			    	//如果没有绑定银行 就跳转到绑定页面
			    	AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				// Not cancelable, so only the two buttons close the dialog.
				builder.setCancelable(false);
				builder.setMessage(getString(R.string.no_bang_card));
				 builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
					  dialog.dismiss();
					 }
					});
				  builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int which) {
					    // "是" opens the card-binding screen for the current user; "否" only
					    // dismisses the dialog.
					    Intent intent = new Intent(VoucherDetailActivity.this, PanjinAddBankCardTwo.class);
					    intent.putExtra("userId", loginUser.getUserId());
					    startActivity(intent);				  
					   }
					  });
				  builder.show();
			    }
		    } else {
		    	toNeedLogin();
		    }
		}
	/**返回原来的页面*/
	 @OnClick(R.id.btnBack) public void btnBackClick(View v){
	     Log.i("aaaaa", "===========asdfasdf===========");
		 finish();
	 }
	 /**劵分享点击事件*/ 
	 @OnClick(R.id.v_act_share) public void btnVActShareClick(View v){
		 // Before the detail response arrives mapDet is an empty map, so every shared field
		 // becomes the text "null".
		 if (mapDet!=null) {
	       mShareManager.showVoucherShare(getSharingConent(mapDet));
		    }
	 }
	 @OnClick(R.id.btn_more_shop) public void btnBtnMoreshopClick(View v){
		 // Only hides the button; the store list itself is not changed here.
		 btnMoreShop.setVisibility(View.GONE);
	 }
	 @ViewInject(R.id.btn_more_shop) private Button btnMoreShop;
	 /**查看更多评论*/
	 @OnClick(R.id.btn_to_l_comment_list) public void btnBtnMoreCommentClick(View v){
		 toCommentsList();
	 }
	/**页面跳转到登录页面*/
	 private void toNeedLogin() {
		 showToast(R.string.toast_pleaselogin);
		 Intent intent=new Intent(this,LoginActivity.class);
		 // The result comes back in onActivityResult under LOGIN_REQUEST, which refreshes the
		 // favourite status and bangFlag.
		 startActivityForResult(intent, LOGIN_REQUEST);
	}
	 /**点击收藏优惠券功能*/
	private void requestHoldVoucher() {
		Map<String, Object> param=new HashMap<String, Object>();
		 param.put("userId", loginUser.getUserId());
		param.put("couponId", voucher.getId());
		// shopId is sent empty, so the favourite is tied to the coupon only.
		param.put("shopId","");
		js.request(RequestFactory.TJSC, param, Map.class, new OnResponseListener() {
			@Override
			public void onResponseSuccess(Object t) {
	          Map<String, Object> map=(Map<String, Object>)t;
	          // Prefixing "" turns a missing status into "null", which falls through to the
	          // already-exists message.
	          String status=""+map.get("status");
	           // collectionId is taken from the response whatever the status, so a later tap
	           // deletes the favourite when an id was returned.
	           collectionId=map.get("collectionId")==null?null:""+map.get("collectionId");
	          // Status "1" means added, "3" failed; any other value is reported as already
	          // favourited.
	          if(status.equals("1")){
	        	  iv_hold.setBackgroundDrawable(getResources().getDrawable(R.drawable.sc));
	        	  showToast(getString(R.string.hold_success));
	          }else if (status.equals("3")) {
	        	  showToast(getString(R.string.hold_failure));
	          }else{
	        	  showToast(getString(R.string.hold_existence));
	          }
			}
			@Override
			public void onResponseFailure(HttpException error, String msg) {
			}
		});
	}
	/**删除收藏的劵*/
	private void deleteFavorVoucher(String id) {
		Map<String, Object> param=new HashMap<String, Object>();
		if(loginUser!=null){
		    param.put("userId", loginUser.getUserId());
		}
		// type "1" and the collection id select the record to delete; userId is sent only when
		// someone is logged in.
		param.put("type", "1");
		param.put("id",id);
		js.request(RequestFactory.SCSC, param, Map.class, new OnResponseListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onResponseSuccess(Object t) {
				 Map<String, Object> map=(Map<String, Object>)t;
				 String status=""+map.get("status");
				 if(status.equals("1")){
					 showToast(getString(R.string.hold_cance));
					 // Clearing collectionId makes the next hold tap add the favourite again, and
					 // lets finish report result 1.
					 collectionId=null;
					 iv_hold.setBackgroundDrawable(getResources().getDrawable(R.drawable.sc_normal));
				 }else{
					 showToast(getString(R.string.hold_cance_fail));
				 }
			}
			@Override
			public void onResponseFailure(HttpException error, String msg) {
			}
		});
	}
	/**获取分享对象*/
	private SharingInfo getSharingConent(Map<String, Object> map) {
		SharingInfo mSharingInfo=new SharingInfo();
		// Each field uses ""+value, so a missing key becomes the text "null" rather than null.
		mSharingInfo.setTitle(""+map.get("couponName"));
		mSharingInfo.setTitleUrl(""+map.get("couponShare"));
		mSharingInfo.setText(""+map.get("couponShare"));
		// Only the first carousel image is shared, and only if BitmapUtils already has it in its
		// disk cache; the copy is saved under the voucher id.
		List<String> advUrls=(List<String>)map.get("couponImageUrl");
		if(advUrls!=null&&advUrls.size()>0){
			File file=mBitmapUtils.getBitmapFileFromDiskCache(advUrls.get(0));
			if(file!=null){
				Bitmap bitmap=BitmapFactory.decodeFile(file.getPath());
                mSharingInfo.setImagePath(PhotoManager.saveToSdCard(bitmap,voucher.getId()));
			}
		}
		mSharingInfo.setUrl(""+map.get("couponShare"));
		mSharingInfo.setSite(getString(R.string.app_name));
		mSharingInfo.setSiteUrl(""+map.get("couponShare"));
		return mSharingInfo;
	}
	/**
	 * The runnable reposts itself every 60 seconds; finish removes it from the handler.
	 */
	Handler handler=new Handler();
	Runnable runnable=new Runnable() {
		@Override
		public void run() {
			// Re-reads endTime from mapDet on each tick, so the countdown follows the latest
			// detail response.
			vDetailPtime.setText(StringUtil.getSurplusTime(""+mapDet.get("endTime")));
			//每隔1分钟执行一次
			handler.postDelayed(runnable,60*1000);
		}
	};
	/**获取代金详情*/
	private void requestDetailData() {
		js.request(RequestFactory.YHQXQ, params, Map.class, new OnResponseListener() {
			@SuppressWarnings({ "unchecked", "deprecation" })
			@Override
			public void onResponseSuccess(Object t) {
				 mapDet=(Map<String, Object>)t;
				 Log.i("aaaaa", ""+mapDet.get("couponcrPrice")+"==========优惠券详情======mapDet===================="+mapDet);
				 // An empty response map prints as "{}", which is treated as "no product" and
				 // hides the content.
				 String forJudge=""+mapDet;
				 if (forJudge.equals("{}")) {
					mianScV.setVisibility(View.GONE);
					iv_hold.setVisibility(View.GONE);
					iv_share.setVisibility(View.GONE);;
					ic_no_product.setVisibility(View.VISIBLE);
				 } else {
					// Blank or null URLs are skipped; the slider is built whenever the list is
					// non-empty, even if every entry was blank.
					List<String> advUrls=(List<String>)mapDet.get("couponImageUrl");
					if(advUrls!=null&&advUrls.size()>0){
						for (int i=0;i<advUrls.size();i++) {
							if(advUrls.get(i)!=null&&!TextUtils.isEmpty(advUrls.get(i))){
								imageUrls.add(advUrls.get(i));
							}
						}
						initVoucherDisplayView();
					}
					Log.i("aaaaa", ""+mapDet.get("couponcrPrice")+"=========cur================cor==========="+mapDet.get("couponorPrice"));
					 vDetailCurPrice.setText(""+mapDet.get("couponcrPrice"));
					 vDetailOrgPrice.setText(""+mapDet.get("couponorPrice"));
					 vDetailVoucherTitle.setText(""+mapDet.get("couponName"));
					 voucher.setName(""+mapDet.get("couponName"));
					 vDetailShopDescp.setText(""+mapDet.get("couponExplain"));
					 //中滑线
					 vDetailOrgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					 Log.i("aaaaa", "====1234567899======="+vDetailOrgPrice.getText().toString().trim());
					 //buyedAmount币劵的参与人数
					    if (vDetailCurPrice.getText().toString().trim().equals("0")) {
					    	vDetailPCount.setText(mapDet.get("buyedAmount")+"人已领取");
					    } else {
					    	vDetailPCount.setText(mapDet.get("buyedAmount")+"人已购买");
					    }
					 // collectionType plays the role of the collection id, with the same "non-null
					 // and not 0" rule as the hold click.
					 collectionId=mapDet.get("collectionType")==null?null:""+mapDet.get("collectionType");
			              if (collectionId!=null&&!collectionId.equals("0")) {
					    	iv_hold.setBackgroundDrawable(getResources().getDrawable(R.drawable.sc));
					    } else {
					    	iv_hold.setBackgroundDrawable(getResources().getDrawable(R.drawable.sc_normal));
					    }
					    // A remaining number of "0" disables the order button with the ended text.
					    if (mapDet.get("number")!=null&&(""+mapDet.get("number")).equals("0")) {
					    	vBtnOrder.setEnabled(false);
					    	vBtnOrder.setText(getString(R.string.voucher_end));
					    }
				    String surplusTime=StringUtil.getSurplusTime(""+mapDet.get("endTime"));
				    // A "0" result from getSurplusTime is treated as ended. This runs after the
				    // number check, so its text and disabled state take over.
				    if (surplusTime.equals("0")) {
				    	vDetailPtime.setText(getString(R.string.voucher_end));
				    	vBtnOrder.setEnabled(false);
				    	vBtnOrder.setText(getString(R.string.voucher_down));
				    } else {
				    	vDetailPtime.setText(surplusTime);
				    }
				    //每隔1分钟执行一次
				    handler.postDelayed(runnable,60*1000);
				    String ratValue=""+mapDet.get("avgCommentLevel");
				    // A missing level shows as 0 on both the bar and the text.
				    if(mapDet.get("avgCommentLevel")==null)
				    	ratValue="0";
				    vDetailRatBar.setRating(Float.valueOf(ratValue));
				    vDetailRatBar_tx.setText(ratValue);
					 //支付方式
					 List<Map<String, Object>> pays=(List<Map<String, Object>>)mapDet.get("pay");
					 if (pays!=null&&pays.size()>0) {
					  for (int i=0;i<pays.size();i++) {
						  // An id that can't be parsed stays 0 and picks the first icon; the icon
						  // is put into the response map under "image", which initPaysAdapter
						  // reads.
						  int id=0;
						try {
						   id=Integer.parseInt(""+pays.get(i).get("id"));
							} catch (NumberFormatException e) {}
					   pays.get(i).put("image", payIcons[id]);
					  }
					  initPaysAdapter(pays);
						}
					 //使用规则
					 List<String> rules=(List<String>)mapDet.get("useRuler");
					 if (rules!=null&&rules.size()>0) {
						 StringBuffer sb=new StringBuffer();
						// remove(null) drops only the first null; the loop below also skips any
						// other null or blank rule.
						rules.remove(null);
						 for (int i=0;i<rules.size();i++) {
						if(rules.get(i)!=null&&!TextUtils.isEmpty(rules.get(i))){
							 sb.append(rules.get(i)+"\n");
						} 
					}
						String string=sb.toString();
						// Strips the final newline. If no rule had text there is no newline, and
						// the placeholder is shown.
						if(string.contains("\n")){
							vUseRule.setText(string.substring(0, string.lastIndexOf("\n")));
						}else{
							vUseRule.setText(getString(R.string.no_use_ruler));
						}
					}
					 // A missing or empty appointmentInfo shows the placeholder text.
					 if (mapDet.get("appointmentInfo")!=null&&!mapDet.get("appointmentInfo").equals("")) {
					  vOrderInfo.setText(""+mapDet.get("appointmentInfo"));
					 } else {
					  vOrderInfo.setText(getString(R.string.no_order_info));
					 }
					// Both ends are shown as yyyy-MM-dd, for example "2020-01-01  至  2020-02-01".
					String startDate=AbDateUtil.getStringByFormat(""+mapDet.get("startTime"), "yyyy-MM-dd");
					String endDate=AbDateUtil.getStringByFormat(""+mapDet.get("endTime"), "yyyy-MM-dd");
					vTimeUse.setText(startDate+"  至  "+endDate);
					 // The "view all" button appears only above 3 comments; for example 5 gives
					 // "查看全部5条评价".
					 if (mapDet.get("commentAmount")==null) {
					  vDetailCommentTx.setText("0人已评价");
					  btnMoreComment.setVisibility(View.GONE);
					 } else {
						 int amount=Integer.parseInt(""+mapDet.get("commentAmount"));
						 vDetailCommentTx.setText(amount+"人已评价");
						 if(amount>3){
							 btnMoreComment.setText("查看全部"+amount+"条评价");
							 btnMoreComment.setVisibility(View.VISIBLE);
							 }
					 }
					 Map<String, Object> mapDetail=null; 
					 // Nested path: couponDetail → detail → content and info. The introduction and
					 // options are read only when content is non-empty.
					 if ((Map<String, Object>)mapDet.get("couponDetail")!= null) {
					  mapDetail=(Map<String, Object>)((Map<String, Object>)mapDet.get("couponDetail")).get("detail");
						  Log.i("aaaaa", "=================本单详情=================="+mapDetail);
						 if (mapDetail.get("content")!=null&&!mapDetail.get("content").equals("")) {
						     vDetailRule.setText(""+mapDetail.get("content"));
							 Map<String, Object> mapInfo=(Map<String, Object>)mapDetail.get("info");
							 if (mapInfo.get("introduce")!=null&&!mapInfo.get("introduce").equals("")) {
							     vDetailRuleInfo.setText(""+mapInfo.get("introduce"));
							     } else {
							     vDetailRuleInfo.setVisibility(View.GONE);
							     }
							 List<String> options=(List<String>)mapInfo.get("options");
							 if (options!=null&&options.size()>0) {
								 StringBuffer sb=new StringBuffer();
								 // Removes only the first empty string; the loop skips the rest
								 // and prefixes each option with a bullet.
								 options.remove(""); 
							  for (int i=0;i<options.size();i++) {
						      if(options.get(i)!=null&&!TextUtils.isEmpty(options.get(i))){
							      sb.append("▪"+options.get(i)+"\n");
						      }
						    }
							 String string=sb.toString();
							 if(string.contains("\n")){
							 vDetailRuleInfoContent.setText(string.substring(0, string.lastIndexOf("\n")));
							   }
						     } else {
						     vDetailRuleInfoContent.setVisibility(View.GONE);
						     }
				         }
					 }
					 // relStores receives every shop and nowStores a separate copy of the first,
					 // and both adapters are set together.
					 List<Map<String, Object>> shopMaps=(List<Map<String, Object>>)mapDet.get("shopInfo");
					 if (shopMaps != null && shopMaps.size()>0) {
						 Store store = null;
						 for (int i = 0; i < shopMaps.size(); i++) {
						    store = new Store();
						    store.setId(""+shopMaps.get(i).get("id"));
						    store.setStoreName(shopMaps.get(i).get("shopName")+"");
						    store.setAddress(""+shopMaps.get(i).get("address"));
						    store.setDistance(""+shopMaps.get(i).get("distance"));
						    store.setPhone(""+shopMaps.get(i).get("phone"));
						    relStores.add(store);
						  }
						  store = new Store();
						  store.setId(shopMaps.get(0).get("id")+"");
						  store.setStoreName(shopMaps.get(0).get("shopName")+"");
						  store.setAddress(""+shopMaps.get(0).get("address"));
						  store.setDistance(""+shopMaps.get(0).get("distance"));
						  store.setPhone(""+shopMaps.get(0).get("phone"));
						  nowStores.add(store);
						  refStoreAdapter(relStores,nowStores);
					 }
					 List<Map<String, Object>> relMaps=(List<Map<String, Object>>)mapDet.get("relatedGroupon");
					 if (relMaps!=null&&relMaps.size()>0) {
						  // This local variable shadows the voucher field, so the voucher being
						  // shown is left untouched.
						  Voucher voucher=null;
						  for (int i = 0; i < relMaps.size(); i++) {
						    voucher=new Voucher();
						    voucher.setId(relMaps.get(i).get("id")+"");
						    voucher.setName(""+relMaps.get(i).get("couponName"));
						    voucher.setCurPrice(""+relMaps.get(i).get("couponcrPrice"));
						    voucher.setOrgPrice(""+relMaps.get(i).get("couponorPrice"));
						    voucher.setStoreName(""+relMaps.get(i).get("shopName"));
						    relVouchers.add(voucher);
						  }
						  initRelacherAdapter();
					}
					 List<Map<String, Object>> comMaps=(List<Map<String, Object>>)mapDet.get("commentList");
					if (comMaps!=null && comMaps.size()>0) {
					  CommentInfo comment=null;
					  for (int i = 0; i < comMaps.size(); i++) {
					   comment=new CommentInfo();
					   String userName=""+comMaps.get(i).get("userName");
					   // The anonymous label is used only when userName yields an empty string.
					   if(!TextUtils.isEmpty(userName)){
					       comment.setReUser(comMaps.get(i).get("userName")+"");
					   }else{
						   comment.setReUser("匿名用户"); 
					   }
					   comment.setShopName(comMaps.get(i).get("username")+"");//商家名称
					   comment.setReTime(comMaps.get(i).get("commentDate")+"");//评论时间
					   comment.setRbValue(comMaps.get(i).get("commentLevel")+"");//评论星级
					   comment.setReContent(comMaps.get(i).get("commentContent")+"");//评论内容
					   comments.add(comment);
					   
					   
					  }
					  initCommentAdapter();
					 }
				    // Scrolls back to the top once the lists have grown the content.
				    mianScV.smoothScrollTo(0, 0);
				   }
				
			}
			@Override
			public void onResponseFailure(HttpException error, String msg) {
			}
		});
		
	}
	 /**判断是收藏劵*/
	private void getCollectStatus() {
		Map<String, Object> param=new HashMap<String, Object>();
		// Reloads the logged-in user, so loginUser is up to date before onActivityResult sends the
		// bank query.
		loginUser = new UserInfoDao(this).getCurrentLoginUser();
		if (loginUser!=null){
			param.put("userId",loginUser.getUserId());
		}
		param.put("couponId", voucher.getId());
		js.request(RequestFactory.SCZT, param, Map.class, new OnResponseListener() {
		@Override
		@SuppressWarnings("unchecked")
		public void onResponseSuccess(Object t) {
		       Map<String,Object> map=(Map<String,Object>)t;
		       collectionId=map.get("collectionType")==null?null:""+map.get("collectionType");
		       // Only the favourited state updates the icon; otherwise the current icon is left as
		       // it is.
		       if (collectionId!=null&&!collectionId.equals("0")) {
			     iv_hold.setBackgroundDrawable(getResources().getDrawable(R.drawable.sc));
			     } 
		      }
		    @Override
		    public void onResponseFailure(HttpException error, String msg) {
		    }
		 });
		}
	 /**加载支付列表*/
	 private void initPaysAdapter(List<Map<String, Object>> payMaps) {
		  // The keys "image" and "name" of each pay map go to the icon and name views.
		  payAdapter=new MySimpleAdapter<Map<String, Object>>(this,payMaps,R.layout.gv_pays_item, 
		              new String[]{"image","name"}, new int[]{R.id.img_icon,R.id.tv_name});
		  gvPay.setAdapter(payAdapter);
	 }
	 /**加载门店列表*/
	 private void refStoreAdapter(List<Store> mStores, List<Store> nowStores) {
		mShopAdapter=new ShopInfoAdapter(mStores,this);
		nowShopAdapter=new ShopInfoAdapter(nowStores,this);
		 Log.i("aaaaa", "=================qwe======================"+vSupportShopLv);
		vSupportShopLv.setAdapter(mShopAdapter);
		nowSupportShopLv.setAdapter(nowShopAdapter);
	 }
	 /**加载评论列表*/
	 @SuppressWarnings({ "unchecked", "rawtypes" })
	 private void initCommentAdapter() {
		 // The adapter is created once; later calls only notify it, because it shares the comments
		 // list.
		 if (vCCAdpt==null) {
		  vCCAdpt=new MySimpleAdapter<CommentInfo>(this, comments, R.layout.lv_comment_item, 
		           new String[]{"reUser","reContent","rbValue","reTime"},
		           new int[]{R.id.tv_phoneNum,R.id.tv_content,R.id.rb_num,R.id.tv_time}, null);
		  vClientCommentLv.setAdapter(vCCAdpt);
		 } else {
		  vCCAdpt.notifyDataSetChanged();
		 }
	 }
	 /**绑定推荐适配器*/
	 @SuppressWarnings({ "unchecked", "rawtypes" })
	 private void initRelacherAdapter() {
		  if (vRelcherAdapter==null) {
		   vRelcherAdapter=new MySimpleAdapter<Voucher>(this, relVouchers, R.layout.lv_relat_voucher, 
		            new String[]{"name","curPrice","orgPrice"},
		            new int[]{R.id.tv_name,R.id.tv_curPrice,R.id.tv_orgPrice}, null);
		   vRecomLv.setAdapter(vRelcherAdapter);
		   // Taps on a related voucher do nothing.
		   vRecomLv.setOnItemClickListener(new OnItemClickListener() {
			   @Override
		     public void onItemClick(AdapterView<?> parent, View view, int position,
		    	   	 long id) {
		     }
		   });
		   } else {
		    vRelcherAdapter.notifyDataSetChanged();
		   }
	 }
	 /**初始化代金券展示View*/
	 private void initVoucherDisplayView(){
        mAdverPlayView.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        // 添加控制该播放View的ScrollView
        mAdverPlayView.setParentScrollView(mianScV);
        //添加点击事件
		mAdverPlayView.setOnItemClickListener(new AbOnItemClickListener() {
			@Override
			public void onClick(int index) {
				// PictureScan gets the full URL list and the tapped index, and returns a position
				// under the same key.
				Intent intent = new Intent(VoucherDetailActivity.this, PictureScan.class);
				intent.putStringArrayListExtra("urls", (ArrayList<String>)imageUrls);
				intent.putExtra("position", index);
				startActivityForResult(intent,IMAGE_REQUEST);
			}
		});  
		// One page per collected image URL, in response order.
		for (int i = 0; i < imageUrls.size(); i++) {
			View palyView1 = getAdvView(imageUrls.get(i));
		    mAdverPlayView.addView(palyView1);
		}
		  //开始轮播
		mAdverPlayView.startPlay();
	}
	private View getAdvView(String url) {
		View palyView = mInflater.inflate(R.layout.paly_view_item, null);
		ImageView mPlayImage = (ImageView)palyView.findViewById(R.id.mPlayImage);
		mBitmapUtils.display(mPlayImage, url);
		return palyView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the picture and login results are acted on only with result code 1.
		if(resultCode==1){
			if(requestCode==IMAGE_REQUEST){
				if(data!=null){
					int index=data.getIntExtra("position", 0);
					LogUtils.i("index="+index);
					// Moves the slider to the picture last viewed in PictureScan.
					mAdverPlayView.getViewPager().setCurrentItem(index);
				}
			}else if(requestCode==LOGIN_REQUEST){
				// getCollectStatus reloads loginUser first, so the bank query after it uses the
				// user who just logged in.
				getCollectStatus();
				getBankDataLists(loginUser.getUserId());
			}
		}
	}
	
	@Override
	public void finish() {
		// Stops the slider and the countdown before leaving, so the minute task no longer runs for
		// this screen.
		mAdverPlayView.stopPlay();
		handler.removeCallbacks(runnable);
		// Result 1 is set only when the voucher is not a favourite.
		if (collectionId==null||TextUtils.isEmpty(collectionId)) {
			setResult(1);
		}
		super.finish();
	}
	
	@OnClick(R.id.ll_all_shop_voucher) private void openAllShop(View v){
		// choseRl records the expanded state: the first tap shows the store list with an up arrow,
		// the next hides it with a down arrow.
		if(!choseRl){
			iv.setBackgroundResource(R.drawable.arrow_t_up_up);
			llShowAllShop.setVisibility(View.VISIBLE);
			choseRl = true;
		}else{
			iv.setBackgroundResource(R.drawable.arrow_t_down_down);
			llShowAllShop.setVisibility(View.GONE);
			choseRl = false;
		}
	}
		/*向服务器上发送请求通过userid来查询该用户是否绑定银行卡*/
		private String bangFlag = "N";
		public void getBankDataLists(String userId){
			// This replaces the shared params map. It runs in onCreate before initAttribute, which
			// builds a fresh map, and after a login, once the detail request is sent, so the detail
			// request never carries jsonStr or marked.
			params = new HashMap<String,Object>();
			// The JSON is built by concatenation; for example userId "42" gives {"user_id":"42"}.
			params.put("jsonStr", "{\"user_id\":\"" + userId + "\"}");
			Log.i("aaaaa", "=========================1======================"+userId);
			params.put("marked", "get_card_query");
		   js.httpRequest_old(0,"http://203.0.113.10:19003/supayservice/YeePayBankCard",params,Map.class,new OnResponseListener() {
		   @SuppressWarnings({ "unused", "unchecked" })
		   @Override
		   public void onResponseSuccess(Object t) {
			try{
			 // Only return_code "0000" updates bangFlag: "Y" for a non-empty card list, otherwise
			 // "N". Any other code shows a failure toast and leaves the flag as it was.
			 String returnCode = ((Map<String,Object>)t).get("return_code")+"";
			 Log.i("aaaaa", t+"============sdfg=============1======================"+returnCode);
			  if(returnCode.equals("0000")){//成功
			    List<Map<String,Object>> bankDataLists = (List<Map<String, Object>>) ((Map<String,Object>)t).get("list");
			    Log.i("aaaaa", bankDataLists.size()+"=========================1======================"+returnCode);
			    if (bankDataLists!=null&&bankDataLists.size()>0) {
			    	 bangFlag = "Y";
			      }else{
			    	 bangFlag = "N";
			      }
			  }else{
					Toast.makeText(VoucherDetailActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
			  }
			 } catch (Exception e) {
			   e.printStackTrace();
			  }
		    }
		   @Override
		   public void onResponseFailure(HttpException error, String msg) {
			   Toast.makeText(VoucherDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
		    }
		   });
		  }
		/** 注册广播 */
		private void registeBroadcast() {
			IntentFilter filter = new IntentFilter();
			// Listens only for the "finish" action that onReceive handles.
			filter.addAction("finish");
			registerReceiver(myReceiver, filter);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Matches the registration made in onCreate.
			unregisterReceiver(myReceiver);
		}
		private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int code = intent.getIntExtra("paySuccess", 0);
			// Only a paySuccess value of 5 closes the screen, which also stops the timer and
			// slider through finish.
			if(code==5){
				finish();
			}
		}
	};
}
