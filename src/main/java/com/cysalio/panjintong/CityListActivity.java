/*
 * Lists the cities of one province for a chosen utility type and forwards the picked city.
 * initView reads proId and type from the starting intent. It maps type water, ele or coal to a
 * "current" extra of 0, 1 or 2 and a project id, then sends user id, province id and project id to
 * CITY_LIST. On success the returned "citylist" fills a simple adapter. Tapping a row reuses the
 * starting intent, so its extras go along with the added city code and name to WatelegasActivity,
 * and this screen closes.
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
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_city_list)
public class CityListActivity extends AbActivity {
	@ViewInject(R.id.act_title)
	private TextView actTitle;

	@ViewInject(R.id.lv_city)
	private ListView cityListView;

	private List<Map<String, Object>> cityList;
	private JsonService js;
	private Intent intent;
	private Map<String, Object> params;
	private UserInfo loginUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		params = new HashMap<String, Object>();
		cityList = new ArrayList<Map<String, Object>>();
		loginUser = new UserInfoDao(this).getCurrentLoginUser();
		intent = getIntent();
		initView();
	}

	public void initView() {
		actTitle.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\u0431\ufffd");
		String proid = intent.getStringExtra("proId");
		params.put("userId", loginUser.getUserId());
		params.put("provinceid", proid);
		String type = intent.getStringExtra("type");
		// Any other type leaves projectid unset and adds no "current" extra.
		if (type.equals("water")) {
			intent.putExtra("current", "0");
			params.put("projectid", "c2670");
		} else if (type.equals("ele")) {
			intent.putExtra("current", "1");
			params.put("projectid", "c2680");
		} else if (type.equals("coal")) {
			intent.putExtra("current", "2");
			params.put("projectid", "c2681");
		}
		js.requestBrandShop(RequestFactory.CITY_LIST, params, Map.class, new JsonService.OnResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponseSuccess(Object data) {
				// The field is replaced by the response list, and the adapter and click handler
				// below both read this same list.
				cityList = (List<Map<String, Object>>) ((Map<String, Object>) data).get("citylist");
				SimpleAdapter adapter = new SimpleAdapter(CityListActivity.this, cityList, R.layout.lv_citylist_item,
						new String[] { "cityname" }, new int[] { R.id.tv_cityname });
				cityListView.setAdapter(adapter);
				cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// The tapped position indexes cityList directly, since the adapter was
						// built over that same list.
						String citycode = (String) cityList.get(arg2).get("cityid");
						String city = (String) cityList.get(arg2).get("cityname");
						// Redirecting the starting intent keeps its proId, type and current extras
						// for the next screen.
						intent.setClass(CityListActivity.this, WatelegasActivity.class);
						intent.putExtra("citycode", citycode);
						intent.putExtra("city", city);
						startActivity(intent);
						// Finishing removes this list from the back stack, so going back from
						// WatelegasActivity does not return here.
						finish();
					}
				});
			}

			@Override
			public void onResponseFailure(HttpException e, String s) {
				// Any request failure shows the login_failed string.
				showToast(R.string.login_failed);
			}
		});
	}

	@OnClick(R.id.btn_act_back)
	public void btnActBackClick(View v) {
		finish();
	}

}
