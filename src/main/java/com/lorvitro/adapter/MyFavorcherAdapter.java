/*
 * Binds vouchers to rows of a caller-supplied layout, showing icon, name, prices, order count, an
 * optional validity range and, in edit mode, a selection checkbox. The checkbox writes its state
 * back into the Voucher at that position, so the list itself carries the selection for other code
 * to read. Whether icons load is decided once, from SharePrefereceHelper, when the adapter is
 * built.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitro.entity.Voucher;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

import java.util.List;

public class MyFavorcherAdapter extends BaseAdapter {
    private static final String TAG = "MyFavorcherAdapter";
    private List<Voucher> mData;
    private LayoutInflater mInflater;
    private BitmapUtils mBitmapUtils;
    private Context mContext;
    /**
     * Layout id inflated for every row; it must contain every id the ViewHolder injects.
     */
    private int resource;
    /**
     * Read only in the constructor, so a change to the preference affects adapters created
     * afterwards, not this one.
     */
    private boolean showIcon;

    public MyFavorcherAdapter(Context context, List<Voucher> data, int resource) {
        super();
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
        this.mBitmapUtils = BitmapHelp.getBitmapUtils(context);
        this.mContext = context;
        this.resource = resource;

        showIcon = SharePrefereceHelper.getInstance(context).isShowPic();

    }

    @Override
    public int getCount() {
        return this.mData.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Voucher voucher = mData.get(position);
        ViewHolder vh = null;
        if (convertView == null) {

            convertView = mInflater.inflate(resource, null);

            vh = new ViewHolder();
            ViewUtils.inject(vh, convertView);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        if (voucher != null) {

            if (showIcon) {
                mBitmapUtils.display(vh.ivIcon, voucher.getIconUrl());
            } else {
                // With icons off only a background is set; an image displayed earlier into a
                // recycled ImageView is not cleared here.
                vh.ivIcon.setBackgroundResource(R.drawable.pic_eror);
            }
            vh.tvName.setText(voucher.getName());
            // Both prices must be non-null strings. Only when both are exactly "0" is the free
            // label shown and the original price hidden. A current price of "0" with an original
            // of "10" takes the else branch and shows both.
            if (voucher.getCurPrice().equals("0") && voucher.getOrgPrice().equals("0")) {
                vh.tvCurPrice.setText("免 费");
                vh.tvOrgPrice.setVisibility(View.GONE);
            } else {
                vh.tvCurPrice.setText(voucher.getCurPrice());
                vh.tvOrgPrice.setVisibility(View.VISIBLE);
                vh.tvOrgPrice.setText(voucher.getOrgPrice());
                // setFlags replaces the paint's flags with the strike-through flag alone rather
                // than adding it to the existing ones.
                vh.tvOrgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
            vh.tvCount.setText(voucher.getOrderCount());
            // The expiry line joins two resource strings around the two dates, and it is shown
            // only when both dates are present.
            if (voucher.getBuildtime() != null && voucher.getValidtime() != null) {
                vh.tvExpireDate.setVisibility(View.VISIBLE);
                vh.tvExpireDate.setText(mContext.getString(R.string.sale_expire_date)
                        + voucher.getBuildtime() + mContext.getString(R.string.date_to)
                        + voucher.getValidtime());
            } else {
                vh.tvExpireDate.setVisibility(View.GONE);
            }
            vh.divide.setVisibility(View.GONE);

            if (voucher.isEditable()) {
                vh.mCheckBox.setVisibility(View.VISIBLE);

                // The listener is attached before setChecked so that setChecked notifies this
                // row's own listener, which writes the same value back to its own voucher. In the
                // other order, a listener left over from a recycled row would copy this state into
                // a different voucher.
                vh.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mData.get(position).setChecked(isChecked);
                    }
                });
                vh.mCheckBox.setChecked(mData.get(position).isChecked());

            } else {
                vh.mCheckBox.setVisibility(View.GONE);
            }

        }
        return convertView;
    }


    static class ViewHolder {

        @ViewInject(R.id.tv_order_count)
        TextView tvCount;
        @ViewInject(R.id.item_divide)
        View divide;

        @ViewInject(R.id.iv_icon)
        ImageView ivIcon;
        @ViewInject(R.id.tv_voucherName)
        TextView tvName;
        @ViewInject(R.id.tv_org_price)
        TextView tvOrgPrice;
        @ViewInject(R.id.tv_cur_price)
        TextView tvCurPrice;
        @ViewInject(R.id.tv_expire_date)
        TextView tvExpireDate;
        @ViewInject(R.id.item_check)
        CheckBox mCheckBox;


    }

}
