/*
 * Looks up the bank cards bound to the user from the "userId" extra as soon as the screen opens.
 * The lookup posts marked "get_card_query" with a JSON string holding user_id. With no cards it
 * opens the card-binding screen with payQRCodeBangCard 1 and closes itself. Otherwise it shows the
 * first card's bank name and the tail of its number.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvitro.utils.JsonService;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 付款码：收到 "userId"。先查已绑定的银行卡（易宝 get_card_query）：未绑卡则转去绑卡
 * （PanjinAddBankCardTwo，payQRCodeBangCard 1，绑卡成功后经 CozyShowActivity 回到本页），
 * 已绑卡则显示付款所用的卡。
 */
@ContentView(R.layout.panjintong_pay_scanning)
public class PayQRCodeActivity extends AbActivity {
	@ViewInject(R.id.pay_scanning_card_tv)
	private TextView tvCard;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		userId = getIntent().getStringExtra("userId");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("marked", "get_card_query");
		// The JSON body comes from a one-entry map, so userId "42" gives {"user_id":"42"}.
		params.put("jsonStr", new JSONObject(Collections.singletonMap("user_id", userId)).toString());
		new JsonService(this).httpRequest_old(0, "http://203.0.113.10:19003/supayservice/YeePayBankCard", params,
				Map.class, new JsonService.OnResponseListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponseSuccess(Object result) {
						List<Map<String, Object>> cards = (List<Map<String, Object>>) ((Map<String, Object>) result).get("list");
						// A missing list and an empty list are both treated as having no bound
						// card.
						if (cards == null || cards.isEmpty()) {
							Intent intent = new Intent(PayQRCodeActivity.this, PanjinAddBankCardTwo.class);
							intent.putExtra("userId", userId);
							intent.putExtra("payQRCodeBangCard", 1);
							startActivity(intent);
							finish();
						} else {
							// Only the first card in the list is shown.
							String cardNo = "" + cards.get(0).get("card_no");
							// The tail is the text after the first '#', so "6222#1234" shows 1234.
							// A number with no '#' gives indexOf -1, so substring(0) shows the
							// whole number.
							tvCard.setText(cards.get(0).get("bank_name") + "（尾号" + cardNo.substring(cardNo.indexOf('#') + 1) + "）");
						}
					}

					@Override
					public void onResponseFailure(HttpException error, String msg) {
						// A failed lookup keeps the screen open with the card text unchanged.
						Toast.makeText(PayQRCodeActivity.this, "查询银行卡失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@OnClick(R.id.return_but_pay_scanning)
	public void btnReturnClick(View v) {
		finish();
	}
}
