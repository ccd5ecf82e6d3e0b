// Stand-in for xUtils 2 (com.lidroid.xutils), which cannot be had here: names the entity class
// and the condition for DbUtils.findFirst. Written from the app's callers only.
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		this.where = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector where(WhereBuilder whereBuilder) {
		this.where = whereBuilder;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The condition, or null for none. */
	public WhereBuilder getWhere() {
		return where;
	}
}
