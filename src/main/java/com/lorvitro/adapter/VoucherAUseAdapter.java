/*
 * Binds a list of AUseVoucher entries into voucher_use_details rows, showing shop name, price and
 * count and labelling every row as used ("已使用"). Whether icons are downloaded is read once from
 * the shared preferences helper when the adapter is built, so a later change to that setting needs
 * a new adapter.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvitro.entity.AUseVoucher;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

import java.util.List;

public class VoucherAUseAdapter extends BaseAdapter {

	private Context context;
	private List<AUseVoucher> vList = null;
	private LayoutInflater li = null;
	private BitmapUtils mBitmapUtils;
	private boolean showIcon;

	public VoucherAUseAdapter(Context context, List<AUseVoucher> vList) {
		this.context = context;
		this.vList = vList;
		mBitmapUtils = BitmapHelp.getBitmapUtils(context);
		li = LayoutInflater.from(context);
		// Read once here; getView does not check the preference again.
		showIcon = SharePrefereceHelper.getInstance(context).isShowPic();
	}

	@Override
	public int getCount() {

		// vList must not be null; getCount and getItem use it directly.
		return vList.size();
	}

	@Override
	public Object getItem(int position) {

		return vList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		AUseVoucher av = vList.get(position);
		if (convertView == null) {
			convertView = li.inflate(R.layout.voucher_use_details, null);
			holder = new ViewHolder();
			// xUtils fills the holder's @ViewInject fields from the inflated row, once per new
			// view.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With pictures off, a fixed error drawable is set as the background instead of loading
		// getImageUrl.
		if (showIcon) {
			mBitmapUtils.display(holder.ivIcon, av.getImageUrl());
		} else {
			holder.ivIcon.setBackgroundResource(R.drawable.pic_eror);
		}
		
		holder.tvShopName.setText(av.getShopName());
		holder.tvPrice.setText(av.getPrice());
		holder.tvUseNum.setText(av.getCount());
		holder.tvUseDetail.setText("已使用");
		// The quantity block is hidden for used vouchers; tvUseNum inside it is still filled.
		holder.llNum.setVisibility(View.GONE);
		return convertView;
	}

	private OnBtnItemClickListener btnClickListener;

	public void setBtnClickListener(OnBtnItemClickListener btnClickListener) {
		this.btnClickListener = btnClickListener;
	}

	public static interface OnBtnItemClickListener {
		void onBtnItemClick(String str, int position);
	}

	/**
	 * Each field is resolved by ViewUtils.inject from the view id in its annotation.
	 */
	static class ViewHolder {
		@ViewInject(R.id.shop_image_iv_voucher)
		ImageView ivIcon;

		@ViewInject(R.id.shop_name_voucher_tv)
		TextView tvShopName;

		@ViewInject(R.id.voucher_price_tv)
		TextView tvPrice;

		@ViewInject(R.id.v_d_num_ll)
		LinearLayout llNum;

		@ViewInject(R.id.num_v_d_tv)
		TextView tvUseNum;

		@ViewInject(R.id.usedetail_tv)
		TextView tvUseDetail;
	}
}
