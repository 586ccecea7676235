/*
 * Lets the user pick a city and a company, enter an account and look up the amount due before
 * moving to a confirmation screen. onCreateView injects the views, creates two parameter maps and
 * calls initView. initView reads city and citycode from the host activity's intent, requests the
 * company list for that city and fills the spinner. Picking a company stores its unitid in cparams
 * and its unitname in company; the next button sends cparams with the account to the expense
 * lookup. A positive money value opens ConfigWatelegasActivity with the lookup data, and zero or
 * less shows a dialog.
 */
package com.lorvitro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.adapter.FragmentSpinnerCityAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.view.MyDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cysalio.panjintong.ConfigWatelegasActivity;
import com.cysalio.panjintong.ProListActivity;
import com.cysalio.panjintong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatelegasFragment extends Fragment {
	private View view;
	@ViewInject(R.id.tv_city)
	private TextView cityName;
	@ViewInject(R.id.et_account)
	private EditText etAccount;
	@ViewInject(R.id.btn_next)
	private Button btNext;
	@ViewInject(R.id.rl_city)
	private RelativeLayout rlCity;
	@ViewInject(R.id.sp_company)
	private Spinner spCompany;
	private JsonService js;
	private Intent intent;
	/**
	 * params drives the company-list request and cparams the expense lookup; initView gives both
	 * the same cityid.
	 */
	private Map<String, Object> params;
	private Map<String, Object> cparams;
	/**
	 * Replaced by the response's "unitlist"; spinner positions index directly into it.
	 */
	private List<Map<String, Object>> comList;
	private UserInfo loginUser;
	private MyDialog dialog;
	/**
	 * Stays null until the spinner reports a selection.
	 */
	private String company;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_watelegas, null);
		ViewUtils.inject(this, view);
		// Both maps must exist before initView, which fills them.
		params = new HashMap<String, Object>();
		cparams = new HashMap<String, Object>();
		loginUser = new UserInfoDao(getActivity()).getCurrentLoginUser();
		comList = new ArrayList<Map<String, Object>>();
		js = new JsonService(getActivity());
		initView();
		return view;
	}

	private void initView() {
		intent = getActivity().getIntent();
		String city = intent.getStringExtra("city");
		if (city != null) {
			cityName.setText(city);
		}
		String citycode = intent.getStringExtra("citycode");
		// Without a citycode extra, a fixed default city id goes into both maps.
		if (citycode == null) {
			params.put("cityid", "v2058");
			cparams.put("cityid", "v2058");
		} else {
			params.put("cityid", citycode);
			cparams.put("cityid", citycode);
		}
		params.put("userId", loginUser.getUserId());
		params.put("projectid", "c2670");

		js.requestBrandShop(RequestFactory.COMPANY_LIST, params, Map.class,
				new JsonService.OnResponseListener() {
					@Override
					public void onResponseSuccess(Object result) {
						// The adapter and the selection listener both read this list by position,
						// so the spinner index maps straight to an entry.
						comList = (List<Map<String, Object>>) ((Map<String, Object>) result)
								.get("unitlist");
						FragmentSpinnerCityAdapter adapter = new FragmentSpinnerCityAdapter(
								getActivity(), comList);
						spCompany.setAdapter(adapter);
					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {
						Toast.makeText(getActivity(), R.string.login_failed, Toast.LENGTH_SHORT).show();
					}
				});

		spCompany
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Each selection overwrites unitid, so cparams holds the latest choice
						// when next is pressed.
						cparams.put("unitid", comList.get(arg2).get("unitid"));
						company = (String) comList.get(arg2).get("unitname");
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
	}

	@OnClick(R.id.rl_city)
	private void toGetCity(View v) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ProListActivity.class);
		intent.putExtra("type", "water");
		startActivity(intent);
	}

	@OnClick(R.id.btn_next)
	private void toNext(View v) {
		// The trimmed text only gates the empty check; the request and the intent use the field's
		// raw contents.
		String account = etAccount.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02ba\ufffd!", Toast.LENGTH_SHORT).show();
		} else {
			cparams.put("userId", loginUser.getUserId());
			cparams.put("account", etAccount.getText());
			cparams.put("projectid", "c2670");

			js.requestBrandShop(RequestFactory.EXPENSE_GET, cparams, Map.class,
					new JsonService.OnResponseListener() {

						@Override
						public void onResponseSuccess(Object result) {
							// Each field is concatenated with "", so a missing key becomes the
							// text "null" rather than failing.
							String status = ((Map<String, Object>) result)
									.get("status") + "";
							String msg = ((Map<String, Object>) result).get(
									"msg") + "";
							String customername = ((Map<String, Object>) result)
									.get("customername") + "";

							if (status.equals("1")) {
								// money must arrive as a numeric string. It is read only once
								// status is "1".
								Float money = Float
										.parseFloat((String) ((Map<String, Object>) result)
												.get("money"));
								Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
								// For example, money "0.00" parses to 0 and shows the dialog,
								// while "35.5" opens the confirmation screen with 35.5.
								if (money <= 0) {
									showDialog();
								} else {
									Intent intent = new Intent();
									String account = etAccount.getText() + "";
									intent.putExtra("wate", "water");
									intent.putExtra("account", account);
									intent.putExtra("money", money);
									// Null here if no spinner selection has fired yet.
									intent.putExtra("company", company);
									intent.putExtra("customername",
											customername);
									intent.putExtra(
											"cityid",
											cparams.get("cityid") + "");
									intent.putExtra("unitid",
											cparams.get("unitid") + "");
									intent.setClass(getActivity(),
											ConfigWatelegasActivity.class);
									startActivity(intent);
								}
							} else {
								// An empty server message is replaced by a fixed toast; otherwise
								// the server's msg is shown.
								if (msg.equals("")) {
									Toast.makeText(getActivity(), "\ufffd\ufffd\u046f\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
											.show();
								}
							}
						}

						@Override
						public void onResponseFailure(HttpException error,
								String msg) {
							Toast.makeText(getActivity(), R.string.login_failed, Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * Builds a new local dialog each time instead of using the field; its negative button only
	 * dismisses it.
	 */
	private void showDialog() {
		final MyDialog dialog = new MyDialog(getActivity());
		dialog.setDiaTitle("  ");
		dialog.setDiaMessage("\ufffd\ufffd\u03b4\u01f7\ufffd\ufffd");
		dialog.setNegText("\u0237\ufffd\ufffd");
		dialog.getDiaNeg().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}
}
