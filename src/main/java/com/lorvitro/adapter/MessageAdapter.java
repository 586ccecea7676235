/*
 * Binds message records, each a map keyed by field name, to list rows that show a read-state icon,
 * title, content and date, reusing rows through a tagged ViewHolder.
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

public class MessageAdapter extends BaseAdapter {


    /**
     * Kept by reference; getCount and getView read it on every call.
     */
    private List<Map<String, Object>> mDatas;
    private LayoutInflater mInflater;
    private Context mContext;


    public MessageAdapter(List<Map<String, Object>> data, Context context) {
        this.mDatas = data;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Map<String, Object> obj = mDatas.get(position);

        ViewHolder vh;
        if (view == null) {
            view = mInflater.inflate(R.layout.lv_my_message_item, null);
            vh = new ViewHolder();
            ViewUtils.inject(vh, view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // Each map must hold an Integer under mesageisRead, because a missing key fails on
        // unboxing. A value of 0 selects ic_msg_weidu and any other value ic_msg_yidu, set as the
        // icon's background.
        int du = (Integer) obj.get("mesageisRead");
        // The three text values are cast to String and set as they are; a missing key yields null,
        // which TextView.setText accepts.
        String title = (String) obj.get("messageTitle");
        String content = (String) obj.get("messageContent");
        String date = (String) obj.get("messageCreatedate");
        if (du == 0) {
            vh.mImg.setBackgroundResource(R.drawable.ic_msg_weidu);
        } else {
            vh.mImg.setBackgroundResource(R.drawable.ic_msg_yidu);
        }
        vh.mTitle.setText(title);
        vh.mContext.setText(content);
        vh.mDate.setText(date);
        return view;
    }

    /**
     * mContext here is the content TextView and has nothing to do with the adapter's Context field
     * of the same name.
     */
    static class ViewHolder {
        @ViewInject(R.id.tv_msg_date)
        private TextView mDate;
        @ViewInject(R.id.tv_msg_content)
        private TextView mContext;
        @ViewInject(R.id.tv_msg_title)
        private TextView mTitle;
        @ViewInject(R.id.ic_msg_img)
        private ImageView mImg;
    }
}
