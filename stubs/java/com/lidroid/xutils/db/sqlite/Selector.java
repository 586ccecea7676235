// Stand-in for xUtils 2 (not served by any registry): a query on an entity's table for DbUtils.findAll/findFirst.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder where) {
		this.where = where;
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy = quote(columnName) + (desc ? " DESC" : " ASC");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** "WHERE ... ORDER BY ..." (either part may be absent), values as "?" in the order of getArgs(). */
	public String getClauses() {
		return (where == null ? "" : " WHERE " + where.getSql()) + (orderBy == null ? "" : " ORDER BY " + orderBy);
	}

	public String[] getArgs() {
		return where == null ? new String[0] : where.getArgs();
	}

	/** Quotes a column name, which may hold only letters, digits and '_'. */
	static String quote(String name) {
		if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new IllegalArgumentException("bad column name: " + name);
		}
		return "\"" + name + "\"";
	}
}
