/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils), own code written from the app's callers:
 * one condition "column op ?" with its value, bound as a parameter.
 */
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
	final String sql;
	final Object value;

	private WhereBuilder(String sql, Object value) {
		this.sql = sql;
		this.value = value;
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder(columnName + " " + op + " ?", value);
	}

	public String getSql() {
		return sql;
	}

	public String[] getArgs() {
		return new String[] { String.valueOf(value) };
	}
}
