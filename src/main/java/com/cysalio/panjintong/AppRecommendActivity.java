/*
 * Shows a list of recommended apps. The adapter is bound to an empty list first; an APP_RECOMMEND
 * request then fills that same list with one Recomapp per response entry and refreshes the view.
 * The adapter maps iconUrl, name, desc and chargeType to four row views and loads images through
 * the shared bitmap helper.
 */
package com.cysalio.panjintong;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.entity.Recomapp;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description: 应用推荐
 */
@ContentView(R.layout.activity_app_recommend)
public class AppRecommendActivity extends AbActivity {

    @ViewInject(R.id.act_title)
    private TextView actTitle;
    @ViewInject(R.id.mlist_app)
    private ListView mListView;

    private MySimpleAdapter<Recomapp> adapter;
    private List<Recomapp> apps;

    private BitmapUtils mBitmapUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // This has to be set before initAppList, which passes it to the adapter for loading the
        // icons.
        mBitmapUtils = BitmapHelp.getBitmapUtils(this);
        actTitle.setText(getString(R.string.more_app_recommend));
        initAppList();
    }

    /**
     * 返回按钮点击事件
     * @Description:  返回按钮点击事件
     */
    @OnClick({ R.id.act_back })
    public void btnActBackClick(View v) {
        finish();
    }

    private void initAppList(){
        apps = new ArrayList<Recomapp>();
        // Rows appear only after the response adds to apps and the adapter is notified; until then
        // the list is empty.
        adapter = new MySimpleAdapter<Recomapp>(this,apps,R.layout.lv_recomapp,
                new String[]{"iconUrl","name","desc","chargeType"},
                new int[]{R.id.appIcon,R.id.appName,R.id.appDesc,R.id.appChargeType},
                mBitmapUtils);
        mListView.setAdapter(adapter);
        new JsonService(this).request(RequestFactory.APP_RECOMMEND, List.class, new JsonService.OnResponseListener() {
            @Override
            public void onResponseSuccess(Object result) {
                // Each element must be a Map or the cast throws. Entries are appended, so a second
                // response would add to the rows rather than replace them.
                for (Object app : (List<?>) result) {
                    apps.add(new Recomapp((Map<?, ?>) app));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResponseFailure(HttpException error, String msg) {
                showToast(R.string.login_failed);
            }
        });
    }
}
