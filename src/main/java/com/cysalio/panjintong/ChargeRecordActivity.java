/*
 * Shows the logged-in user's charge records. onCreate reads the current login user and puts that
 * user's id into params, then getData sends params to the CZJL request through JsonService. The
 * success callback stores the returned "records" list in a field, and refAdapter shows it. An
 * empty or missing list only shows a toast.
 */
package com.cysalio.panjintong;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_charge_record)
public class ChargeRecordActivity extends AbActivity {
	@ViewInject(R.id.act_title)
	private TextView actTitle;

	@ViewInject(R.id.lv_record)
	private ListView mLvRecords;// 数据显示
	private Map<String, Object> params;
	private JsonService js;
	private UserInfo loginUser;
	private List<Map<String, Object>> records;
	private MySimpleAdapter<Map<String, Object>> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		actTitle.setText(getString(R.string.recharge_recorde));

		js = new JsonService(this);
		params = new HashMap<String, Object>();
		// The result is used at once, so a user must be logged in before this screen opens.
		loginUser = new UserInfoDao(this).getCurrentLoginUser();
		params.put("userId", loginUser.getUserId());
		getData();

	}

	private void getData() {
		js.request(RequestFactory.CZJL, params, Map.class, new JsonService.OnResponseListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResponseSuccess(Object data) {
				// The response is read as a map whose "records" key holds a list of row maps. Each
				// row supplies the phone, money, payTime and status keys bound in refAdapter.
				records = (List<Map<String, Object>>) ((Map<String, Object>) data).get("records");

				if (records != null && records.size() > 0) {
					refAdapter();
				} else
					showToast("\ufffd\u07b3\ufffd\u05b5\ufffd\ufffd\u00bc");
			}

			@Override
			public void onResponseFailure(HttpException error, String msg) {

			}
		});

	}

	private void refAdapter() {
		// The adapter is built only on the first non-empty response; after that, refAdapter only
		// asks the existing adapter to redraw.
		if (adapter == null) {
			// The four keys map in order onto the four text views of one list item.
			adapter = new MySimpleAdapter<Map<String, Object>>(this, records, R.layout.lv_record_item,
					new String[] { "phone", "money", "payTime", "status" }, new int[] { R.id.item_record_phone,
							R.id.item_record_amount, R.id.item_record_time, R.id.item_record_status });
			mLvRecords.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

}
