// Stand-in for xUtils 2 (not served by any registry): one "column op ?" condition for Selector. The
// value is kept as a SQL parameter; a Boolean goes in as 1/0 and a Date as its milliseconds.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class WhereBuilder {
	private static final List<String> OPS = Arrays.asList("=", "==", "<>", "!=", ">", "<", ">=", "<=",
			"like", "not like", "in", "not in");

	private final String sql;
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder(String columnName, String op, Object value) {
		String o = op == null ? "" : op.trim().toLowerCase();
		if (!OPS.contains(o)) {
			throw new IllegalArgumentException("unsupported operator: " + op);
		}
		String column = Selector.quote(columnName);
		if (value == null) {
			if (o.equals("=") || o.equals("==")) {
				sql = column + " IS NULL";
			} else if (o.equals("<>") || o.equals("!=")) {
				sql = column + " IS NOT NULL";
			} else {
				throw new IllegalArgumentException("null value for " + op);
			}
		} else if (o.endsWith("in")) {
			Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value)
					: (Collection<?>) value;
			StringBuilder marks = new StringBuilder();
			for (Object v : values) {
				marks.append(marks.length() == 0 ? "?" : ",?");
				args.add(toArg(v));
			}
			sql = column + " " + o.toUpperCase() + " (" + marks + ")";
		} else {
			sql = column + " " + o.toUpperCase() + " ?";
			args.add(toArg(value));
		}
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder(columnName, op, value);
	}

	static String toArg(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		return String.valueOf(value);
	}

	/** The condition, with a "?" for each value. */
	public String getSql() {
		return sql;
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
