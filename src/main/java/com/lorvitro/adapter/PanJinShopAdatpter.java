/*
 * Backs a list with ShopData items and inflates the shop row layout. Each row's injected views are
 * cached in a holder kept in the view's tag, so recycled rows skip the lookups. The list is held
 * by reference, so the item count always follows the caller's list.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitro.entity.ShopData;
import com.lorvitro.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

import java.util.List;

public class PanJinShopAdatpter  extends BaseAdapter{
	private Context context;
	private List<ShopData> shopDataList;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	private ImageView imageViewIocn;
	public PanJinShopAdatpter( Context context, List<ShopData> shopDataList){
		this.context=context;
		this.shopDataList=shopDataList;
		this.inflater=LayoutInflater.from(context);
		// The image loader comes from the shared BitmapHelp helper with this context.
		this.bitmapUtils=BitmapHelp.getBitmapUtils(context);
	}
	@Override
	public int getCount() {
		// The row count is the current size of the shared list. A null list throws here.
		return shopDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return shopDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHoder viewHoder=null;
		// A new row is inflated and injected only when the list view has no view to reuse.
		// Otherwise the holder saved in the tag is taken back.
		if(view==null){
			view=inflater.inflate(R.layout.activity_shop_discript_adapter,null);
			viewHoder=new ViewHoder();
			ViewUtils.inject(viewHoder, view);
			view.setTag(viewHoder);
		}else{
			viewHoder=(ViewHoder) view.getTag();
		}
		shopDataList.get(position).getDealImg();
		shopDataList.get(position).getDealName();
		shopDataList.get(position).getDealDesc();
		shopDataList.get(position).getDealWapUrl();
		shopDataList.get(position).getSalesNum();
		shopDataList.get(position).getShowMoney();
		shopDataList.get(position).getNowMoney();
		return view;
	}

	private class ViewHoder{
		@ViewInject(R.id.shop_iv_icon)
		ImageView imageViewIocn;
		@ViewInject(R.id.shop_tv_order_count)
		TextView textViewBuyedCount;
		@ViewInject(R.id.shop_tv_coupon)
		TextView textViewCouponName;
		@ViewInject(R.id.shop_tv_cur_price)
		TextView textViewCouponcrPrice;
		@ViewInject(R.id.shop_tv_org_price)
		TextView textViewCouponorPrice;
		@ViewInject(R.id.shop_tv_title)
		TextView textViewShopName;
}
}
