/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils), own code written from the app's callers:
 * the entity class, condition and order of a DbUtils.findAll.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {
	final Class<?> entityType;
	WhereBuilder where;
	String orderBy = "";

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		where = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy = " ORDER BY " + columnName + (desc ? " DESC" : "");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String getSql(String tableName) {
		return "SELECT * FROM " + tableName + (where == null ? "" : " WHERE " + where.sql) + orderBy;
	}

	public String[] getArgs() {
		return where == null ? null : where.getArgs();
	}
}
