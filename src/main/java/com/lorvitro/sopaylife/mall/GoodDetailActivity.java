/*
 * Shows one shop item fetched from the server and lets the user pick colour, size and amount, mark
 * the item as a favourite, add it to the cart or buy it. onCreate binds the views, fills
 * placeholder text, attaches the amount watcher and then requests the item detail; that response
 * fills the text fields, the top slideshow, the detail image list, the colour and size grids and a
 * grid of recommended items. The responses and clicks share mapDet, collectionId, selectColour,
 * selectSizer and loginUser, and loginUser is read again when the login screen returns.
 * Favouriting, buying and adding to the cart need a logged-in user, and without one the login
 * screen opens instead.
 */
package com.lorvitro.sopaylife.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.listener.AbOnItemClickListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.adapter.MyTextAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.SharingInfo;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.MyWindowManager;
import com.lorvitro.utils.PhotoManager;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.ShareManager;
import com.lorvitro.view.FloatWindowView;
import com.lorvitro.view.MyGridView;
import com.lorvitro.view.MyListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cysalio.panjintong.LoginActivity;
import com.cysalio.panjintong.PictureScan;
import com.cysalio.panjintong.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_good_detail)
public class GoodDetailActivity extends AbActivity {

	public static final String TAG = "GoodDetailActivity";

	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell a returning
	 * image viewer from a returning login screen.
	 */
	private static final int IMAGE_SCAN_REQUEST = 0;
	private static final int LOGIN_REQUEST = 1;

	@ViewInject(R.id.mAbSlidingPlayView)
	private AbSlidingPlayView mSlidingPlayView;

	private BitmapUtils mBitmapUtils;

	@ViewInject(R.id.good_name)
	private TextView goodNameTextView;
	@ViewInject(R.id.org_price)
	private TextView orgPriceTextView;
	@ViewInject(R.id.cur_price)
	private TextView curPriceTextView;
	@ViewInject(R.id.sold_count)
	private TextView soldCountTextView;
	@ViewInject(R.id.tv_good_introduce)
	private TextView goodIntroduceText;
	@ViewInject(R.id.good_stock)
	private TextView goodStockText;

	@ViewInject(R.id.ic_minus)
	private ImageView minusView;
	@ViewInject(R.id.ic_plus)
	private ImageView plusView;
	@ViewInject(R.id.edit_amount)
	private EditText amountText;

	@ViewInject(R.id.lv_good_images)
	private MyListView goodImageListView;

	@ViewInject(R.id.parent_scroll)
	private ScrollView mScrollView;

	@ViewInject(R.id.v_act_rating)
	private ImageView holdImageView;

	/**
	 * Stays null until the detail request succeeds, so the share button does nothing before then.
	 */
	private Map<String, Object> mapDet;

	private MySimpleAdapter<Map<String,Object>> mImageAdapter;

	private MySimpleAdapter<Map<String,Object>> mGoodAdapter;

	@ViewInject(R.id.gv_rem_good)
	private MyGridView remGoodGridView;

	private UserInfo loginUser;
	private JsonService js;

	/**
	 * Read from the launching intent in getGoodDetail and reused by the favourite, stock and cart
	 * requests and as the file name of the saved share image.
	 */
	private String goodId;

	@ViewInject(R.id.gv_colors)
	private MyGridView mColorGridView;
	@ViewInject(R.id.gv_sizes)
	private MyGridView mSizeGridView;

	private MyTextAdapter mColorAdapter;
	private MyTextAdapter mSizeAdapter;
	
	/**
	 * Null means the user has not picked a value yet; it is set to "" when the item offers no
	 * colours, so that addToCart's null check lets the order through.
	 */
	private String selectColour;
	private String selectSizer;

	private ShareManager mShareManager;
	@ViewInject(R.id.v_act_title)
	private TextView titleTextView;

	/**
	 * Null or "0" means the item is not a favourite; any other value is sent back to the server to
	 * delete the favourite.
	 */
	private String collectionId;

	private View preColorView;
	private View preSizeView;

	/**
	 * Created in setDefaultData and removed again in finish.
	 */
	private FloatWindowView windowView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initMethod, because setDefaultData writes into the injected views at
		// once.
		ViewUtils.inject(this);

		initMethod();
	}

	private void initMethod() {
		// setDefaultData has to come first because it creates js and reads loginUser, and
		// getGoodDetail needs both.
		setDefaultData();
		editAmountListener();
		getGoodDetail();
	}

	private void setDefaultData() {
		// May be null when nobody is logged in; the buy, add and favourite handlers check it
		// before use.
		loginUser = new UserInfoDao(this).getCurrentLoginUser();
		mShareManager = new ShareManager(this);
		mBitmapUtils = BitmapHelp.getBitmapUtils(this);
		js = new JsonService(this);

		windowView = MyWindowManager.createSmallWindow(this);

		titleTextView.setText(getString(R.string.good_detail));

		goodNameTextView.setText(getString(R.string.good_name));
		orgPriceTextView.setText(getString(R.string.default_price));
		curPriceTextView.setText(getString(R.string.default_price));
		
		soldCountTextView.setText(getString(R.string.always_sold)
				+ getString(R.string.default_amount));
		
		goodStockText.setText(getString(R.string.good_stock)
				+ getString(R.string.default_amount));
		
		// The watcher is attached only after this call, so setting "1" here does not run it and
		// the minus button keeps its layout background until the first edit.
		amountText.setText("1");
		
		goodIntroduceText.setText("");
	}

	private void editAmountListener() {
		amountText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank or non-numeric text leaves count at 0; for example "3" gives the active
				// minus background, while "1", "0" or "" give the grey one.
				int count = 0;
				try {
					count = Integer.parseInt(amountText.getText().toString());
				} catch (NumberFormatException e) {
				}

				if (count > 1) {
					minusView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.shape_left_bg));
				} else {
					minusView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.shape_left_grey_bg));
				}
			}
		});
	}

	@OnClick(R.id.btn_v_share)
	public void btnVActShareClick(View v) {
		// Sharing is only offered once the detail response has been stored.
		if (mapDet != null) {
			mShareManager.showVoucherShare(getSharingConent(mapDet));
		}
	}

	private SharingInfo getSharingConent(Map<String, Object> map) {
		SharingInfo mSharingInfo = new SharingInfo();

		// String concatenation turns a missing key into the text "null" rather than throwing.
		mSharingInfo.setTitle("" + map.get("itemName"));
		mSharingInfo.setTitleUrl("" + map.get("itemShare"));
		mSharingInfo.setText("" + map.get("itemShare"));

		@SuppressWarnings("unchecked")
		List<String> advUrls = (List<String>) map.get("itemImageUrl");

		if (advUrls != null && advUrls.size() > 0) {
			// The share image is only set when the first slideshow URL is already in the
			// BitmapUtils disk cache; otherwise the share goes out without an image path.
			File file = mBitmapUtils.getBitmapFileFromDiskCache(advUrls.get(0));

			if (file != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				mSharingInfo.setImagePath(PhotoManager.saveToSdCard(bitmap,
						goodId));
			}
		}

		mSharingInfo.setUrl("" + map.get("itemShare"));
		mSharingInfo.setSite(getString(com.ab.R.string.app_name));
		mSharingInfo.setSiteUrl("" + map.get("itemShare"));

		return mSharingInfo;
	}

	@SuppressWarnings("unchecked")
	private void getGoodDetail() {
		// The same goodId is kept in the field for all later requests on this screen.
		goodId = getIntent().getStringExtra("goodId");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("itemId", goodId);
		params.put("type", 1);

		// userId is added only for a logged-in user; the response's collectionType then tells
		// whether that user has favourited the item.
		if (loginUser != null) {
			params.put("userId", loginUser.getUserId());
		}

		String requestUrl = "http://203.0.113.10:8001//supay/itemDetail?"
				+ RequestFactory.mapChangeUrlParam(params);

		js.httpRequestStr(requestUrl, Map.class,
				new JsonService.OnResponseListener() {
					@Override
					public void onResponseSuccess(Object map) {
						// The raw response map is kept so the share button can build its content
						// from it later.
						mapDet = (Map<String, Object>) map;
						
						goodNameTextView.setText(""
								+ mapDet.get("itemName"));
						orgPriceTextView.setText(""
								+ mapDet.get("itemorPrice"));
						curPriceTextView.setText(""
								+ mapDet.get("itemcrPrice"));
						soldCountTextView.setText(getString(R.string.always_sold)
								+ mapDet.get("buyedamount"));
						goodStockText.setText(getString(R.string.good_stock)
								+ mapDet.get("inventory"));
						goodIntroduceText.setText("" + mapDet.get("itemExplain"));
						
						// Both a missing collectionType and "0" show the empty favourite icon; any
						// other value shows the filled one.
						collectionId = mapDet.get("collectionType") == null ? null
								: "" + mapDet.get("collectionType");
						
						if (collectionId == null || collectionId.equals("0")) {
							holdImageView.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.sc_normal));
						} else {
							holdImageView.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.sc));
						}
						
						List<String> imageUrls = (List<String>) mapDet.get("itemImageUrl");

						if (imageUrls != null && imageUrls.size() > 0) {
							// List.remove(Object) drops only the first empty string, so a list
							// like ["a", "", "b", ""] still keeps one blank entry.
							imageUrls.remove("");
							setAdvDisplayView(imageUrls);
						}

						List<String> detaiImageUrls = (List<String>) mapDet
								.get("itemWordImageUrl");
						
						if (detaiImageUrls != null && detaiImageUrls.size() > 0) {
							detaiImageUrls.remove("");
							List<Map<String,Object>> mapImageList = new ArrayList<Map<String,Object>>();
							// Each URL is wrapped in a map under "imageUrl", the key that
							// setImageAdapter binds to the image view.
							for(int i = 0;  i< detaiImageUrls.size() ; i++){
								Map<String, Object> imageMap = new HashMap<String,Object>();
								imageMap.put("imageUrl", detaiImageUrls.get(i));
								mapImageList.add(imageMap);
							}
							setImageAdapter(mapImageList);
						}

						List<String> colorList = (List<String>) mapDet.get("itemColour");							
						if (colorList != null && colorList.size() > 0) {
							colorList.remove("");
							setColorAdapter(colorList);
						}else{
							// With options present the selection stays null until the user taps
							// one, and addToCart refuses to order until then.
							selectColour = "";
						}
						
						List<String> sizeList = (List<String>) mapDet.get("itemSize");							
						if (sizeList != null && sizeList.size() > 0) {
							sizeList.remove("");
							setSizeAdapter(sizeList);
						}else{
							selectSizer = "";
						}
						
						// The "hobby" list fills the recommended-items grid under the detail.
						List<Map<String,Object>> mapList = (List<Map<String, Object>>) mapDet.get("hobby");
						if (mapList != null && mapList.size() > 0) {
							refGoodAapter(mapList);
						}
					}

					@Override
					public void onResponseFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * Only reached from btnVActRatingClick when loginUser is not null, so the getUserId call has a
	 * user.
	 */
	private void requestHoldGood() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("itemId", goodId);
		params.put("userId", loginUser.getUserId());
		// ** 收藏 **
		params.put("type", 1);

		String requestUrl = "http://203.0.113.10:8001//supay/myCollectionItem?"
				+ RequestFactory.mapChangeUrlParam(params);

		js.httpRequestStr(requestUrl, Map.class,
				new JsonService.OnResponseListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponseSuccess(Object map) {
						// The status value is cast straight to String, and collectionId is
						// replaced with whatever id the response carries, ready for
						// deleteFavorGood.
						String status = (String) ((Map<String, Object>) map)
								.get("status");

						collectionId = ((Map<String, Object>) map).get("collectionId") == null ? null
								: "" + ((Map<String, Object>) map).get("collectionId");

						// Only status "0" switches the icon to filled; "3" and every other status
						// only show a message.
						if (status.equals("0")) {
							holdImageView.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.sc));
							showToast(getString(R.string.hold_success));
						} else if (status.equals("3")) {
							showToast(getString(R.string.hold_failure));
						} else {
							showToast(getString(R.string.hold_existence));
						}

					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {
					}
				});
	}

	/**
	 * Removal is keyed by collectionId alone, with type 2 where adding uses type 1.
	 */
	private void deleteFavorGood() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("collectionId", collectionId);
		params.put("type", 2);

		String requestUrl = "http://203.0.113.10:8001//supay/myCollectionItem?"
				+ RequestFactory.mapChangeUrlParam(params);

		js.httpRequestStr(requestUrl, Map.class,
				new JsonService.OnResponseListener() {
					@Override
					public void onResponseSuccess(Object map) {
						@SuppressWarnings("unchecked")
						String status = ""
								+ ((Map<String, Object>) map).get("status");

						// Clearing collectionId on success makes the next tap of the icon add the
						// favourite again instead of deleting it.
						if (status.equals("0")) {
							showToast(getString(R.string.hold_cance));
							collectionId = null;
							// MyFavorgoodActivity drops the row on result 1.
							setResult(1);
							holdImageView.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.sc_normal));
						} else {
							showToast(getString(R.string.hold_cance_fail));
						}
					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {

					}
				});
	}

	/**
	 * type 1 is the buy button and opens the cart on success; type 2 is the add button and stays
	 * on this screen.
	 */
	private void addToCart(final int type) {
		
		// Both checks stop the order until a colour and a size are chosen; items without options
		// pass because those fields were set to "".
		if(selectColour == null){
			showToast("");
			return;
		}
		if(selectSizer == null){
			showToast("");
			return;
		}

		@SuppressWarnings("unused")
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", loginUser.getUserId());
		params.put("itemId", goodId);
		params.put("amount", amountText.getText().toString());
		params.put("itemColour", selectColour);
		params.put("itemSize", selectSizer);
		String requestUrl = "http://203.0.113.10:8001//supay/submitItemOrder";
		
		// These body parameters form the POST that is actually sent to submitItemOrder.
		RequestParams rparams = new RequestParams();
		rparams.addBodyParameter("userId", loginUser.getUserId());
		rparams.addBodyParameter("itemId", goodId);
		rparams.addBodyParameter("amount", amountText.getText().toString());
		rparams.addBodyParameter("itemColour", selectColour);
		rparams.addBodyParameter("itemSize", selectSizer);
		
		js.requestPost(requestUrl,rparams,
				new JsonService.OnResponseListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponseSuccess(Object map) {
						String status = "" + ((Map<String, Object>) map).get("status");
						String msg = "" + ((Map<String, Object>) map).get("msg");
						// Only status "1" counts as success; any other status shows the server's
						// msg text.
						if ("1".equals(status)) {	
							if(type == 1){
								startActivity(new Intent(GoodDetailActivity.this,
										MallCartActivity.class));
							}else{
								showToast("");
							}
						}else{
							showToast(msg);
						}
					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {
						Log.e(TAG, "");
					}
				});
	}

	private void refGoodAapter(List<Map<String, Object>> goods) {
		// The adapter and click listener are created on the first call only; later calls only call
		// notifyDataSetChanged.
		if (mGoodAdapter == null) {
			mGoodAdapter = new MySimpleAdapter<Map<String, Object>>(this, goods,
					R.layout.gv_goods_item, new String[] { "itemImageUrl",
							"itemName", "itemcrPrice", "itemorPrice" }, new int[] {
							R.id.ic_goodImg, R.id.tv_good_name, R.id.tv_cur_price,
							R.id.tv_org_price });
			remGoodGridView.setAdapter(mGoodAdapter);
			remGoodGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					@SuppressWarnings("unchecked")
					Map<String, Object> good = (Map<String, Object>) parent
							.getItemAtPosition(position);
					// Opening a recommended item starts a new instance of this screen with that
					// item's itemId, stacked on top of the current one.
					Intent intent = new Intent(GoodDetailActivity.this,
							GoodDetailActivity.class);
					intent.putExtra("goodId", good.get("itemId")
							.toString());
					startActivity(intent);
				}
			});
		} else {
			mGoodAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds a new adapter on every call, mapping each row's "imageUrl" to R.id.image.
	 */
	private void setImageAdapter(List<Map<String,Object>> imageList) {
		mImageAdapter = new MySimpleAdapter<Map<String,Object>>(this, imageList,
				R.layout.gv_image_item, new String[] { "imageUrl"},
				new int[] { R.id.image});
		goodImageListView.setAdapter(mImageAdapter);
	}

	private void setColorAdapter(final List<String> colorsList) {

		mColorAdapter = new MyTextAdapter(this, R.layout.gv_options_item,
				colorsList);
		mColorAdapter.setSelectedPosition(-1, R.drawable.frame_normal,
				R.drawable.frame_checked);
		mColorGridView.setAdapter(mColorAdapter);
		mColorAdapter.setOnTextClickListener(new MyTextAdapter.OnTextClickListener() {
			@Override
			public void onTextClick(View view, int position) {
				// Each tap stores the chosen value and asks the server for the stock of the
				// current colour and size pair.
				selectColour = colorsList.get(position);
				getGoodStock();
			}
		});
	}

	private void setSizeAdapter(final List<String> sizesList) {

		mSizeAdapter = new MyTextAdapter(this, R.layout.gv_options_item,
				sizesList);
		mSizeAdapter.setSelectedPosition(-1, R.drawable.frame_normal,
				R.drawable.frame_checked);
		mSizeGridView.setAdapter(mSizeAdapter);
		mSizeAdapter.setOnTextClickListener(new MyTextAdapter.OnTextClickListener() {
			@Override
			public void onTextClick(View view, int position) {
				// Same as for colours: the stock query is sent even if no colour has been chosen
				// yet.
				selectSizer = sizesList.get(position);
				getGoodStock();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void getGoodStock() {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("itemId", goodId);
		params.put("colour", selectColour);
		params.put("sizer", selectSizer);
		
		RequestParams rparams = new RequestParams(); 
		String requestUrl = "http://203.0.113.10:8001//supay/itemInventory";
		
		// Null values are skipped, so when only a colour is chosen the body carries itemId and
		// colour but no sizer.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				rparams.addBodyParameter(entry.getKey(), entry.getValue()
						.toString());
			}
		}
		
		js.requestPost(requestUrl, rparams,new JsonService.OnResponseListener() {
					@Override
					public void onResponseSuccess(Object map) {
						// A missing itemInventory key shows the text "null" after the stock label.
						String stock = ""
								+ ((Map<String, Object>) map).get("itemInventory");
						goodStockText.setText(getString(R.string.good_stock)+stock);					
					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {

					}
				});
	}

	@OnClick(R.id.ic_minus)
	public void btnIcMinusClick(View v) {
		int tempCount_minus = 0;

		if (amountText.getText().toString() != null
				&& !amountText.getText().toString().equals("")) {
			try {
				tempCount_minus = Integer
						.parseInt(amountText.getText().toString());
			} catch (NumberFormatException e) {
			}
		} else {
			tempCount_minus = 0;
		}

		// Decreasing only happens above 1, so the button never takes the amount below 1; blank or
		// non-numeric text parses as 0 and nothing changes.
		if (tempCount_minus > 1) {
			amountText.setText("" + (--tempCount_minus));
		}
	}

	@OnClick(R.id.ic_plus)
	public void btnIcPlusClick(View v) {
		int tempCount = 0;

		if (amountText.getText().toString() != null
				&& !amountText.getText().toString().equals("")) {
			try {
				tempCount = Integer.parseInt(amountText.getText().toString());
			} catch (NumberFormatException e) {
			}
		} else {
			tempCount = 0;
		}

		// Blank or non-numeric text counts as 0, so "" becomes "1" and "5" becomes "6".
		amountText.setText("" + (++tempCount));
	}

	@OnClick(R.id.btn_buy)
	public void btnBtnBuyClick(View v) {
		// Both buy and add require a logged-in user because addToCart sends loginUser's id.
		if (loginUser != null) {
			addToCart(1);
		} else {
			toNeedLogin();
		}
	}

	@OnClick(R.id.btn_add)
	public void btnBtnAddClick(View v) {
		if (loginUser != null) {
			addToCart(2);
		} else {
			toNeedLogin();
		}
	}

	private void setAdvDisplayView(final List<String> imageUrls) {

		mSlidingPlayView.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		mSlidingPlayView.setParentScrollView(mScrollView);
		// Tapping a slide opens the picture viewer at that index; the viewer's returned position
		// is applied in onActivityResult.
		mSlidingPlayView.setOnItemClickListener(new AbOnItemClickListener() {
			@Override
			public void onClick(int index) {
				Intent intent = new Intent(GoodDetailActivity.this,
						PictureScan.class);
				// The cast needs imageUrls to be an ArrayList at runtime.
				intent.putStringArrayListExtra("urls",
						(ArrayList<String>) imageUrls);
				intent.putExtra("position", index);
				startActivityForResult(intent, IMAGE_SCAN_REQUEST);
			}
		});

		// Slides are added on each call, one page per URL.
		for (int i = 0; i < imageUrls.size(); i++) {
			View palyView1 = getAdvView(imageUrls.get(i));
			mSlidingPlayView.addView(palyView1);
		}

		mSlidingPlayView.startPlay();
	}

	private View getAdvView(String url) {
		View palyView = mInflater.inflate(R.layout.paly_view_item, null);
		ImageView mPlayImage = (ImageView) palyView
				.findViewById(R.id.mPlayImage);

		// BitmapUtils loads the image in the background, so the page may first appear empty.
		mBitmapUtils.display(mPlayImage, url);

		return palyView;
	}

	@OnClick(R.id.v_act_rating)
	public void btnVActRatingClick(View v) {

		// Without a favourite the tap adds one, which needs a login; with a favourite the tap
		// deletes it using collectionId and no login check.
		if (collectionId == null || collectionId.equals("0")) {
			if (loginUser != null) {
				requestHoldGood();
			} else {
				toNeedLogin();
			}
		} else {
			deleteFavorGood();
		}
	}

	/**
	 * The login result comes back to onActivityResult under LOGIN_REQUEST.
	 */
	private void toNeedLogin() {
		showToast(R.string.toast_pleaselogin);
		Intent intent = new Intent(GoodDetailActivity.this,
				LoginActivity.class);
		startActivityForResult(intent, LOGIN_REQUEST);
	}

	@Override
	public void finish() {
		// The floating window created in setDefaultData is removed here, before the activity
		// closes.
		MyWindowManager.removeSmallWindow(windowView, this);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == IMAGE_SCAN_REQUEST) {
			if (intent != null) {
				// A missing position falls back to the first slide.
				int index = intent.getIntExtra("position", 0);
				mSlidingPlayView.getViewPager().setCurrentItem(index);
			}
		} else if (requestCode == LOGIN_REQUEST) {
			// The user is read again whatever the result code, so the next buy, add or favourite
			// tap uses the new login; the item detail is not requested again.
			loginUser = new UserInfoDao(this).getCurrentLoginUser();
		}
	}

	@OnClick(R.id.v_act_back)
	public void btnVActBackClick(View v) {
		finish();
	}
}
