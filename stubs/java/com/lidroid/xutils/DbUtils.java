// Stand-in for xUtils 2 (not served by any registry): stores entity objects in SQLite by reflection.
// Table: the class name with '.' as '_'. Columns: the non-static, non-transient fields of primitive,
// boxed, String or Date type (superclasses included); a field "id" or "_id" is the primary key, an
// integer one is AUTOINCREMENT and 0 means "not saved yet". Boolean is stored as 1/0, Date as
// milliseconds. Tables are created on first use; values always go in as SQL parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {
	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<Class<?>, Table>();

	private final SQLiteDatabase database;
	private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** The default database "xUtils.db", version 1. */
	public static DbUtils create(Context context) {
		return create(context, "xUtils.db", 1, null);
	}

	/** One DbUtils per database file. A version change calls the listener, then stores the new version. */
	public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
			DbUpgradeListener listener) {
		String path = context.getDatabasePath(dbName).getPath();
		DbUtils db = INSTANCES.get(path);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, db);
		}
		int oldVersion = db.database.getVersion();
		if (oldVersion != dbVersion) {
			// With no listener, this stub only stores the new version and keeps the old tables.
			// xUtils drops the database's tables on a version change when no upgrade listener is
			// given.
			if (oldVersion != 0 && listener != null) {
				listener.onUpgrade(db, oldVersion, dbVersion);
			}
			db.database.setVersion(dbVersion);
		}
		return db;
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		prepare(entityType);
	}

	/** Inserts the entity; an unsaved autoincrement id is left to the database. */
	public void save(Object entity) throws DbException {
		insert(entity, false);
	}

	/** Inserts the entity and sets the id the database gave it. */
	public void saveBindingId(Object entity) throws DbException {
		long rowId = insert(entity, false);
		Table t = table(entity.getClass());
		if (t.autoId) {
			try {
				Class<?> type = t.id.getType();
				if (type == int.class || type == Integer.class) {
					t.id.set(entity, Integer.valueOf((int) rowId));
				} else {
					t.id.set(entity, Long.valueOf(rowId));
				}
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}
	}

	/** An entity not saved yet is inserted (binding its id); otherwise its row is replaced. */
	public void saveOrUpdate(Object entity) throws DbException {
		Table t = table(entity.getClass());
		if (t.autoId && isUnsaved(get(t.id, entity))) {
			saveBindingId(entity);
		} else {
			insert(entity, true);
		}
	}

	public void delete(Object entity) throws DbException {
		Table t = prepare(entity.getClass());
		if (t.id == null) {
			throw new DbException("no id column in " + t.name);
		}
		exec("DELETE FROM " + t.name + " WHERE " + quote(t.id.getName()) + " = ?",
				new Object[] { dbValue(get(t.id, entity)) });
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		exec("DELETE FROM " + prepare(entityType).name, new Object[0]);
	}

	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<Object> list = query(selector, " LIMIT 1");
		return list.isEmpty() ? null : (T) list.get(0);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) query(selector, "");
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	private List<Object> query(Selector selector, String limit) throws DbException {
		Table t = prepare(selector.getEntityType());
		List<Object> list = new ArrayList<Object>();
		try {
			Cursor c = database.rawQuery("SELECT * FROM " + t.name + selector.getClauses() + limit, selector.getArgs());
			try {
				Constructor<?> constructor = selector.getEntityType().getDeclaredConstructor();
				constructor.setAccessible(true);
				while (c.moveToNext()) {
					Object entity = constructor.newInstance();
					for (Field f : t.all()) {
						int i = c.getColumnIndex(f.getName());
						if (i >= 0 && !c.isNull(i)) {
							f.set(entity, read(c, i, f.getType()));
						}
					}
					list.add(entity);
				}
			} finally {
				c.close();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		}
		return list;
	}

	private long insert(Object entity, boolean replace) throws DbException {
		Table t = prepare(entity.getClass());
		List<Field> fields = new ArrayList<Field>(t.columns);
		if (t.id != null && !(t.autoId && isUnsaved(get(t.id, entity)))) {
			fields.add(0, t.id);
		}
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (Field f : fields) {
			names.append(names.length() == 0 ? "" : ", ").append(quote(f.getName()));
			marks.append(marks.length() == 0 ? "?" : ", ?");
		}
		String sql = (replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ") + t.name
				+ (fields.isEmpty() ? " DEFAULT VALUES" : " (" + names + ") VALUES (" + marks + ")");
		try {
			SQLiteStatement st = database.compileStatement(sql);
			try {
				for (int i = 0; i < fields.size(); i++) {
					Object v = dbValue(get(fields.get(i), entity));
					if (v == null) {
						st.bindNull(i + 1);
					} else if (v instanceof Long) {
						st.bindLong(i + 1, (Long) v);
					} else if (v instanceof Double) {
						st.bindDouble(i + 1, (Double) v);
					} else {
						st.bindString(i + 1, (String) v);
					}
				}
				return st.executeInsert();
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private void exec(String sql, Object[] args) throws DbException {
		try {
			database.execSQL(sql, args);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** The table of the class, created in the database the first time. */
	private Table prepare(Class<?> entityType) throws DbException {
		Table t = table(entityType);
		synchronized (createdTables) {
			if (createdTables.contains(entityType)) {
				return t;
			}
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(t.name).append(" (");
			if (t.id != null) {
				sql.append(quote(t.id.getName())).append(t.autoId ? " INTEGER PRIMARY KEY AUTOINCREMENT"
						: " " + sqlType(t.id.getType()) + " PRIMARY KEY");
			}
			for (Field f : t.columns) {
				sql.append(sql.charAt(sql.length() - 1) == '(' ? "" : ", ").append(quote(f.getName()))
						.append(' ').append(sqlType(f.getType()));
			}
			exec(sql.append(')').toString(), new Object[0]);
			createdTables.add(entityType);
		}
		return t;
	}

	private static final class Table {
		final String name;
		Field id;
		boolean autoId;
		final List<Field> columns = new ArrayList<Field>();

		Table(String name) {
			this.name = name;
		}

		List<Field> all() {
			List<Field> all = new ArrayList<Field>(columns);
			if (id != null) {
				all.add(id);
			}
			return all;
		}
	}

	private static Table table(Class<?> entityType) {
		Table t = TABLES.get(entityType);
		if (t != null) {
			return t;
		}
		t = new Table(quote(entityType.getName().replace('.', '_')));
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				if (t.id == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
					t.id = f;
					Class<?> type = f.getType();
					t.autoId = type == int.class || type == Integer.class || type == long.class || type == Long.class;
				} else {
					t.columns.add(f);
				}
			}
		}
		TABLES.put(entityType, t);
		return t;
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class || type == char.class || type == Character.class) {
			return "TEXT";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type.isPrimitive() || Number.class.isAssignableFrom(type) && type.getName().startsWith("java.lang.")
				|| type == Boolean.class || Date.class.isAssignableFrom(type)) {
			return "INTEGER";
		}
		return null;
	}

	private static Object get(Field f, Object entity) throws DbException {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static boolean isUnsaved(Object id) {
		return id == null || ((Number) id).longValue() == 0;
	}

	/** The value as SQLite holds it: null, Long, Double or String. */
	private static Object dbValue(Object v) {
		if (v == null) {
			return null;
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1L : 0L;
		}
		if (v instanceof Date) {
			return ((Date) v).getTime();
		}
		if (v instanceof Float || v instanceof Double) {
			return ((Number) v).doubleValue();
		}
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		return String.valueOf(v);
	}

	private static Object read(Cursor c, int i, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return c.getInt(i);
		}
		if (type == long.class || type == Long.class) {
			return c.getLong(i);
		}
		if (type == short.class || type == Short.class) {
			return c.getShort(i);
		}
		if (type == byte.class || type == Byte.class) {
			return (byte) c.getInt(i);
		}
		if (type == boolean.class || type == Boolean.class) {
			return c.getInt(i) != 0;
		}
		if (type == float.class || type == Float.class) {
			return c.getFloat(i);
		}
		if (type == double.class || type == Double.class) {
			return c.getDouble(i);
		}
		if (type == char.class || type == Character.class) {
			String s = c.getString(i);
			return s.length() > 0 ? s.charAt(0) : '\0';
		}
		if (Date.class.isAssignableFrom(type)) {
			return new Date(c.getLong(i));
		}
		return c.getString(i);
	}
}
