/*
 * Fragment where the user picks a city and a unit, enters an account and queries an amount before
 * going on to a confirmation screen. On view creation it reads the city name and code from the
 * host activity's intent, requests the unit list for that city under a fixed project id, and fills
 * the spinner from the reply. Picking a spinner entry stores its unitid and unitname. The next
 * button sends the account with the city code and chosen unitid held in cparams. The reply's
 * status and money then decide between a toast, a dialog, or starting ConfigWatelegasActivity with
 * the collected extras.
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

public class coalFragment extends Fragment {
	@ViewInject(R.id.tv_city)
	private TextView cityName;

	@ViewInject(R.id.rl_city)
	private RelativeLayout rlCity;
	@ViewInject(R.id.et_account)
	private EditText etAccount;
	@ViewInject(R.id.sp_company)
	private Spinner spCompany;
	@ViewInject(R.id.btn_next)
	private Button btNext;

	/**
	 * Body of the unit-list request only: cityid, userId and projectid.
	 */
	private Map<String, Object> params;

	private Intent intent;
	private JsonService js;

	/**
	 * Body of the account query: cityid is set in initView, unitid on each spinner selection, and
	 * userId, account and projectid on each tap of next, so a repeated tap overwrites the earlier
	 * values.
	 */
	private Map<String, Object> cparams;
	private UserInfo loginUser;

	/**
	 * Starts empty and is replaced by the server's unitlist, so spinner positions index whatever
	 * list arrived last.
	 */
	private List<Map<String, Object>> comList;
	/**
	 * Name of the selected unit, null until the spinner reports a selection; it is forwarded as
	 * the company extra.
	 */
	private String company;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_watelegas, null);
		ViewUtils.inject(this, view);
		params = new HashMap<String, Object>();
		cparams=new HashMap<String, Object>();
		// The user is read once per view creation, and its id goes into both requests.
		loginUser = new UserInfoDao(getActivity()).getCurrentLoginUser();
		comList = new ArrayList<Map<String, Object>>();
		js = new JsonService(getActivity());
		// The maps, loginUser and js must exist before initView, which fills the maps and sends
		// the request.
		initView();
		return view;
	}

	private void initView() {
		intent = getActivity().getIntent();
		String city = intent.getStringExtra("city");
		if(city!=null){
			cityName.setText(city);
		}
		String citycode = intent.getStringExtra("citycode");
		// Both branches set cityid in both maps, so the list request and the later query each
		// carry one; without a citycode extra the fixed id v2058 is used.
		if (citycode == null) {
			params.put("cityid", "v2058");
			cparams.put("cityid", "v2058");
		} else {
			params.put("cityid", citycode);
			cparams.put("cityid", citycode);
		}
		params.put("userId", loginUser.getUserId());
		params.put("projectid", "c2681");
		// On success the reply is cast to a map and its unitlist entry replaces comList before a
		// new adapter is built over it; on failure only a toast appears and no adapter is set.
		js.requestBrandShop(RequestFactory.COMPANY_LIST, params, Map.class,
				new JsonService.OnResponseListener() {

					@Override
					public void onResponseSuccess(Object t) {
						comList = (List<Map<String, Object>>) ((Map<String, Object>) t)
								.get("unitlist");
						FragmentSpinnerCityAdapter adapter = new FragmentSpinnerCityAdapter(
								getActivity(), comList);
						spCompany.setAdapter(adapter);
					}

					@Override
					public void onResponseFailure(HttpException error,
							String content) {
						Toast.makeText(getActivity(), R.string.login_failed, Toast.LENGTH_SHORT).show();

					}

				});

		// arg2 is the selected position and indexes comList, so the adapter and comList must hold
		// the same list in the same order.
		spCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				cparams.put("unitid", comList.get(arg2).get("unitid"));
				company=(String) comList.get(arg2).get("unitname");

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}

	/**
	 * Opens ProListActivity tagged with type coal.
	 */
	@OnClick(R.id.rl_city)
	private void toGetCity(View v) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ProListActivity.class);
		intent.putExtra("type", "coal");
		startActivity(intent);
	}

	@OnClick(R.id.btn_next)
	private void toNext(View v) {
		// Empty or whitespace-only input stops here with a toast, and no request is sent.
		String account = etAccount.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02ba\ufffd!", Toast.LENGTH_SHORT).show();
		} else {
			cparams.put("userId", loginUser.getUserId());
			// The field content itself is put here, while the emptiness check above used the
			// trimmed text.
			cparams.put("account", etAccount.getText());
			cparams.put("projectid", "c2681");
			js.requestBrandShop(RequestFactory.EXPENSE_GET, cparams, Map.class,
					new JsonService.OnResponseListener() {

						@Override
						public void onResponseSuccess(Object t) {
							// Each value is read by concatenating with an empty string, so a
							// missing key becomes the text null rather than throwing.
							String status = "" + ((Map<String, Object>) t).get("status");
							String msg = "" + ((Map<String, Object>) t).get("msg");
							String customername = ""
									+ ((Map<String, Object>) t)
											.get("customername");
							// Only status 1 counts as success; money is parsed from its string
							// form, for example "12.5" gives 12.5, and a zero or negative amount
							// shows the dialog instead of moving on.
							if (status.equals("1")) {
								Float money = Float.parseFloat("" + ((Map<String, Object>) t)
										.get("money"));
								Toast.makeText(getActivity(), msg,
										Toast.LENGTH_SHORT).show();
								if (money <= 0) {
									showDialog();
								} else {									
									// cityid and unitid are passed as strings, so a unitid that
									// was never selected arrives as the text null.
									Intent intent = new Intent();
									String account = ""
											+ etAccount.getText();									
									intent.putExtra("wate", "coal");
									intent.putExtra("account", account);
									intent.putExtra("money", money);
									intent.putExtra("company", company);
									intent.putExtra("cityid", ""+cparams.get("cityid"));
									intent.putExtra("unitid", ""+cparams.get("unitid"));
									intent.putExtra("customername", customername);
									intent.setClass(getActivity(),
											ConfigWatelegasActivity.class);
									startActivity(intent);
								}
							} else {
								// An empty server message falls back to a fixed text; otherwise
								// the server's message is shown.
								if(msg.equals("")){
									Toast.makeText(getActivity(), "\ufffd\ufffd\u046f\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(getActivity(), msg,Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onResponseFailure(HttpException error,
								String content) {
							Toast.makeText(getActivity(), R.string.login_failed, Toast.LENGTH_SHORT).show();

						}

					});
		}
	}

	/**
	 * Builds a dialog with a blank title whose negative button only dismisses it.
	 */
	private void showDialog() {
		MyDialog dialog = new MyDialog(getActivity());
		dialog.setDiaTitle("  ");
		dialog.setDiaMessage("\ufffd\ufffd\u03b4\u01f7\ufffd\ufffd");
		dialog.setNegText("\u0237\ufffd\ufffd");
		dialog.getDiaNeg().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

}
