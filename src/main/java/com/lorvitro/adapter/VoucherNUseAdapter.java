/*
 * Binds a list of NUseVoucher entries into the shared voucher_use_details row layout, filling shop
 * name, price and count and labelling each row as unused ("未使用"). Icon loading follows the
 * show-picture preference, which is read once at construction.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitro.entity.NUseVoucher;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

import java.util.List;

public class VoucherNUseAdapter extends BaseAdapter {

	private Context context;
	private List<NUseVoucher> vList = null;
	private LayoutInflater li = null;
	private BitmapUtils mBitmapUtils;
	private boolean showIcon;
	
	public VoucherNUseAdapter(Context context, List<NUseVoucher> vList) {
		this.context = context;
		this.vList = vList;
		mBitmapUtils = BitmapHelp.getBitmapUtils(context);
		li = LayoutInflater.from(context);
		// Cached here, so later changes to the preference do not reach an existing adapter.
		showIcon = SharePrefereceHelper.getInstance(context).isShowPic();
	}

	@Override
	public int getCount() {

		// vList must be non-null; getCount and getItem use it directly.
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
		NUseVoucher nv = vList.get(position);
		if (convertView == null) {
			convertView = li.inflate(R.layout.voucher_use_details, null);
			holder = new ViewHolder();
			// ViewUtils.inject resolves the annotated holder fields once per new row; recycled
			// rows take the holder back from the tag.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (showIcon) {
			mBitmapUtils.display(holder.ivIcon, nv.getImageUrl());
		} else {
			// Picture-off fallback: a fixed error drawable is set as the background and nothing is
			// downloaded.
			holder.ivIcon.setBackgroundResource(R.drawable.pic_eror);
		}
		holder.tvShopName.setText(nv.getShopName());
		holder.tvPrice.setText(nv.getPrice());
		// Unlike the used-voucher adapter on the same layout, llNum is never bound here, so the
		// quantity block keeps the layout's own visibility.
		holder.tvUseDetail.setText("未使用");
		holder.tvUseNum.setText(nv.getCount());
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
	 * Same view ids as the used-voucher holder, minus the quantity container.
	 */
	static class ViewHolder {
		@ViewInject(R.id.shop_image_iv_voucher)
		ImageView ivIcon;

		@ViewInject(R.id.shop_name_voucher_tv)
		TextView tvShopName;

		@ViewInject(R.id.voucher_price_tv)
		TextView tvPrice;

		@ViewInject(R.id.num_v_d_tv)
		TextView tvUseNum;

		@ViewInject(R.id.usedetail_tv)
		TextView tvUseDetail;
	}
}
