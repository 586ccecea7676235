/*
 * Builds the More screen: a one-row table with a show-pictures switch saved in shared preferences,
 * and a list of four actions chosen by position. onCreate reads the current login user, adds the
 * table row before commit, then builds the list. Feedback re-reads the login user on each click
 * and sends logged-out users to the login screen. Clearing the cache asks first, then wipes shared
 * preferences and the internal cache and resets the preference helper.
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
import com.lorvitro.service.CheckUpdateService;
import com.lorvitro.utils.DataClearManager;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lorvitro.view.MyDialog;
import com.lorvitro.view.MyTableView;
import com.lorvitro.view.model.BasicItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_more)
public class MoreActivity extends AbActivity {

	@ViewInject(R.id.top_title_tv_)
	private TextView actTitle;
	@ViewInject(R.id.more_lv_function)
	private ListView lvFunction;
	@ViewInject(R.id.mTable_pic_show)
	private MyTableView mTablePicShow;
	/**
	 * dataList backs the adapter, and map is a scratch field refilled for each row.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map = null;
	private SimpleAdapter adapter = null;
	private UserInfo loginUser;
	private CheckUpdateService checkUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		UserInfoDao dao = new UserInfoDao(this);
		loginUser = dao.getCurrentLoginUser();
		actTitle.setText(getString(R.string.more));
		creatTableView();
		// commit comes after creatTableView has added the row and its check listener.
		mTablePicShow.commit();
		creatLv();
	}

	/**
	 * 根据需求创建ListView
	 */
	private void creatLv() {

		// 创建 意见反馈 item
		map = new HashMap<String, Object>();
		map.put("title", "意见反馈");
		map.put("img", R.drawable.arrow_r);
		dataList.add(map);
		map = new HashMap<String, Object>();

		// 创建清除缓存Item
		map.put("title", "清除缓存");
		map.put("img", R.drawable.arrow_r);
		dataList.add(map);
		map = new HashMap<String, Object>();

		// 创建关于我们
		map.put("title", "关于我们");
		map.put("img", R.drawable.arrow_r);
		dataList.add(map);
		map = new HashMap<String, Object>();
		// Unlike the first three rows, this title comes from a string resource.
		map.put("title", getString(R.string.more_check_update));
		map.put("img", R.drawable.arrow_r);
		dataList.add(map);

		// The order of dataList fixes the click positions: 0 is feedback, 1 is clear cache, 2 is
		// about us, 3 is check update.
		adapter = new SimpleAdapter(this, dataList, R.layout.more_function_lv, new String[] { "title", "img" }, new int[] { R.id.more_lv_title_tv,
				R.id.more_lv_iv });
		// 设置ListView 数据源
		lvFunction.setAdapter(adapter);

		lvFunction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
					long arg3) {
				switch (postion) { // 处理各个lv_item点击
				case 0: { // 意见反馈
					// The user is read again because they may have logged in or out since
					// onCreate.
					loginUser = new UserInfoDao(MoreActivity.this).getCurrentLoginUser();
					if (loginUser == null) {
						toNeedLogin();
						break;
					}
					startActivity(new Intent(MoreActivity.this,
							FeedbackActivity.class));
					break;
				}
				case 1: { // 缓存清理
					final MyDialog clearDialog = new MyDialog(MoreActivity.this);
					clearDialog.setDiaTitle("提        示");
					clearDialog.setDiaMessage("您确定要清除所有的缓存数据吗？");
					clearDialog.setPosText("清除");
					clearDialog.setNegText("取消");
					clearDialog.getDiaPos().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DataClearManager
											.cleanSharedPreference(MoreActivity.this);
									DataClearManager
											.cleanInternalCache(MoreActivity.this);
									// Runs after the raw clear. It is the static reset, while the
									// toggle uses getInstance(this).
									SharePrefereceHelper.resetPreference();
									showToast("已清除缓存");
									clearDialog.dismiss();
								}
							});
					clearDialog.getDiaNeg().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									clearDialog.dismiss();
								}
							});
					clearDialog.show();
					break;
				}
				case 2: { // 关于我们
					startActivity(new Intent(MoreActivity.this,
							AboutusActivity.class));
					break;
				}
				case 3: { // 检查更新
					// Each click creates a new CheckUpdateService, and the field keeps only the
					// latest one.
					checkUpdate = new CheckUpdateService(MoreActivity.this);
					checkUpdate.checkUpdate();
					break;
				}
				}
			}
		});

	}

	//未登陆跳转登陆
    private void toNeedLogin() {
		showToast(R.string.toast_pleaselogin);
		Intent i = new Intent(this, LoginActivity.class);
		// Starts login for a result with request code 0.
		startActivityForResult(i, 0);
	}
	
	
	/**
	 * 创建表视图
	 */
	private void creatTableView() {
		// 创建图片显示 Item
		mTablePicShow.addBasicItem(new BasicItem(getString(R.string.more_pic_show), true, SharePrefereceHelper.getInstance(this).isShowPic()));
		// The row's initial state comes from isShowPic, and each toggle writes the new value
		// straight back, so the stored flag and the switch stay in step. index is not read because
		// the table has only one row.
		mTablePicShow.setCheckListener(new MyTableView.CheckListener() {
			@Override
			public void onCheck(int index, boolean isChecked) {
				SharePrefereceHelper.getInstance(MoreActivity.this).setShowPic(
						isChecked);
				if (isChecked) {
					showToast("已开启优惠券图片显示");
				} else {
					showToast("已关闭优惠券图片显示");
				}
			}
		});
	}
}
