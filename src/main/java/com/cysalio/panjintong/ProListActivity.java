/*
 * Shows a fixed list of 30 entries in a ListView. Each entry is a map whose "pro" text is
 * displayed and whose "id" is carried along. Tapping a row opens CityListActivity with that row's
 * id and the "type" extra this screen was started with, so "type" passes through unchanged. The
 * back button only finishes the screen.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_pro_list)
public class ProListActivity extends AbActivity {

    @ViewInject(R.id.lv_pro)
    private ListView cityListView;

    // 本页面请求过来的intent
    private Intent intent;

    /**
     * This one list backs both the adapter and the click lookup, so a row's position is also its
     * index here.
     */
    private List<Map<String, Object>> proList;
    @ViewInject(R.id.act_title)
    private TextView actTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Kept so the click handler can read "type" later.
        intent = getIntent();
        // 列表数据
        proList = new ArrayList<Map<String, Object>>();
        actTitle.setText("\u02a1\ufffd\ufffd");
        initView();

    }

    /**
     * Appends the entries in display order, then binds them. It expects the freshly created list
     * from onCreate; a second call would add all 30 again and each row would appear twice.
     */
    public void initView() {

        // Each entry has two keys; only "pro" is bound to the row view, and "id" is used only on
        // click.
        Map<String, Object> fst = new HashMap<String, Object>();
        fst.put("pro", "\ufffd\ufffd\ufffd\ufffd");
        // Ids are sent as written; the order of these blocks decides which row sends which id.
        fst.put("id", "v2056");
        proList.add(fst);
        Map<String, Object> sec = new HashMap<String, Object>();
        sec.put("pro", "\ufffd\ufffd\ufffd\ufffd");
        sec.put("id", "v2129");
        proList.add(sec);

        Map<String, Object> thr = new HashMap<String, Object>();
        thr.put("pro", "\ufffd\u3f6d");
        thr.put("id", "v1955");
        proList.add(thr);

        Map<String, Object> four = new HashMap<String, Object>();
        four.put("pro", "\ufffd\ufffd\ufffd\ufffd");
        four.put("id", "v2070");
        proList.add(four);

        Map<String, Object> five = new HashMap<String, Object>();
        five.put("pro", "\ufffd\ufffd\ufffd\ufffd");
        five.put("id", "v2282");
        proList.add(five);

        Map<String, Object> six = new HashMap<String, Object>();
        six.put("pro", "\u027d\ufffd\ufffd");
        six.put("id", "v2159");
        proList.add(six);

        Map<String, Object> svn = new HashMap<String, Object>();
        svn.put("pro", "\ufffd\ufffd\ufffd\ufffd");
        svn.put("id", "v1953");
        proList.add(svn);

        Map<String, Object> eig = new HashMap<String, Object>();
        eig.put("pro", "\ufffd\ufffd\ufffd\ufffd ");
        eig.put("id", "v2101");
        proList.add(eig);

        Map<String, Object> nin = new HashMap<String, Object>();
        nin.put("pro", "\ufffd\ufffd\ufffd");
        nin.put("id", "v2089");
        proList.add(nin);

        Map<String, Object> ten = new HashMap<String, Object>();
        ten.put("pro", "\u027d\ufffd\ufffd");
        ten.put("id", "v2210");
        proList.add(ten);

        Map<String, Object> elv = new HashMap<String, Object>();
        elv.put("pro", "\ufffd\ufffd\ufffd\ufffd");
        elv.put("id", "v2171");
        proList.add(elv);

        Map<String, Object> twe = new HashMap<String, Object>();
        twe.put("pro", "\ufffd\u04f1\ufffd");
        twe.put("id", "v2198");
        proList.add(twe);

        Map<String, Object> thirt = new HashMap<String, Object>();
        thirt.put("pro", "\ufffd\ufffd\ufffd\u0279\ufffd");
        thirt.put("id", "v2043");
        proList.add(thirt);

        Map<String, Object> four2 = new HashMap<String, Object>();
        four2.put("pro", "\ufffd\ufffd\ufffd\ufffd");
        four2.put("id", "v1967");
        proList.add(four2);

        Map<String, Object> fif = new HashMap<String, Object>();
        fif.put("pro", "\ufffd\ufffd\ufffd\ufffd");
        fif.put("id", "v1986");
        proList.add(fif);

        Map<String, Object> sex = new HashMap<String, Object>();
        sex.put("pro", "\ufffd\ufffd\ufffd\ufffd");
        sex.put("id", "v1918");
        proList.add(sex);

        Map<String, Object> sev = new HashMap<String, Object>();
        sev.put("pro", "\ufffd\u00bd\ufffd");
        sev.put("id", "v2142");
        proList.add(sev);

        Map<String, Object> eit = new HashMap<String, Object>();
        eit.put("pro", "\ufffd\ufffd\ufffd\ufffd");
        eit.put("id", "v2091");
        proList.add(eit);

        Map<String, Object> nitn = new HashMap<String, Object>();
        nitn.put("pro", "\ufffd\u03fa\ufffd");
        nitn.put("id", "v2280");
        proList.add(nitn);

        Map<String, Object> nin2 = new HashMap<String, Object>();
        nin2.put("pro", "\ufffd\ufffd\ufffd\ufffd");
        nin2.put("id", "v2186");
        proList.add(nin2);

        Map<String, Object> ton2 = new HashMap<String, Object>();
        ton2.put("pro", "\ufffd\u0134\ufffd");
        ton2.put("id", "v1933");
        proList.add(ton2);

        Map<String, Object> two2 = new HashMap<String, Object>();
        two2.put("pro", "\ufffd\ufffd\ufffd\ufffd");
        two2.put("id", "v1904");
        proList.add(two2);

        Map<String, Object> two3 = new HashMap<String, Object>();
        two3.put("pro", "\ufffd\u3dab");
        two3.put("id", "v2228");
        proList.add(two3);

        Map<String, Object> two4 = new HashMap<String, Object>();
        two4.put("pro", "\ufffd\ufffd\ufffd\ufffd");
        two4.put("id", "v2260");
        proList.add(two4);

        Map<String, Object> two5 = new HashMap<String, Object>();
        two5.put("pro", "\ufffd\ufffd\ufffd\ufffd");
        two5.put("id", "v2269");
        proList.add(two5);

        Map<String, Object> two6 = new HashMap<String, Object>();
        two6.put("pro", "\ufffd\ufffd\ufffd\ufffd");
        two6.put("id", "v2118");
        proList.add(two6);

        Map<String, Object> two7 = new HashMap<String, Object>();
        two7.put("pro", "\ufffd\ufffd\ufffd\ufffd");
        two7.put("id", "v1892");
        proList.add(two7);

        Map<String, Object> two8 = new HashMap<String, Object>();
        two8.put("pro", "\ufffd\ufffd\ufffd\ufffd");
        two8.put("id", "v2297");
        proList.add(two8);

        Map<String, Object> two9 = new HashMap<String, Object>();
        two9.put("pro", "\ufffd\u0ea3");
        two9.put("id", "v2250");
        proList.add(two9);

        Map<String, Object> thw0 = new HashMap<String, Object>();
        thw0.put("pro", "\ufffd\ufffd\ufffd\ufffd");
        thw0.put("id", "v2072");
        proList.add(thw0);

        // 滑动ListView的时候调用设定好的适配器，把每个ListView的item的数据加载到视图上
        SimpleAdapter listItemAdapter = new SimpleAdapter(this, proList,
                R.layout.lv_citylist_item, new String[] { "pro" },
                new int[] { R.id.tv_cityname });

        // 往ListView中设定好的适配器
        cityListView.setAdapter(listItemAdapter);
        // 给每个listView中的item绑定点击事件，点击后跳转到城市列表
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Set up after the adapter, on the same list it reads from.
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {

                // arg2 is the tapped row's position. There are no header views, so it indexes
                // proList directly: tapping the first row gives 0 and sends "v2056".
                String proId = (String) proList.get(arg2).get("id");
                String proName = (String) proList.get(arg2).get("pro");

                // Read at click time from the starting intent; if that extra is absent, null is
                // forwarded.
                String type = intent.getStringExtra("type");

                Intent intent2 = new Intent();
                intent2.putExtra("proId", proId);
                intent2.putExtra("type", type);
                // An explicit class target, so CityListActivity receives proId and type.
                intent2.setClass(ProListActivity.this, CityListActivity.class);
                startActivity(intent2);
            }
        });

    }
    /**
     * Bound to the back button through the same injection step as the views.
     */
    @OnClick(R.id.act_back_btn)
    public void btnActBackClick(View v) {
        finish();
    }

}
