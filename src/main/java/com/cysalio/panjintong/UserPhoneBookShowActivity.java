/*
 * Shows the device's phone contacts followed by SIM contacts in a list and hands a chosen number
 * back to BillPayment. onCreate reads the userId and userPhone extras, fills the name, number and
 * photo lists, then builds the adapter over them. Tapping a row strips the "+86" prefix, spaces
 * and hyphens from the number through getPhoneNo and starts BillPayment with it as "phoneChose".
 * The back button starts BillPayment with only the two original extras. Both paths finish this
 * screen.
 */
package com.cysalio.panjintong;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitro.adapter.MyListAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.InputStream;
import java.util.ArrayList;

@ContentView(R.layout.phone_use_dialog)
public class UserPhoneBookShowActivity extends Activity {

	@ViewInject(R.id.top_title_tv)
	private TextView tvTitle;
	@ViewInject(R.id.lv_phone_use_list)
	private ListView phoneBooklv;

	/**
	 * Filled side by side, so the same index refers to one contact in each list; SIM rows add a
	 * name and number only.
	 */
	private ArrayList<String> mContactsName = new ArrayList<String>();
	private ArrayList<String> mContactsNumber = new ArrayList<String>();
	private ArrayList<Bitmap> mContactsPhonto = new ArrayList<Bitmap>();

	private MyListAdapter adapter = null;
	private String userId = null;
	private String userPhone = null;

	// 联系人显示名称
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	// 电话号码
	private static final int PHONES_NUMBER_INDEX = 1;

	// 头像ID
	private static final int PHONES_PHOTO_ID_INDEX = 2;

	// 联系人的ID
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	/**
	 * Column order must match the *_INDEX constants above; change both together.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(UserPhoneBookShowActivity.this);

		// Passed back to BillPayment unchanged on both exit paths.
		userId = getIntent().getStringExtra("userId");
		userPhone = getIntent().getStringExtra("userPhone");
		tvTitle.setText("联系人");

		// Device contacts are read first, so they appear above SIM contacts; the adapter is built
		// only after both lists are filled.
		getPhoneContacts();
		getSIMContacts();
		initLv();
	}

	private void initLv() {
		// 创建Adapter
		adapter = new MyListAdapter(UserPhoneBookShowActivity.this,
				mContactsName, mContactsNumber, mContactsPhonto);
		// 为listView加载Adapter
		phoneBooklv.setAdapter(adapter);
		// 设置一个itemClick
		phoneBooklv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Log.i("aaaaa", mContactsNumber.get(position));
				// The clicked position indexes the number list directly.
				String phoneNo = getPhoneNo(mContactsNumber.get(position));
				Log.i("aaaaa", "=====userPhoneBook=====phoneNo==" + phoneNo);
				Intent intent = new Intent(UserPhoneBookShowActivity.this,
						BillPayment.class);
				intent.putExtra("userId", userId);
				intent.putExtra("phoneChose", phoneNo);
				intent.putExtra("userPhone", userPhone);
				startActivity(intent);
				// Finishing means Back from BillPayment does not return to this list.
				finish();
			}
		});
	}

	@OnClick(R.id.btn_top_back)
	private void returnClick(View view) {
		Intent intent = new Intent(UserPhoneBookShowActivity.this,
				BillPayment.class);
		intent.putExtra("userId", userId);
		intent.putExtra("userPhone", userPhone);
		startActivity(intent);
		finish();
	}

	/**
	 * 得到手机通讯录联系人信息
	 **/
	private void getPhoneContacts() {
		ContentResolver resolver = getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);

		// A null cursor adds nothing, leaving the list empty.
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);

				// 得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

				// 得到联系人头像ID
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

				// 得到联系人头像Bitamp
				Bitmap contactPhoto = null;

				// photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
				if (photoid > 0) {
					// The photo is opened by contact id; photoid only decides whether to try.
					Uri uri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, contactid);
					InputStream input = ContactsContract.Contacts
							.openContactPhotoInputStream(resolver, uri);
					contactPhoto = BitmapFactory.decodeStream(input);
				} else {
					// Contacts without a photo get the app icon, so every device contact adds one
					// bitmap.
					contactPhoto = BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_launcher);
				}

				mContactsName.add(contactName);
				mContactsNumber.add(phoneNumber);
				mContactsPhonto.add(contactPhoto);
			}

			// Closed only after every row has been read.
			phoneCursor.close();
		}
	}

	/**
	 * 
	 * 
	 * 得到手机SIM卡联系人人信息
	 * 
	 * **/
	private void getSIMContacts() {
		ContentResolver resolver = getContentResolver();
		// 获取Sims卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		// Uses the same projection, but only the name and number columns are read.
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,
				null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);

				mContactsName.add(contactName);
				mContactsNumber.add(phoneNumber);
			}

			phoneCursor.close();
		}
	}

	/**
	 * 去掉号码中的 +86 前缀、空格和连字符
	 */
	private String getPhoneNo(String number) {
		String phone = null;
		String[] phones = null;
		// substring(3) drops the first three characters, e.g. "+86 138 1234 5678" becomes "138
		// 1234 5678" after trimming, and the space branch then gives "13812345678".
		if (number.contains("+86")) {
			StringBuffer sbf = new StringBuffer();
			phone = number.substring(3).trim();
			// With one kind of separator the parts are split and rejoined, e.g. "138-1234-5678"
			// gives "13812345678".
			if (phone.contains("-") && !phone.contains(" ")) {
				sbf = new StringBuffer();
				phones = phone.split("-");
				for (int i = 0; i < phones.length; i++) {
					sbf.append(phones[i]);
				}
				phone = sbf.toString();
			} else if (phone.contains(" ") && !phone.contains("-")) {
				sbf = new StringBuffer();
				phones = phone.split(" ");
				for (int i = 0; i < phones.length; i++) {
					sbf.append(phones[i]);
				}
				phone = sbf.toString();
			}
			// Both separators: every space and hyphen is removed, so all parts are kept.
			if (phone.contains(" ") && phone.contains("-")) {
				// For example, "138-1234 5678" gives "13812345678".
				phone = phone.replace(" ", "").replace("-", "");
			}
		} else {
			// Numbers without the prefix follow the same separator rules; one with neither
			// separator is returned as is.
			if (number.contains("-") && !number.contains(" ")) {
				StringBuffer sbf = new StringBuffer();
				phones = number.split("-");
				for (int i = 0; i < phones.length; i++) {
					sbf.append(phones[i]);
				}
				phone = sbf.toString();
			} else if (number.contains(" ") && !number.contains("-")) {
				StringBuffer sbf = new StringBuffer();
				phones = number.split(" ");
				for (int i = 0; i < phones.length; i++) {
					sbf.append(phones[i]);
				}
				phone = sbf.toString();
			} else if (number.contains(" ") && number.contains("-")) {
				phone = number.replace(" ", "").replace("-", "");
			} else {
				phone = number;
			}
		}
		// Every branch assigns phone, so a non-null input never yields null.
		return phone;
	}
}
