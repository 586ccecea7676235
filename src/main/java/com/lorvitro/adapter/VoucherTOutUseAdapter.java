/*
 * Shows one row per TOutVoucher with its picture, shop name, price and count, and gives every row
 * the fixed status text "已过期" (expired). Rows are recycled through a ViewHolder kept in the view
 * tag, and the count container is hidden on each bind.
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

import com.lorvitro.entity.TOutVoucher;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

import java.util.List;

public class VoucherTOutUseAdapter extends BaseAdapter{
	/**
	 * Must be non-null and hold every shown position, since getCount, getItem and getView index it
	 * directly.
	 */
	private List<TOutVoucher> vList=null;
	private LayoutInflater li=null;
	private Context context;
	private OnBtnItemClickListener btnClickListener;
	private BitmapUtils mBitmapUtils;
	private boolean showIcon;
	public VoucherTOutUseAdapter(Context context,List<TOutVoucher> vList) {
		this.context=context;
		this.vList=vList;
		mBitmapUtils=BitmapHelp.getBitmapUtils(context);
		li=LayoutInflater.from(context);	
		// Picture setting is read once, so later changes need a new adapter.
		showIcon=SharePrefereceHelper.getInstance(context).isShowPic();
	}
	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final	TOutVoucher v=vList.get(position);
		ViewHolder holder=null;
			
			// New views are inflated without a parent and injected once; recycled ones reuse the
			// holder from their tag.
			if(convertView==null){
				convertView=li.inflate(R.layout.voucher_use_details, null);
				holder=new ViewHolder();
				ViewUtils.inject(holder,convertView);
				convertView.setTag(holder);
				
			}else{
				holder=(ViewHolder) convertView.getTag();
				
			}
			if(showIcon){
				mBitmapUtils.display(holder.ivIcon,v.getImageUrl());
			}else{
				// Without pictures no image is loaded and the fallback background is set instead.
				holder.ivIcon.setBackgroundResource(R.drawable.pic_eror);
			}
			
			holder.tvShopName.setText(v.getShopName());
			holder.tvPrice.setText(v.getPrice());
			holder.tvUseDetail.setText("已过期");
			holder.tvUseNum.setText(v.getCount());
			// The count container is hidden on each bind, so the count set above stays out of
			// view.
			holder.llNum.setVisibility(View.GONE);
		return convertView;
	}
	
	/**
	 * Stores a listener whose callback takes a data string and an int type.
	 */
	public void setBtnClickListener(OnBtnItemClickListener l){
		this.btnClickListener=l;
	}
	
	public interface  OnBtnItemClickListener{
		public void onBtnItemClick(String data,int type);
	}
	
	static class ViewHolder{
		@ViewInject(R.id.shop_image_iv_voucher)
		ImageView ivIcon;
		@ViewInject(R.id.shop_name_voucher_tv)
		TextView  tvShopName;
		@ViewInject(R.id.voucher_price_tv)
		TextView tvPrice;
		@ViewInject(R.id.usedetail_tv)
		TextView tvUseDetail;
		@ViewInject(R.id.num_v_d_tv)
		TextView tvUseNum;
		@ViewInject(R.id.v_d_num_ll)
		LinearLayout llNum;
	}
}
