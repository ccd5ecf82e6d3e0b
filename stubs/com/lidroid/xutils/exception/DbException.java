// Stand-in for xUtils 2 (com.lidroid.xutils), which cannot be had here: the checked failure of
// DbUtils.findFirst / saveOrUpdate.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String msg) {
		super(msg);
	}

	public DbException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
