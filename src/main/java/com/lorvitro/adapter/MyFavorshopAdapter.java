/*
 * Binds favourite stores to lv_favor_shop_item rows showing icon, name, address, brief and
 * distance. In edit mode it adds a checkbox that stores its state in the Store at the row's
 * position. Rows are reused through a tagged ViewHolder.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitro.entity.Store;
import com.lorvitro.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

import java.util.List;

public class MyFavorshopAdapter extends BaseAdapter {
    private static final String TAG = "MyFavorShopAdapter";
    private List<Store> mData;
    private LayoutInflater mInflater;
    private BitmapUtils mBitmapUtils;

    public MyFavorshopAdapter(Context context, List<Store> data) {
        super();
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
        this.mBitmapUtils = BitmapHelp.getBitmapUtils(context);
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
        Store shop = mData.get(position);
        ViewHolder vh = null;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.lv_favor_shop_item, null);

            vh = new ViewHolder();
            ViewUtils.inject(vh, convertView);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // A null store leaves the recycled row showing whatever it was last bound to.
        if (shop != null) {

            vh.mTitle.setText(shop.getStoreName());
            vh.mAddress.setText(shop.getAddress());
            vh.mDesp.setText(shop.getBrief());
            vh.mDistance.setText(shop.getDistance());
            mBitmapUtils.display(vh.mIcon, shop.getImgUrl());

            if (shop.isEditable()) {
                vh.mCheckBox.setVisibility(View.VISIBLE);
                // Setting the listener before setChecked matters for recycled rows. setChecked
                // then fires this row's listener, which stores a value it just read from the same
                // Store, instead of a previous row's listener writing it into another Store.
                vh.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // position is captured at bind time; the listener looks the store up in
                        // mData by that index whenever the box changes.
                        mData.get(position).setChecked(isChecked);

                    }
                });
                vh.mCheckBox.setChecked(mData.get(position).isChecked());
            } else {
                // When a store is not editable the checkbox is only hidden; the listener it
                // already had stays attached.
                vh.mCheckBox.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    static class ViewHolder {

        @ViewInject(R.id.item_icon)
        ImageView mIcon;
        @ViewInject(R.id.item_title)
        TextView mTitle;
        @ViewInject(R.id.item_address)
        TextView mAddress;
        @ViewInject(R.id.item_shop_desc)
        TextView mDesp;
        @ViewInject(R.id.item_shop_distance)
        TextView mDistance;
        @ViewInject(R.id.item_check)
        CheckBox mCheckBox;

    }
}
