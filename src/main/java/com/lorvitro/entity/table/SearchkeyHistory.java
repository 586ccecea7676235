package com.lorvitro.entity.table;

/**
 * 搜索历史。 data is the time of the last search, "yyyy-MM-dd HH:mm:ss", so it sorts as text.
 */
public class SearchkeyHistory {
	private int id;
	private String keyName;
	private String data;

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public void setData(String data) {
		this.data = data;
	}
}
