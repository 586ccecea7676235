/*
 * Shows the image URLs from the "urls" extra in a ViewPager, opening at the "position" extra. The
 * position field follows scrolling, and finish returns it to the caller with result code 1.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.ab.activity.AbActivity;
import com.lorvitro.adapter.ViewPagerAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_picture_scan)
public class PictureScan extends AbActivity {

    private ViewPagerAdapter mPagerAdapter;

    private int position;

    private Intent intent;

    @ViewInject(R.id.viewpage)
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initPicData();

    }

    private void initPicData() {

        List<String> listuris = new ArrayList<String>();
        intent = getIntent();
        listuris = intent.getStringArrayListExtra("urls");
        position = intent.getIntExtra("position", 0);
        // Without "urls" no adapter is set, and position stays as passed in.
        if (listuris != null) {
            mPagerAdapter = new ViewPagerAdapter(this, listuris);
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setCurrentItem(position);
            mViewPager.setEnabled(false);
            mViewPager
                    .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int arg0) {
                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1,
                                int arg2) {
                            // arg0 is the index of the leftmost visible page, so once a page
                            // settles, position equals that page's index.
                            position = arg0;
                        }

                        @Override
                        public void onPageScrollStateChanged(int arg0) {
                        }
                    });
        }

    }

    @Override
    public void finish() {
        // The incoming intent is reused as the result, so the caller gets its own extras back
        // along with the updated position.
        intent.putExtra("position", position);
        setResult(1, intent);
        super.finish();
    }

}
