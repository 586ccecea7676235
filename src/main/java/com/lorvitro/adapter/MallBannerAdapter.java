/*
 * Binds a list of categories to rows that each show one banner image and up to three goods tiles
 * with prices. getView reuses rows through a ViewHolder whose views ViewUtils injects from the
 * @ViewInject ids. It hides every goods slot, then shows and fills one slot per good. Clicks never
 * go through the list itself: isEnabled is false for every row. The banner and goods images each
 * get their own listener, which forwards to whichever OnBannerClickListener or OnGoodClickListener
 * is set at the moment of the click.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvitro.entity.Banner;
import com.lorvitro.entity.Category;
import com.lorvitro.entity.Good;
import com.lorvitro.utils.AppAdaTool;
import com.lorvitro.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

import java.util.List;

/**
 * T is only carried through Category; getView treats each category's item list as a list of Good
 * whatever T is.
 */
public class MallBannerAdapter<T> extends BaseAdapter {

    /**
     * Held by reference, not copied, so callers that change the list must call
     * notifyDataSetChanged for the rows to follow.
     */
    private List<Category<T>> mListData;
    private LayoutInflater mInflater;
    private Context mContext;
    private BitmapUtils mBitmapUtils;
    /**
     * Both listener fields may stay null; each click handler checks for null before forwarding, so
     * clicks do nothing until a setter is called.
     */
    private OnBannerClickListener onBannerClickListener;
    private OnGoodClickListener onGoodClickListener;


    public interface OnBannerClickListener {
        public void onBannerClick(View v, Banner banner);
    }

    public interface OnGoodClickListener {
        public void onItemClick(View v, Good item, int itemid);
    }


    public MallBannerAdapter(List<Category<T>> data, Context context) {
        this.mListData = data;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mBitmapUtils = BitmapHelp.getBitmapUtils(context);
    }

    @Override
    public int getCount() {
        return this.mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning false for every position makes whole rows neither clickable nor selectable, so the
     * banner and goods image listeners are the only click targets.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LogUtils.i("getView");

        final Category<T> category = mListData.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated with no parent; the holder is stored as the view's tag so a recycled view
            // skips inflation and injection.
            convertView = mInflater.inflate(R.layout.lv_category_banner, null);
            viewHolder = new ViewHolder();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // With no banner, the banner view's image and listener are cleared.
        final Banner banner = category.getBanner();
        if (banner != null) {
            mBitmapUtils.display(viewHolder.itemBanner, banner.getCategoryImageUrl());
            AppAdaTool.adaView(mContext, viewHolder.itemBanner, mContext.getResources()
                    .getDimension(R.dimen.mall_display_width));
            // The handler reads onBannerClickListener when clicked, not when bound, so a listener
            // set after the row is drawn still receives banner clicks.
            viewHolder.itemBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerClickListener != null) {
                        onBannerClickListener.onBannerClick(v, banner);
                    }
                }
            });
        } else {
            viewHolder.itemBanner.setImageDrawable(null);
            viewHolder.itemBanner.setOnClickListener(null);
        }

        // Unchecked cast: an item list holding anything other than Good objects fails with
        // ClassCastException when an element is read below.
        final List<Good> goods = (List<Good>) category.getItemLists();
        // Hiding all three slots first matters because rows are recycled. A row that showed three
        // goods and is now bound to a category with one would otherwise keep its old second and
        // third tiles.
        setItemGone(viewHolder);

        // With a null or empty goods list, all three slots stay hidden and only the banner is
        // shown.
        if (goods != null && goods.size() > 0) {

            // Only indices 0 to 2 have a case, so at most three goods are shown. For a list of
            // five, the loop runs five times, but indices 3 and 4 match nothing.
            for (int i = 0; i < goods.size(); i++) {
                switch (i) {
                    case 0:

                        viewHolder.item1.setVisibility(View.VISIBLE);

                        mBitmapUtils.display(viewHolder.itemImage1, goods.get(0).getItemImageUrl());
                        AppAdaTool.adaView(mContext, viewHolder.itemImage1, mContext
                                .getResources().getDimension(R.dimen.mall_display_width));
                        viewHolder.itemPrice1.setText(goods.get(0).getItemcrPrice());

                        // The itemid passed on is the slot index, so slot 0 always reports
                        // goods.get(0) with id 0.
                        viewHolder.itemImage1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onGoodClickListener != null) {
                                    onGoodClickListener.onItemClick(v, goods.get(0), 0);
                                }
                            }
                        });
                        break;
                    case 1:

                        viewHolder.item2.setVisibility(View.VISIBLE);
                        mBitmapUtils.display(viewHolder.itemImage2, goods.get(1).getItemImageUrl());
                        AppAdaTool.adaView(mContext, viewHolder.itemImage2, mContext
                                .getResources().getDimension(R.dimen.mall_display_width));
                        viewHolder.itemPrice2.setText(goods.get(1).getItemcrPrice());

                        viewHolder.itemImage2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onGoodClickListener != null) {
                                    onGoodClickListener.onItemClick(v, goods.get(1), 1);
                                }
                            }
                        });
                        break;
                    case 2:

                        viewHolder.item3.setVisibility(View.VISIBLE);
                        mBitmapUtils.display(viewHolder.itemImage3, goods.get(2).getItemImageUrl());
                        AppAdaTool.adaView(mContext, viewHolder.itemImage3, mContext
                                .getResources().getDimension(R.dimen.mall_display_width));
                        viewHolder.itemPrice3.setText(goods.get(2).getItemcrPrice());

                        viewHolder.itemImage3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onGoodClickListener != null) {
                                    onGoodClickListener.onItemClick(v, goods.get(2), 2);
                                }
                            }
                        });

                        break;
                }
            }
        } else {
            return convertView;
        }
        return convertView;
    }


    /**
     * Hides only the three RelativeLayout containers, item1 to item3; the image and price views
     * inside keep their last content until that slot is filled again.
     */
    private void setItemGone(ViewHolder viewHolder) {
        viewHolder.item1.setVisibility(View.GONE);
        viewHolder.item2.setVisibility(View.GONE);
        viewHolder.item3.setVisibility(View.GONE);
    }


    /**
     * Filled by ViewUtils.inject from the annotated ids of the inflated lv_category_banner layout;
     * the holder and its row view stay paired through the view's tag.
     */
    static class ViewHolder {
        @ViewInject(R.id.item_banner)
        private ImageView itemBanner;
        @ViewInject(R.id.item_iamge1)
        private ImageView itemImage1;
        @ViewInject(R.id.item_price1)
        private TextView itemPrice1;
        @ViewInject(R.id.item_iamge2)
        private ImageView itemImage2;
        @ViewInject(R.id.item_price2)
        private TextView itemPrice2;
        @ViewInject(R.id.item_iamge3)
        private ImageView itemImage3;
        @ViewInject(R.id.item3)
        private RelativeLayout item3;
        @ViewInject(R.id.item2)
        private RelativeLayout item2;
        @ViewInject(R.id.item1)
        private RelativeLayout item1;
        @ViewInject(R.id.item_price3)
        private TextView itemPrice3;
    }


    public void setOnBannerClickListener(OnBannerClickListener onBannerClickListener) {
        this.onBannerClickListener = onBannerClickListener;
    }

    public void setOnGoodClickListener(OnGoodClickListener onGoodClickListener) {
        this.onGoodClickListener = onGoodClickListener;
    }
}
