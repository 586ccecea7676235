/*
 * Lists bank cards in a payment choice dialog, one row per map in bankList. Each row shows the
 * "name" value as a title and the "detail" value as the card's ending digits. An image marks the
 * row whose "chose" value reads as true. Every call inflates a fresh row and ignores convertView,
 * so no view is reused.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysalio.panjintong.R;

import java.util.List;
import java.util.Map;

public class QuickPaymentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> bankList;

	public QuickPaymentAdapter(Context context,
			List<Map<String, Object>> bankList) {
		this.context = context;
		this.bankList = bankList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return bankList.size();
	}

	@Override
	public Object getItem(int position) {
		return bankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new view is built each time, so nothing from an earlier row can leak into this one.
		View mView = inflater.inflate(R.layout.quick_payment_dialog, null);
		ImageView imvImg = (ImageView) mView.findViewById(R.id.qpd_item_img);
		TextView tvTitle = (TextView) mView.findViewById(R.id.qpd_item_title);
		TextView tvEndNo = (TextView) mView.findViewById(R.id.qpd_item_endNO);
		ImageView ivChose = (ImageView) mView.findViewById(R.id.qpd_chose_iv);
		// Joining with "" means a missing key shows as "null" instead of throwing.
		String title = bankList.get(position).get("name") + "";
		String endNo = bankList.get(position).get("detail") + "";
		String chose = bankList.get(position).get("chose") + "";
		tvTitle.setText(title);
		// Wraps the detail in parentheses after a fixed prefix, e.g. detail 1234 gives "(尾号1234)".
		tvEndNo.setText("(尾号" + endNo + ")");
		Log.i("aaaaa","======================================"+chose);
		// The row counts as chosen only when its value's text is exactly "true". A Boolean true
		// works, while "TRUE", a missing key (read as "null") or anything else counts as not
		// chosen.
		boolean flag=Boolean.parseBoolean(chose.equals("true")+"");
		if (flag) {
			ivChose.setBackgroundResource(R.drawable.button_xuanzhong);
		} else {
			// Unchosen rows get a colour resource as background instead of the check drawable.
			ivChose.setBackgroundResource(R.color.text_color_pressed);
		}
		return mView;
	}

}
