/*
 * Shows the address search results from the "result" extra as address and city rows, and saves the
 * tapped row as the logged-in user's home or company address. A tap runs saveAddress. It reads the
 * "where" extra to pick home or company parameter names and sends the address and coordinates with
 * the user's id, name and password. Only when the server answers status "0" does it copy the same
 * values into the stored user and close the screen. A missing result list leaves the list empty
 * and shows a not-found toast.
 */
package com.cysalio.panjintong;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 地址搜索结果（SetAddressActivity 的 where、result）：点选一项即设为家庭（0）或公司（1）地址，经修改资料
 * 接口（17，参数名同 FreqAddressActivity）保存，成功后存入登录用户。
 */
@ContentView(R.layout.activity_location_list)
public class LocationListActivity extends AbActivity {
	@ViewInject(R.id.act_title)
	private TextView actTitle;
	@ViewInject(R.id.lv_location)
	private ListView lvLocation;
	/**
	 * Backs both the adapter and the click handler, because the position from onItemClick indexes
	 * straight into this list.
	 */
	private ArrayList<HashMap<String, String>> results;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		actTitle.setText(getString(R.string.address_setting));
		// The extra is cast unchecked, and each map is expected to hold "address", "city" and
		// "location".
		results = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("result");
		if (results == null) {
			results = new ArrayList<HashMap<String, String>>();
			showToast(R.string.address_not_found);
		}
		// SimpleAdapter maps the "address" and "city" keys, in that order, to the two text views
		// of each row.
		lvLocation.setAdapter(new SimpleAdapter(this, results, R.layout.lv_location_info,
				new String[] { "address", "city" }, new int[] { R.id.tv_loc_address, R.id.tv_loc_city }));
		lvLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				saveAddress(results.get(position));
			}
		});
	}

	private void saveAddress(final HashMap<String, String> poi) {
		final UserInfoDao dao = new UserInfoDao(this);
		final UserInfo user = dao.getCurrentLoginUser();
		if (user == null) {
			showToast(R.string.toast_pleaselogin);
			return;
		}
		// A missing extra counts as 0, so home. For example, where=1 fills clocation, clatitude
		// and clongtitude instead.
		final boolean home = getIntent().getIntExtra("where", 0) == 0;
		// Spaces are removed before the address is sent and stored, so "Main Road 12" becomes
		// "MainRoad12".
		final String address = poi.get("address").replaceAll(" ", "");
		// location is expected as "first,second". The first part goes to the latitude parameter
		// and the second to the longitude one.
		String[] latlng = poi.get("location").split(",");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", user.getUserId());
		params.put("userName", user.getUserName());
		params.put("password", user.getUserPassword());
		params.put(home ? "hlocation" : "clocation", address);
		params.put(home ? "hlatitude" : "clatitude", latlng[0]);
		params.put(home ? "hlongtitude" : "clongtitude", latlng[1]);
		new JsonService(this).request(RequestFactory.MODIFY_INFO, params, Map.class, new JsonService.OnResponseListener() {
			@Override
			public void onResponseSuccess(Object o) {
				// status is compared as text, so a numeric 0 and a string "0" both count as
				// success. The stored user changes only here, after the server has accepted the
				// change, and the whole "first,second" string is kept as the coordinates.
				if ("0".equals(((Map<?, ?>) o).get("status") + "")) {
					if (home) {
						user.setHomeAddress(address);
						user.setHomeLatlng(poi.get("location"));
					} else {
						user.setCompanyAddress(address);
						user.setCompanyLatlng(poi.get("location"));
					}
					dao.saveOrUpdateUserInfo(user);
					finish();
				} else {
					showToast(((Map<?, ?>) o).get("msg") + "");
				}
			}

			@Override
			public void onResponseFailure(HttpException error, String msg) {
				// A network failure shows a toast and leaves the list open for another tap.
				showToast(R.string.login_failed);
			}
		});
	}

	@OnClick(R.id.act_back)
	public void btnBackClick(View v) {
		finish();
	}
}
