// Stand-in for xUtils 2 (com.lidroid.xutils), which cannot be had here: DbUtils keeps entities in
// SQLite ("xUtils.db") by reflection, one table per entity class, one column per field, with an
// "id" INTEGER PRIMARY KEY. All values go to SQLite as parameters. Written from the app's callers only.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

	private static final String DB_NAME = "xUtils.db";
	private static final String ID = "id";
	private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE");

	private static DbUtils instance;
	private static Context instanceContext;

	private final SQLiteOpenHelper helper;
	private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

	private DbUtils(Context appContext) {
		helper = new SQLiteOpenHelper(appContext, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// tables are made on first use of each entity class
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** One instance per application. */
	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Only one instance lives at a time in this stub: a call with another application context
		// closes the old helper and replaces the instance, whereas xUtils 2 keeps an instance for
		// each database name.
		if (instance == null || instanceContext != app) {
			if (instance != null) {
				instance.helper.close();
			}
			instance = new DbUtils(app);
			instanceContext = app;
		}
		return instance;
	}

	/** The first row matching the selector's condition, or null. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		Map<String, Field> fields = columns(type);
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			ensureTable(db, type, fields);
			StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(tableName(type)));
			String[] args = null;
			WhereBuilder where = selector.getWhere();
			if (where != null) {
				String column = where.getColumnName();
				if (!fields.containsKey(column)) {
					throw new DbException("no column " + column + " in " + type.getName());
				}
				String op = where.getOp() == null ? "=" : where.getOp().trim().toUpperCase();
				// Only these comparison operators are accepted here; any other, such as IN or
				// BETWEEN, which xUtils 2 supports, throws DbException in this stub.
				if (!OPERATORS.contains(op)) {
					throw new DbException("unsupported operator " + where.getOp());
				}
				sql.append(" WHERE ").append(quote(column));
				Object value = where.getValue();
				if (value == null) {
					sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
				} else {
					sql.append(' ').append(op).append(" ?");
					args = new String[] { sqlText(value) };
				}
			}
			sql.append(" LIMIT 1");
			Cursor c = db.rawQuery(sql.toString(), args);
			try {
				if (!c.moveToFirst()) {
					return null;
				}
				Object entity = newInstance(type);
				for (int i = 0; i < c.getColumnCount(); i++) {
					Field f = fields.get(c.getColumnName(i));
					if (f != null) {
						read(c, i, f, entity);
					}
				}
				return (T) entity;
			} finally {
				c.close();
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException("findFirst " + type.getName() + ": " + e, e);
		}
	}

	/** Inserts the entity, or replaces the row with its id; an id of 0 is assigned and written back. */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		if (entity == null) {
			return;
		}
		Class<?> type = entity.getClass();
		Map<String, Field> fields = columns(type);
		// Only a field named exactly id serves as the key in this stub, while xUtils 2 also takes
		// a field named _id or one marked with its @Id annotation.
		Field idField = fields.get(ID);
		if (idField == null) {
			throw new DbException(type.getName() + " has no id field");
		}
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			ensureTable(db, type, fields);
			ContentValues values = new ContentValues();
			for (Map.Entry<String, Field> e : fields.entrySet()) {
				put(values, e.getKey(), e.getValue().get(entity));
			}
			Object id = idField.get(entity);
			boolean newRow = id == null || ((Number) id).longValue() == 0;
			if (newRow) {
				values.remove(ID);
			}
			long rowId = db.insertWithOnConflict(tableName(type), null, values, SQLiteDatabase.CONFLICT_REPLACE);
			if (rowId == -1) {
				throw new DbException("saveOrUpdate " + type.getName() + " failed");
			}
			if (newRow) {
				setNumber(idField, entity, rowId);
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException("saveOrUpdate " + type.getName() + ": " + e, e);
		}
	}

	private void ensureTable(SQLiteDatabase db, Class<?> type, Map<String, Field> fields) {
		if (checkedTables.contains(type)) {
			return;
		}
		String table = tableName(type);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (");
		boolean first = true;
		for (Map.Entry<String, Field> e : fields.entrySet()) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(quote(e.getKey())).append(' ').append(columnType(e.getValue().getType()));
			if (ID.equals(e.getKey())) {
				sql.append(" PRIMARY KEY");
			}
		}
		db.execSQL(sql.append(')').toString());
		checkedTables.add(type);
	}

	/** The stored fields by column name: every non-static, non-transient field of a supported type. */
	private static Map<String, Field> columns(Class<?> type) {
		Map<String, Field> fields = new LinkedHashMap<String, Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
						|| columnType(f.getType()) == null || fields.containsKey(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				fields.put(f.getName(), f);
			}
		}
		return fields;
	}

	private static String columnType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
				|| t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		if (t == String.class || t == char.class || t == Character.class) {
			return "TEXT";
		}
		// A field of any other type, such as Date or byte[], is left out of the table without
		// error in this stub, while xUtils 2 stores such types through its column converters.
		return null;
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_').replace('$', '_');
	}

	private static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

	private static String sqlText(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		return String.valueOf(value);
	}

	private static Object newInstance(Class<?> type) throws Exception {
		Constructor<?> ctor = type.getDeclaredConstructor();
		ctor.setAccessible(true);
		return ctor.newInstance();
	}

	private static void put(ContentValues values, String column, Object v) {
		if (v == null) {
			values.putNull(column);
		} else if (v instanceof Boolean) {
			values.put(column, ((Boolean) v) ? 1 : 0);
		} else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
			values.put(column, ((Number) v).longValue());
		} else if (v instanceof Float || v instanceof Double) {
			values.put(column, ((Number) v).doubleValue());
		} else {
			values.put(column, String.valueOf(v));
		}
	}

	private static void read(Cursor c, int i, Field f, Object entity) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (c.isNull(i)) {
			if (!t.isPrimitive()) {
				f.set(entity, null);
			}
			return;
		}
		if (t == String.class) {
			f.set(entity, c.getString(i));
		} else if (t == char.class || t == Character.class) {
			String s = c.getString(i);
			if (!s.isEmpty()) {
				f.set(entity, s.charAt(0));
			}
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(entity, c.getLong(i) != 0);
		} else if (t == float.class || t == Float.class) {
			f.set(entity, (float) c.getDouble(i));
		} else if (t == double.class || t == Double.class) {
			f.set(entity, c.getDouble(i));
		} else {
			setNumber(f, entity, c.getLong(i));
		}
	}

	private static void setNumber(Field f, Object entity, long v) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == int.class || t == Integer.class) {
			f.set(entity, (int) v);
		} else if (t == long.class || t == Long.class) {
			f.set(entity, v);
		} else if (t == short.class || t == Short.class) {
			f.set(entity, (short) v);
		} else if (t == byte.class || t == Byte.class) {
			f.set(entity, (byte) v);
		}
	}
}
