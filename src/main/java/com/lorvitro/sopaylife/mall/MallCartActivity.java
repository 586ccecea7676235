/*
 * Shows the signed-in user's shopping cart, loaded from the mall server, in a swipeable list.
 * Items can be checked for payment, removed by swiping, or all cleared in edit mode. onCreate
 * reads the current login user and closes the screen when there is none; otherwise getCartItems
 * fills mGoods, and refItemAdapter builds the adapter once and keeps the price and count labels in
 * step with the checked items. updateCartList sends remove or clear requests and changes mGoods
 * only after the server answers with a status other than "0". Checkout turns the checked items
 * into orders and hands them to the payment confirmation screen.
 */
package com.lorvitro.sopaylife.mall;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ab.activity.AbActivity;
import com.lorvitro.adapter.CartItemAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Good;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.ServiceType;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.receiver.FinishBroadcastReceiver;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cysalio.panjintong.PaymentConfirmActivity;
import com.cysalio.panjintong.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_good_cart)
public class MallCartActivity extends AbActivity {

	@ViewInject(R.id.lv_cart_items)
	private SwipeListView mSwipeListView;
	@ViewInject(R.id.item_check_all)
	private CheckBox allCheckBox;
	@ViewInject(R.id.tv_total_price)
	private TextView totalPriceView;
	@ViewInject(R.id.tv_total_count)
	private TextView totalCountView;
	@ViewInject(R.id.act_title)
	private TextView titleTextView;
	@ViewInject(R.id.menu_layout)
	private RelativeLayout menuLayout;
	@ViewInject(R.id.btn_all_clear)
	private Button allClearButton;
	@ViewInject(R.id.btn_checkout)
	private Button checkOut;
	@ViewInject(R.id.edit_btn)
	private ToggleButton itemEditBtn;
	/**
	 * Created by refItemAdapter on the first cart response and reused after that; null until then.
	 */
	private CartItemAdapter mAdapter;
	private JsonService js;
	/**
	 * Null until the first successful cartList response. The adapter is built on this same list,
	 * so items are changed in place and the adapter is then notified.
	 */
	private List<Good> mGoods;
	private Context mContext;
	private FinishBroadcastReceiver receiver;
	private UserInfo loginUser;
	/**
	 * Public and static; set from the display width when the adapter is first built, and used by
	 * reload for the swipe offset.
	 */
	public static int deviceWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mContext = this;
		js = new JsonService(this);
		// With no signed-in user, initMethod finishes the activity without sending any request,
		// because both requests need the user id.
		loginUser = new UserInfoDao(this).getCurrentLoginUser();
		initMethod();
		// Registered for the whole life of the activity and unregistered in onDestroy.
		receiver = new FinishBroadcastReceiver();
		registerReceiver(receiver, new IntentFilter("com.lorvitro.sopaylife.finish_broadcast"));
	}

	/**
	 * 进行页面的初始化操作
	 */
	private void initMethod() {
		initView();
		if (loginUser != null) {
			getCartItems();
		} else {
			finish();
		}

	}

	/**
	 * 初始化界面的控件
	 */
	private void initView() {
		titleTextView.setText(getString(R.string.good_cart));
		totalPriceView.setText(getString(R.string.default_price));
		totalCountView.setText(getString(R.string.default_amount));
		// Edit mode: while checked, the clear-all button replaces the checkout bar and items
		// become editable but not checkable. Leaving edit mode brings the bar back and resets both
		// labels to zero.
		itemEditBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				buttonView.setChecked(isChecked);
				if (isChecked) {
					allClearButton.setVisibility(View.VISIBLE);
					menuLayout.setVisibility(View.GONE);
				} else {
					allClearButton.setVisibility(View.GONE);
					menuLayout.setVisibility(View.VISIBLE);
					totalPriceView.setText("\ufffd\ufffd\u01b7\ufffd\u0736\ue8fa0");
					totalCountView.setText("\ufffd\ufffd\u01b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd0");
				}
				setItemEditable(isChecked);
			}
		});
		// Sets every item to the header box's state; refItemAdapter then recomputes the totals
		// from the checked items.
		allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setAllItemChecked(isChecked);

			}
		});
		allClearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 4 clears the whole cart on the server. The position is not used for this
				// type, and an empty order id is sent.
				updateCartList(4, 0, "");
			}
		});
	}

	/**
	 * Keeps editable and checkable opposite, so in edit mode items can be edited but not checked.
	 * Does nothing while the cart is empty or not yet loaded.
	 */
	private void setItemEditable(boolean editable) {
		if (mGoods != null && mGoods.size() > 0) {
			for (int i = 0; i < mGoods.size(); i++) {
				mGoods.get(i).setEditable(editable);
				mGoods.get(i).setCheckable(!editable);
			}
			refItemAdapter();
		}
	}

	private void setAllItemChecked(boolean checked) {
		if (mGoods != null && mGoods.size() > 0) {
			for (int i = 0; i < mGoods.size(); i++) {
				mGoods.get(i).setChecked(checked);
			}
			refItemAdapter();
		}
	}

	/**
	 * 获取商品信息
	 */
	private void getCartItems() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", loginUser.getUserId());
		String requestUrl = RequestFactory.getMallUrlString("cartList?", params);
		// The response is read as a map whose "itemOrders" entry is a list of item maps, and each
		// entry becomes a Good that starts not editable, checkable and unchecked. Failures are
		// ignored, which leaves mGoods as it was.
		js.httpRequestStr(requestUrl, Map.class, new JsonService.OnResponseListener() {
			@Override
			public void onResponseSuccess(Object obj) {
				Map<String, Object> response = (Map<String, Object>) obj;
				List<Map<String, Object>> cartList = (List<Map<String, Object>>) response
						.get("itemOrders");
				mGoods = new ArrayList<Good>();
				if (cartList != null && cartList.size() > 0) {
					for (int i = 0; i < cartList.size(); i++) {
						Good good = new Good();
						// String fields use "" + value, so a missing key gives the text "null"
						// instead of throwing. buyedCount is cast to Integer, so the JSON value
						// has to parse as an integer.
						good.setItemName("" + cartList.get(i).get("itemName"));
						good.setItemOrderId("" + cartList.get(i).get("itemOrderId"));
						good.setItemImageUrl("" + cartList.get(i).get("itemImageUrl"));
						good.setBuyedCount((Integer) cartList.get(i).get("buyedCount"));
						good.setItemcrPrice("" + cartList.get(i).get("itemcrPrice"));
						good.setEditable(false);
						good.setCheckable(true);
						good.setChecked(false);
						mGoods.add(good);
					}
				}
				// Also for an empty cart, so clear-all finds the adapter.
				refItemAdapter();
				// Runs after refItemAdapter has already written the totals; with every item
				// unchecked, both totals are zero anyway.
				totalPriceView.setText("\ufffd\ufffd\u01b7\ufffd\u0736\ue8fa0");
				totalCountView.setText("\ufffd\ufffd\u01b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd0");
			}

			@Override
			public void onResponseFailure(HttpException failure, String error) {
			}
		});
	}

	/**
	 * 获取当前手机的宽度
	 */
	private int getDeviceWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取选中商品的价格
	 */
	private double getTotalPrice(List<Good> goods) {
		// Adds price times count for each given good, going through BigDecimal at each step so
		// decimal prices add without binary drift before turning back into a double. For example,
		// price "12.50" with count 3 plus price "0.10" with count 1 gives 37.6. A price that
		// doesn't parse counts as 0.
		double totalPrice = 0;
		for (int i = 0; i < goods.size(); i++) {
			int count = goods.get(i).getBuyedCount();
			double itemPrice = 0;
			try {
				itemPrice = Double.parseDouble(goods.get(i).getItemcrPrice());
			} catch (NumberFormatException ex) {

			}
			totalPrice = BigDecimal.valueOf(totalPrice).add(BigDecimal.valueOf(itemPrice)
					.multiply(BigDecimal.valueOf(count))).doubleValue();
		}
		return totalPrice;
	}

	/**
	 * Counts units, not distinct items: two goods with counts 2 and 3 give 5.
	 */
	private int getTotalSize(List<Good> goods) {
		int totalSize = 0;
		for (int i = 0; i < goods.size(); i++) {
			totalSize += goods.get(i).getBuyedCount();
		}
		return totalSize;
	}

	/**
	 * 初始化或刷新适配器
	 */
	private void refItemAdapter() {
		// The first call builds the adapter on mGoods, records the screen width and sets up
		// swiping. Later calls only notify the adapter, because it shares the same list.
		if (mAdapter == null) {
			mAdapter = new CartItemAdapter(this, mGoods, mSwipeListView);
			deviceWidth = getDeviceWidth();
			mSwipeListView.setAdapter(mAdapter);
			mSwipeListView.setSwipeListViewListener(new TestBaseSwipeListViewListener());
			reload();
		} else {
			mAdapter.notifyDataSetChanged();
		}
		// The totals shown come only from the items currently checked.
		List<Good> payGoods = new ArrayList<Good>();
		for (Good good : mGoods) {
			if (good.isChecked()) {
				payGoods.add(good);
			}
		}
		totalPriceView.setText("\ufffd\ufffd\u01b7\ufffd\u0736\ue8fa" + getTotalPrice(payGoods));
		totalCountView.setText("\ufffd\ufffd\u01b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + getTotalSize(payGoods));
		// The selection listener is attached only once. The adapter calls it with the goods to pay
		// for, and both labels are rewritten from that list.
		if (mAdapter.getListener() == null) {
			mAdapter.setListener(new CartItemAdapter.CarSelectListener() {

				@Override
				public void notifyPayChange(List<Good> goods) {
					totalPriceView.setText("\ufffd\ufffd\u01b7\ufffd\u0736\ue8fa" + getTotalPrice(goods));
					totalCountView.setText("\ufffd\ufffd\u01b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + getTotalSize(goods));
				}
			});
		}
	}

	private void reload() {
		mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		mSwipeListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		// The offset is two thirds of the screen width; on a 1080-pixel-wide screen it is 720.
		mSwipeListView.setOffsetLeft(deviceWidth * 2 / 3); // 计算位置

		mSwipeListView.setAnimationTime(200); // 设置动画时间
		mSwipeListView.setSwipeOpenOnLongPress(true); // 设置是否可以长按，长按后再滑动切换
	}

	@OnClick(R.id.btn_checkout)
	public void btnCheckOutClick(View v) {
		// Only checked items become orders, each typed as a good with its count, order id, name,
		// parsed price and the pay types from resources. With nothing checked or nothing loaded, a
		// toast is shown and the screen stays open; otherwise the list goes out as the "orders"
		// extra and this screen finishes.
		Intent intent = new Intent(mContext, PaymentConfirmActivity.class);
		List<Order> payOrders = new ArrayList<Order>();
		for (Good good : mGoods != null ? mGoods : new ArrayList<Good>()) {
			if (good.isChecked()) {
				Order tempOrder = new Order();
				tempOrder.setServiceType(ServiceType.Good);
				tempOrder.setCount(good.getBuyedCount());
				tempOrder.setOrderId(good.getItemOrderId());
				tempOrder.setGoodsName(good.getItemName());
				tempOrder.setPrice(Double.parseDouble(good.getItemcrPrice()));
				if (tempOrder.getServiceType() == ServiceType.Good) {
					String[] pays = mContext.getResources().getStringArray(R.array.charge_pay);
					tempOrder.setPayType(pays);
					payOrders.add(tempOrder);
				}
			}
		}
		if (payOrders.size() > 0) {
			intent.putExtra("orders", (Serializable) payOrders);
			mContext.startActivity(intent);
			finish();
		} else {
			showToast("\u03b4\u0461\ufffd\ufffd\ufffd\u03ba\u03b6\ufffd\ufffd\ufffd");
		}
	}

	@OnClick(R.id.act_back)
	public void btnActBackClick(View v) {
		finish();
	}

	/**
	 * Swipe-to-dismiss sends one type 3 remove request per dismissed position, carrying that
	 * item's order id. The list itself changes only in the request callback.
	 */
	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			for (int position : reverseSortedPositions) {
				updateCartList(3, position, mGoods.get(position).getItemOrderId());
			}
		}
	}

	/**
	 * 3删除商品 4清空购物车
	 */
	public void updateCartList(final int type, final int position, String orderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", loginUser.getUserId());
		params.put("orderId", orderId);
		params.put("type", type);
		String requestUrl = RequestFactory.getMallUrlString("cartUpdate?", params);
		js.httpRequestStr(requestUrl, Map.class, new JsonService.OnResponseListener() {
			@Override
			public void onResponseSuccess(Object obj) {
				Map<String, Object> response = (Map<String, Object>) obj;
				String status = response.get("status") + "";
				String msg = response.get("msg") + "";
				if ("0".equals(status)) {
					showToast(msg);
				} else {
					// On success, the local list is changed to match the server; after one item is
					// removed the totals are recomputed from the items still checked, and after
					// clearing all they go back to zero.
					if (type == 3) {
						mGoods.remove(position);
						totalPriceView.setText("\ufffd\ufffd\u01b7\ufffd\u0736\ue8fa0");
						totalCountView.setText("\ufffd\ufffd\u01b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd0");
						refItemAdapter();
					} else if (type == 4) {
						mGoods.clear();
						totalPriceView.setText("\ufffd\ufffd\u01b7\ufffd\u0736\ue8fa0");
						totalCountView.setText("\ufffd\ufffd\u01b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd0");
						mAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onResponseFailure(HttpException failure, String error) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(receiver);
	}

}
