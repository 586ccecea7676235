/*
 * Reads and writes UserInfo rows through the shared database handle and caches the logged-in user
 * in a static field shared by all instances. getCurrentLoginUser fills the cache from the first
 * row with loginStatus true; saveOrUpdateUserInfo clears it so the next read goes back to the
 * table.
 */
package com.lorvitro.dao;

import android.content.Context;
import android.util.Log;

import com.lorvitro.entity.table.UserInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDao
{
	private DbUtils db;
	private static UserInfo loginUser;

	public void setLoginUser(UserInfo loginUser)
	{
		UserInfoDao.loginUser = loginUser;

	}

	public UserInfoDao(Context mContext)
	{
		db = DbHelper.create(mContext);
	}

	/**
	 * Matches on the userName column; returns null when no row matches or the query fails.
	 */
	public UserInfo findUserById(String userName)
	{
		UserInfo user = null;
		WhereBuilder whereBuilder = WhereBuilder.b("userName", "=", userName);
		try
		{
			user = db.findFirst(Selector.from(UserInfo.class).where(
					whereBuilder));
			Log.i("aaaa", "==============findUserById==============" + user);
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return user;

	}

	public List<UserInfo> findAllUser()
	{
		List<UserInfo> users = new ArrayList<UserInfo>();
		try
		{
			// The query result replaces the empty default, which survives only if the query
			// throws.
			users = db.findAll(UserInfo.class);
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return users;
	}

	public UserInfo findCurrentUser()
	{
		UserInfo user = null;
		WhereBuilder whereBuilder = WhereBuilder.b("loginStatus", "=", true);
		try
		{
			user = db.findFirst(Selector.from(UserInfo.class).where(
					whereBuilder));
			Log.i("aaaa", "==============findCurrentUser==============" + user);
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return user;

	}

	public UserInfo getCurrentLoginUser()
	{
		if (loginUser == null)
		{
			// A null result is not cached, so each call queries again until a logged-in row
			// exists.
			loginUser = findCurrentUser();
		}
		return loginUser;
	}

	public void saveOrUpdateUserInfo(UserInfo userInfo)
	{
		try
		{
			db.saveOrUpdate(userInfo);
			clearLoginInfo();
		} catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	public void inSertUserInfo(UserInfo userInfo)
	{
		try
		{
			// saveBindingId stores the row and writes its generated id back into userInfo before
			// it becomes the cached user.
			db.saveBindingId(userInfo);
			loginUser = userInfo;
		} catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	public void clearLoginInfo()
	{

		if (loginUser != null)
		{

			loginUser = null;
		}
	}
}
