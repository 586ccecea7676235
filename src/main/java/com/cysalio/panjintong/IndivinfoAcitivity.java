/*
 * Shows the logged-in user's name and avatar and a one-row table whose row opens the
 * frequent-address screen. Tapping the avatar picks a replacement picture through
 * SelectPicActivity, and the returned bitmap is shown in place. createTableView must add the rows
 * before onCreate calls commit. finish, which the back button uses, sets result code 1 before
 * closing.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.view.MyTableView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 个人信息
 * 
 */
@ContentView(R.layout.activity_individual_info)
public class IndivinfoAcitivity extends AbActivity {
	@ViewInject(R.id.iv_pic)
	private ImageView ivPic;// 头像
	@ViewInject(R.id.tv_userName)
	private TextView tvUserName;// 用户名
	@ViewInject(R.id.mTable_info)
	private MyTableView mTableInfo;// 收货地址

	@ViewInject(R.id.top_title_tv)
	private TextView actTitle;

	private UserInfoDao mUserInfoDao;
	private BitmapUtils mBitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mUserInfoDao = new UserInfoDao(this);
		mBitmapUtils = new BitmapUtils(this);
		initLoginInfo();
		createTableView();
		mTableInfo.commit();
	}

	private void initLoginInfo() {
		// Expects a current login user to exist; the name and picture URL are read from it without
		// a null check.
		UserInfo userInfo = mUserInfoDao.getCurrentLoginUser();
		actTitle.setText(getString(R.string.user_indivi_info));
		tvUserName.setText(userInfo.getUserName());
		// Without a picture URL the default drawable is set as background, so a photo picked later
		// is drawn on top of it as the image.
		if (userInfo.getUserPicurl() != null) {
			mBitmapUtils.display(ivPic, userInfo.getUserPicurl());
		} else {
			ivPic.setBackgroundResource(R.drawable.my_pic);
		}
	}

	private void createTableView() {
		// 收货地址
		mTableInfo.addBasicItem(getString(R.string.user_frequent_address));
		mTableInfo.setClickListener(new MyTableView.ClickListener() {
			@Override
			public void onClick(int index) {
				// Index 0 is the only row added, the frequent-address item.
				switch (index) {
				case 0:

					// 修改收货地址
					startActivity(new Intent(IndivinfoAcitivity.this,
							FreqAddressActivity.class));
					break;
				default:
					break;
				}

			}
		});
	}

	// 更改头像
	@OnClick({ R.id.iv_pic })
	public void btnTouxiangClick(View v) {
		Intent intent = new Intent(this, SelectPicActivity.class);
		// Request code 0 is the one onActivityResult checks for.
		startActivityForResult(intent, 0);
	}

	// 获取图像
	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			Intent data) {
		// The result code is not checked: any returned intent whose extras hold a "data" bitmap
		// replaces the avatar on screen only, without updating the stored user.
		if (requestCode == 0) {
			if (data != null) {
				Bitmap photo = data.getExtras().getParcelable("data");
				Drawable drawable = new BitmapDrawable(photo);
				ivPic.setImageDrawable(drawable);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@OnClick({ R.id.top_back })
	public void btnActBackClick(View v) {
		finish();
	}

	@Override
	public void finish() {
		// Result code 1 is set on every exit through finish, whichever way the screen is closed.
		setResult(1);
		super.finish();
	}
}
