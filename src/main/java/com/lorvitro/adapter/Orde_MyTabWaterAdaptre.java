/*
 * Shows a list of orders, each held as a map, as list rows and reuses row views through a holder
 * kept in each view's tag. getView reads the keys "orderCreateTime", "orderId", "orderCount" and
 * "totalPrice" from the map at that position and writes them as text. The list is read on every
 * call, so a change to it shows once the list redraws.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

import java.util.List;
import java.util.Map;

public class Orde_MyTabWaterAdaptre extends BaseAdapter {
	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	private Context context;

	public Orde_MyTabWaterAdaptre(List<Map<String, Object>> data,
			Context mContext) {
		this.context = mContext;
		inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder built here is used only when a new row is inflated. A recycled row replaces
		// it with the holder stored in its tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.orde_mytabwateradaptreitem, null);

			// Fills the holder's annotated fields from the freshly inflated row, so they are set
			// before the tag is stored and before any text is written.
			ViewUtils.inject(holder, convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Joining with "" turns any value into text, so a key missing from the map shows as the
		// word "null" rather than throwing.
		holder.mBuildtime.setText("" + data.get(position).get("orderCreateTime"));
		// Every row gets the same drawable, whatever the order.
		holder.mIcon.setBackgroundResource(R.drawable.app_icon);
		holder.name.setText(""
				+ data.get(position).get("orderId"));
		holder.Usernumber.setText("" + data.get(position).get("orderCount"));
		holder.price.setText("" + data.get(position).get("totalPrice"));
		return convertView;
	}

	static class ViewHolder {
		@ViewInject(R.id.ivorder_icon)
		ImageView mIcon;
		@ViewInject(R.id.tvorder_name)
		TextView name;
		@ViewInject(R.id.tvorder_subtitle)
		TextView Usernumber;
		@ViewInject(R.id.tvorder_price)
		TextView price;
		@ViewInject(R.id.order_time)
		TextView mBuildtime;
	}

}
