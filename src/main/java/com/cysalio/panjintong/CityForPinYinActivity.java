/*
 * Shows a city list sorted by pinyin, with letter headings, built from data set up in code rather
 * than fetched. bindData has getcityData append five city maps, each with a sort key from
 * getPinyin, and sort them. It then copies each map into a ContentValues row that also holds the
 * province name from provincenameHashMap, and hands the rows to ListAdapter. The adapter shows a
 * letter heading on a row only when its key starts with a different letter than the row above.
 * Because of the earlier sort, that gives one heading per letter group.
 */
package com.cysalio.panjintong;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.utils.JsonService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

@ContentView(R.layout.activity_city_list)
public class CityForPinYinActivity extends AbActivity {
	@ViewInject(R.id.act_title)
	private TextView actTitle;

	@ViewInject(R.id.lv_city)
	private ListView cityListView;
	private BaseAdapter adapter;
	private JsonService js;
	/**
	 * Maps province id to province name; getprovinceData fills it and bindData reads it.
	 */
	HashMap<String, Object> provincenameHashMap = new HashMap<String, Object>();
	/**
	 * Working list of city maps; getcityData appends to it, so each call adds five more entries
	 * before sorting.
	 */
	ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
	// 键
	private static final String SORT_KEY = "sort_key";
	private static final String CITYNAME = "cityname";
	private static final String CITYID = "cityid";
	private static final String PROVINCEID = "provinceid";
	private static final String PROVINCENAME = "provincename";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		actTitle.setText("\ufffd\ufffd\ufffd\ufffd\u0461\ufffd\ufffd");
		js = new JsonService(this);

		bindData();

	}

	/**
	 * Compares by sort key string: returns 1 when s1's key sorts after s2's and -1 otherwise,
	 * equal keys included. For example "beijing" against "changsha" gives -1.
	 */
	Comparator<HashMap<String, Object>> comparator = new Comparator<HashMap<String, Object>>() {
		public int compare(HashMap<String, Object> s1, HashMap<String, Object> s2) {
			String str1 = s1.get(SORT_KEY).toString();
			String str2 = s2.get(SORT_KEY).toString();
			return (str1.compareTo(str2) > 0) ? 1 : -1;
		}
	};

	public void getcityData() {

		HashMap<String, Object> hashcityMap = new HashMap<String, Object>();
		hashcityMap.put(CITYID, "1");
		hashcityMap.put(CITYNAME, "\ufffd\u0d7a");
		hashcityMap.put(PROVINCEID, "0");
		// The sort key is the city name in lowercase pinyin without tones; the comparator and the
		// row headings both read it.
		hashcityMap.put(SORT_KEY, getPinyin(String.valueOf(hashcityMap.get(CITYNAME))));
		arrayList.add(hashcityMap);

		HashMap<String, Object> hashcityMap1 = new HashMap<String, Object>();
		hashcityMap1.put(CITYID, "2");
		hashcityMap1.put(CITYNAME, "\ufffd\ufffd\ufffd\ufffd");
		hashcityMap1.put(PROVINCEID, "0");
		hashcityMap1.put(SORT_KEY, getPinyin(String.valueOf(hashcityMap1.get(CITYNAME))));
		arrayList.add(hashcityMap1);
		HashMap<String, Object> hashcityMap2 = new HashMap<String, Object>();
		hashcityMap2.put(CITYID, "3");
		hashcityMap2.put(CITYNAME, "\ufffd\ufffd\ufffd\ufffd");
		hashcityMap2.put(PROVINCEID, "0");
		hashcityMap2.put(SORT_KEY, getPinyin(String.valueOf(hashcityMap2.get(CITYNAME))));
		arrayList.add(hashcityMap2);

		HashMap<String, Object> hashcityMap3 = new HashMap<String, Object>();
		hashcityMap3.put(CITYID, "4");
		hashcityMap3.put(CITYNAME, "\ufffd\ufffd\ufffd\ufffd");
		hashcityMap3.put(PROVINCEID, "0");
		hashcityMap3.put(SORT_KEY, getPinyin(String.valueOf(hashcityMap3.get(CITYNAME))));
		arrayList.add(hashcityMap3);

		HashMap<String, Object> hashcityMap4 = new HashMap<String, Object>();
		hashcityMap4.put(CITYID, "5");
		hashcityMap4.put(CITYNAME, "\ufffd\u4eba");
		hashcityMap4.put(PROVINCEID, "1");
		hashcityMap4.put(SORT_KEY, getPinyin(String.valueOf(hashcityMap4.get(CITYNAME))));
		arrayList.add(hashcityMap4);
		// Sorting puts cities with the same initial next to each other, which the heading logic in
		// getView relies on.
		Collections.sort(arrayList, comparator);

	}

	// 获取省份名字
	public void getprovinceData() {

		provincenameHashMap.put("0", "\u027d\ufffd\ufffd");
		provincenameHashMap.put("1", "\ufffd\ufffd\ufffd\ufffd");
	}

	public void bindData() {
		getcityData();
		// Province names must be in place before the loop below looks them up by provinceid.
		getprovinceData();
		if (arrayList != null && arrayList.size() > 0) {
			List<ContentValues> list = new ArrayList<ContentValues>();
			for (int i = 0; i < arrayList.size(); i++) {

				HashMap<String, Object> hashMap = arrayList.get(i);
				ContentValues cv = new ContentValues();
				String cityname = (String) hashMap.get(CITYNAME);
				Log.e("cityname", cityname);
				String cityid = (String) hashMap.get(CITYID);
				String provinceid = (String) hashMap.get(PROVINCEID);
				String sortKey = (String) hashMap.get(SORT_KEY);
				cv.put(CITYNAME, cityname);
				cv.put(CITYID, cityid);
				cv.put(PROVINCEID, provinceid);
				cv.put(SORT_KEY, sortKey);
				// A province id missing from the map yields the text "null" through
				// String.valueOf, not a null value.
				cv.put(PROVINCENAME, String.valueOf(provincenameHashMap.get(provinceid)));

				list.add(cv);

			}

			if (list.size() > 0)
				setAdapter(list);
		}
	}

	/**
	 * Serves the ContentValues rows to the list and exposes sections for fast scrolling.
	 */
	private class ListAdapter extends BaseAdapter implements SectionIndexer {

		private LayoutInflater inflater;
		private List<ContentValues> list;

		private HashMap<String, Integer> alphaIndexer;
		private String[] sections;

		public ListAdapter(Context context, List<ContentValues> list) {

			this.inflater = LayoutInflater.from(context);
			this.list = list;

			alphaIndexer = new HashMap<String, Integer>();
			// There is one section per row, not per letter: sections[i] holds the key of row i.
			sections = new String[list.size()];

			for (int i = 0; i < list.size(); i++) {
				// Running getPinyin again on a key already converted leaves it unchanged when all
				// its characters are at most 128. For duplicate keys, the map keeps the last row
				// index.
				String name = getPinyin(list.get(i).getAsString(SORT_KEY));
				alphaIndexer.put(name, i);

				sections[i] = name;
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row carries its ViewHolder in its tag, so findViewById runs only when a
			// new row is inflated.
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.lv_city_item, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.provincename = (TextView) convertView.findViewById(R.id.provincename);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			ContentValues cv = list.get(position);
			String name = cv.getAsString(CITYNAME);
			String provincename = cv.getAsString(PROVINCENAME);
			holder.name.setText(name);
			holder.provincename.setText(provincename);
			String previewStr, currentStr;
			currentStr = cv.getAsString(SORT_KEY);

			// Row 0 is compared against a single space, so it always shows a heading. For example,
			// keys beijing, baoding, changsha give headings b, none, c.
			if (position - 1 >= 0) {
				previewStr = list.get(position - 1).getAsString(SORT_KEY);
			} else {
				previewStr = " ";
			}

			// 首字母与上一项不同时显示字母标题
			if (previewStr.charAt(0) != currentStr.charAt(0)) {

				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(String.valueOf(currentStr.charAt(0)));
			} else {

				holder.alpha.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public int getPositionForSection(int section) {
			// 返回改字母所在的索引位置
			String s = sections[section];
			// Returns the index of the last row whose key equals that section's key.
			return alphaIndexer.get(s);

		}

		@Override
		public int getSectionForPosition(int position) {

			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

		private class ViewHolder {

			TextView alpha;
			TextView name;
			TextView provincename;

		}
	}

	private void setAdapter(List<ContentValues> list) {
		adapter = new ListAdapter(this, list);
		cityListView.setAdapter(adapter);

	}

	/* 获取汉字拼音的方法 */
	public static String getPinyin(String chinese) {

		StringBuffer pybf = new StringBuffer();

		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < arr.length; i++) {

			// Characters above 128 go through pinyin4j, lowercase and without tones; others pass
			// through as they are, so "K2" stays "K2".
			if (arr[i] > 128) {
				try {
					// Only the first reading is used, so a character with several readings always
					// gets its first listed one; a character with none is kept as it is.
					String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat);
					pybf.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(arr[i]));
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pybf.append(arr[i]);
			}

		}

		return pybf.toString();
	}

	@OnClick(R.id.btn_act_back)
	public void btnActBackClick(View v) {
		finish();
	}

}
