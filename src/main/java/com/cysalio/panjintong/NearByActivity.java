/*
 * Builds a nearby screen with a location-choice dialog, three dropdown filter tabs and a voucher
 * list grouped by category, all filled from TestData. onCreate shows the dialog, builds the tabs
 * over ExpandTabView, then fills the list. mViewArray keeps the three popup views in tab order.
 * When a popup reports a choice, onRefresh finds that popup's index in mViewArray and writes the
 * chosen text into the tab title at that index. The dialog's home and company buttons set mLatLng
 * from a comma-separated location string. The location button asks MainActivity.instance to
 * request a location. The back key first closes any open dropdown and finishes only when none was
 * open.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.adapter.VoucherCategoryAdapter;
import com.lorvitro.entity.Category;
import com.lorvitro.entity.VouType;
import com.lorvitro.entity.Voucher;
import com.lorvitro.utils.TestData;
import com.lorvitro.view.CategoryPopuView;
import com.lorvitro.view.ExpandTabView;
import com.lorvitro.view.IntelsortPopuView;
import com.lorvitro.view.MyWhereDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/*
 * 附近页面
 * 使用自定义的ExpandTabView实现Tab切换和弹框选择
 */
@ContentView(R.layout.activity_nearby)
public class NearByActivity extends AbActivity {
	/**
	 * Taken from the static MainActivity.instance in onCreate; the dialog's location button calls
	 * through it.
	 */
	private MainActivity main;
	@ViewInject(R.id.act_title)
	private TextView actTitle;
	@ViewInject(R.id.act_back)
	private ImageView ivBack;
	@ViewInject(R.id.mExpandtabview)
	private ExpandTabView mExpandTabView;
	@ViewInject(R.id.lv_category)
	private ListView mLvCat;

	private String mHomeLoct;
	private String mCompLoct;
	/**
	 * Holds "lat,lng", built from the first two comma-separated fields of the home or company
	 * string.
	 */
	private String mLatLng;

	private VoucherCategoryAdapter<Voucher> categoryAdapter;
	private CategoryPopuView catItemView;
	private CategoryPopuView locItemView;
	private IntelsortPopuView sortItemView;
	/**
	 * List index equals tab index, in the same order as the titles passed to setValue.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		main = MainActivity.instance;
		// The back arrow is hidden; leaving this screen goes through onBackPressed.
		ivBack.setVisibility(View.GONE);
		actTitle.setText(getString(R.string.main_nearby));
		initView();
	}

	private void initView() {
		// The dialog is shown first, then the tabs and the list are set up behind it.
		showNavgDialog();
		initTabView();
		initVoucherList();
	}

	protected void onResume() {
		super.onResume();
	};

	/**
	 * 弹出导航菜单
	 */
	private void showNavgDialog() {
		final MyWhereDialog dialog = new MyWhereDialog(this);
		dialog.getBtnHome().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHomeLoct != null && !mHomeLoct.equals("")) {
					// Example: "31.2,121.5,x" splits into three parts, giving mLatLng =
					// "31.2,121.5". With fewer than two parts mLatLng keeps its earlier value, and
					// the toast then shows it, or "null" if it was never set.
					String[] locs = mHomeLoct.split(",");
					if (locs.length > 1) {
						mLatLng = locs[0] + "," + locs[1];
					}
					showToast(mLatLng + "");
				}
				// The dialog closes whether or not a location was set.
				dialog.dismiss();
			}
		});
		dialog.getBtnCompany().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCompLoct != null && !mCompLoct.equals("")) {
					String[] locs = mCompLoct.split(",");
					if (locs.length > 1) {
						mLatLng = locs[0] + "," + locs[1];
					}
					showToast(mLatLng + "");
				}
				dialog.dismiss();
			}
		});
		dialog.getBtnLocation().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Location lookup is delegated to MainActivity; this screen does not receive the
				// result here.
				main.reqLoction();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 初始化头部Tab信息
	private void initTabView() {
		// Both the type list and the region list come from TestData, not from a server.
		List<Category<VouType>> typeItems = TestData.getVoucherTypeData();
		List<Category<VouType>> regiItems = TestData.getRegiTypeData();

		String leftAllType = this.getString(R.string.expand_all_type);
		String midAllRegion = this.getString(R.string.expand_all_region);
		String rightSort = this.getString(R.string.expand_smart_sort);

		catItemView = new CategoryPopuView(this);
		locItemView = new CategoryPopuView(this);
		sortItemView = new IntelsortPopuView(this);

		catItemView.refItemData(typeItems);
		locItemView.refItemData(regiItems);

		// Add order fixes the tab positions 0, 1 and 2 and must match the title order in
		// mTextArray.
		mViewArray.add(catItemView);
		mViewArray.add(locItemView);
		mViewArray.add(sortItemView);

		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add(leftAllType);
		mTextArray.add(midAllRegion);
		mTextArray.add(rightSort);

		// setValue pairs title i with popup view i.
		mExpandTabView.setValue(mTextArray, mViewArray);

		initPopviewListener();
	}

	// 分类，区域，智能排序等弹框的监听
	private void initPopviewListener() {
		// Each popup reports either a selection, which retitles its own tab through onRefresh, or
		// a request to hide, which closes the dropdown.
		catItemView.setOnSelectListener(new CategoryPopuView.OnSelectListener() {
			@Override
			public void onTypeSelect(VouType vouType) {
				onRefresh(catItemView, vouType.getTypeName());
			}
			@Override
			public void onHidePressed() {
				mExpandTabView.onPressBack();
			}
		});

		locItemView.setOnSelectListener(new CategoryPopuView.OnSelectListener() {
			@Override
			public void onTypeSelect(VouType vouType) {
				onRefresh(locItemView, vouType.getTypeName());
			}
			@Override
			public void onHidePressed() {
				mExpandTabView.onPressBack();
			}
		});

		sortItemView.setOnSelectListener(new IntelsortPopuView.OnSelectListener() {
			@Override
			public void onConditSelect(String id, String showText) {
				// The sort popup passes its display text to the tab; the id goes only to the
				// toast.
				onRefresh(sortItemView, showText);
				showToast(showText + "=" + id);
			}
			@Override
			public void onHidePressed() {
				mExpandTabView.onPressBack();
			}
		});
	}

	// 初始化附近优惠列表
	private void initVoucherList() {
		// Declared final so the click listener can look up the category by index later.
		final List<Category<Voucher>> vouchers = TestData.getVoucherData();
		categoryAdapter = new VoucherCategoryAdapter<Voucher>(vouchers, this);
		mLvCat.setAdapter(categoryAdapter);
		mLvCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps a row of the flat list to its category index, because rows can be category
				// headers as well as vouchers.
				int entireIndex = categoryAdapter.getCategoryIndex(position);
				Object item = categoryAdapter.getItem(position);
				// Only Voucher rows open the detail screen; any other row type is ignored.
				if (item instanceof Voucher) {
					Intent intent = new Intent(NearByActivity.this,
							VoucherDetailActivity.class);
					Bundle bundle = new Bundle();
					LogUtils.i(((Voucher) item).getName());
					// Passes the seller of the category containing the clicked voucher, together
					// with the voucher itself.
					bundle.putSerializable("seller", vouchers.get(entireIndex)
							.getSeller());
					LogUtils.i(vouchers.get(entireIndex).getSeller()
							.getStoreName());
					intent.putExtra("bundle", bundle);
					intent.putExtra("voucher", (Voucher) item);
					startActivity(intent);
				}
			}
		});
	}

	private void onRefresh(View view, String showText) {
		// Closes the open dropdown before the title is updated.
		mExpandTabView.onPressBack();
		int position = getPositon(view);
		// A view not found in mViewArray gives -1 and is skipped. The title is rewritten only when
		// it differs from showText.
		if (position >= 0 && !mExpandTabView.getTitle(position).equals(showText)) {
			mExpandTabView.setTitle(showText, position);
		}
	}

	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			// Matches by reference, so it must be the same popup instance that was added in
			// initTabView.
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// 分类弹出状态下返回键优先下拉状态控件关闭
		if (!mExpandTabView.onPressBack()) {
			finish();
		}
	}
}
