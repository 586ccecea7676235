/*
 * Lazily opens one xUtils DbUtils handle on the "sopay.db" database at version 1, which each DAO
 * gets through create. A private helper can also create tables, logging any DbException instead of
 * throwing it.
 */
package com.lorvitro.dao;

import android.content.Context;

import com.lorvitro.entity.table.SearchkeyHistory;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class DbHelper
{
	/**
	 * The one shared handle; once it is set, later calls reuse it whatever Context they pass.
	 */
	private static DbUtils dbUtils;

	private DbHelper()
	{
	}

	private static void createAllTableIfExist(Context context)
	{
		dbUtils = create(context);
		try
		{
			dbUtils.createTableIfNotExist(SearchkeyHistory.class);
			dbUtils.createTableIfNotExist(UserInfoDao.class);

		} catch (DbException e)
		{

			e.printStackTrace();

		}
	}

	public static DbUtils create(Context context)
	{
		if (dbUtils == null)
			synchronized (DbHelper.class)
			{
				if (dbUtils == null)
					dbUtils = DbUtils.create(context, "sopay.db", 1,
							new DbUtils.DbUpgradeListener()
							{

								@Override
								public void onUpgrade(DbUtils db, int oldVersion,
										int newVersion)
								{

								}
							});
			}
		return dbUtils;
	}

}
