/*
 * Shows a lottery grid and, on creation, asks the lottery service for access. When the reply
 * carries a URL under MSG, that URL opens in WebBrowser on top of this screen. onCreate injects
 * the views first, so actTitle and gvLottery are set before the title is written and
 * getAllLotteries fills the grid. The back button closes the screen.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.service.LotteryService;
import com.lorvitro.utils.JsonService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_lottery)
public class LotteryActivity extends AbActivity {
	@ViewInject(R.id.act_title)
	private TextView actTitle;
	@ViewInject(R.id.gv_lottery)
	private GridView gvLottery;
	private List<Map<String, String>> lotteries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		actTitle.setText(getString(R.string.lottery));
		// The grid is filled before the request is sent, so its items show whatever the reply is.
		getAllLotteries();
		LotteryService ls = new LotteryService(this);
		ls.requetAccess(new JsonService.OnResponseListener() {
			@Override
			public void onResponseSuccess(Object json) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) json;
				@SuppressWarnings("unchecked")
				Map<String, Object> msg = (Map<String, Object>) map.get("MSG");
				if (msg != null && msg.get("URL") != null) {
					Intent intent = new Intent(LotteryActivity.this, WebBrowser.class);
					// Appending "" turns the URL value into a String whatever its type, because
					// the browser reads it as the "url" extra.
					intent.putExtra("url", msg.get("URL") + "");
					startActivity(intent);
				}

			}

			@Override
			public void onResponseFailure(HttpException error, String msg) {
			}
		});
	}

	@OnClick(R.id.btn_act_back)
	public void btnActBackClick(View v) {
		finish();
	}

	/**
	 * 获取所有的彩票
	 */
	private void getAllLotteries() {
		// Builds seven identical entries, each with the same icon and name. The keys "icon" and
		// "name" must match the from-array given to the adapter below.
		lotteries = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		for (int i = 0; i < 7; i++) {
			map = new HashMap<String, String>();
			map.put("icon", "http://img.joyiphone.net/Icon/2011-2/xlxezacd.png");
			map.put("name", "\ufffd\u0439\ufffd\ufffd\ufffd\ufffd");
			lotteries.add(map);
		}

		// Columns map by position: "icon" goes to item_icon and "name" goes to item_name in each
		// gv_service_item cell.
		MySimpleAdapter<Map> adapter = new MySimpleAdapter<Map>(this, lotteries, R.layout.gv_service_item, new String[] { "icon", "name" },
				new int[] { R.id.item_icon, R.id.item_name });
		gvLottery.setAdapter(adapter);
	}
}
