// Stand-in for xUtils 2 (not served by any registry): a failure of DbUtils.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(String detailMessage) {
		super(detailMessage);
	}

	public DbException(Throwable throwable) {
		super(throwable);
	}
}
