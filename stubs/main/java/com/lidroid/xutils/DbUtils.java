/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils), own code written from the app's callers:
 * stores entities in SQLite, a table per @Table class made from its fields (the @Id field an
 * auto-increment key, @Column names, @Transient and static fields and fields of other types left
 * out). Values go in as bound parameters.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DbUtils {
	private static final HashMap<String, DbUtils> sInstances = new HashMap<String, DbUtils>();
	private final SQLiteDatabase db;
	private final HashMap<Class<?>, EntityTable> tables = new HashMap<Class<?>, EntityTable>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		return create(context, "xUtils.db");
	}

	/**
	 * One instance per database file.
	 */
	public static synchronized DbUtils create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		DbUtils dbUtils = sInstances.get(path);
		if (dbUtils == null) {
			dbUtils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			sInstances.put(path, dbUtils);
		}
		return dbUtils;
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		EntityTable table = table(selector.getEntityType());
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selector.getSql(table.name), selector.getArgs());
			List<T> list = new ArrayList<T>();
			Constructor<?> constructor = table.type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				@SuppressWarnings("unchecked")
				T entity = (T) constructor.newInstance();
				table.read(cursor, entity);
				list.add(entity);
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public boolean saveBindingId(Object entity) throws DbException {
		EntityTable table = table(entity.getClass());
		try {
			long id = db.insertOrThrow(table.name, null, table.values(entity));
			table.id.set(entity, table.id.getType() == long.class ? (Object) id : (Object) (int) id);
			return true;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/**
	 * Id 0: inserted and the id set; otherwise the row of its id updated.
	 */
	public void saveOrUpdate(Object entity) throws DbException {
		if (table(entity.getClass()).idOf(entity) == 0) {
			saveBindingId(entity);
		} else {
			update(entity);
		}
	}

	/**
	 * The named columns (all without names) of the row of the entity's id.
	 */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		EntityTable table = table(entity.getClass());
		update(entity, WhereBuilder.b(table.id.getName(), "=", table.idOf(entity)), updateColumnNames);
	}

	public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
		EntityTable table = table(entity.getClass());
		try {
			db.update(table.name, table.values(entity, updateColumnNames), whereBuilder.getSql(), whereBuilder.getArgs());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Object entity) throws DbException {
		EntityTable table = table(entity.getClass());
		try {
			db.delete(table.name, table.id.getName() + " = ?", new String[] { String.valueOf(table.idOf(entity)) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(List<?> entities) throws DbException {
		for (Object entity : entities) {
			delete(entity);
		}
	}

	public long count(Class<?> entityType) throws DbException {
		EntityTable table = table(entityType);
		try {
			return DatabaseUtils.queryNumEntries(db, table.name);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void execNonQuery(String sql) throws DbException {
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public Cursor execQuery(String sql) throws DbException {
		try {
			return db.rawQuery(sql, null);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/**
	 * The table of a class, created on first use.
	 */
	private synchronized EntityTable table(Class<?> type) throws DbException {
		EntityTable table = tables.get(type);
		if (table == null) {
			table = new EntityTable(type);
			// The key column is always INTEGER PRIMARY KEY AUTOINCREMENT here; xUtils gives an id
			// that is not int or long its own column type as a plain primary key.
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table.name + " ("
					+ table.id.getName() + " INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : table.fields) {
				sql.append(", ").append(column(field)).append(" ").append(sqlType(field.getType()));
			}
			execNonQuery(sql.append(")").toString());
			tables.put(type, table);
		}
		return table;
	}

	private static String column(Field field) {
		Column column = field.getAnnotation(Column.class);
		return column == null ? field.getName() : column.column();
	}

	/**
	 * The column type of a field type, null for types that are not stored.
	 */
	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		} else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		} else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		// Fields of other types, such as short, char, byte[] or Date, are left out of the table
		// here, while xUtils converts and stores them.
		return null;
	}

	private static class EntityTable {
		final Class<?> type;
		final String name;
		Field id;
		final List<Field> fields = new ArrayList<Field>();

		EntityTable(Class<?> type) {
			this.type = type;
			// The table name comes only from @Table here; when it is missing or empty, xUtils uses
			// the class name with its dots turned into underscores.
			this.name = type.getAnnotation(Table.class).name();
			// Only the class's own declared fields become columns; xUtils also maps the fields of
			// its superclasses.
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Transient.class)
						|| sqlType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				// Only an @Id field becomes the key here; without one, xUtils takes a field named
				// id or _id.
				if (field.isAnnotationPresent(Id.class)) {
					id = field;
				} else {
					fields.add(field);
				}
			}
		}

		long idOf(Object entity) throws DbException {
			try {
				return ((Number) id.get(entity)).longValue();
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}

		ContentValues values(Object entity, String... columns) throws IllegalAccessException {
			List<String> names = Arrays.asList(columns);
			ContentValues values = new ContentValues();
			for (Field field : fields) {
				String column = column(field);
				if (!names.isEmpty() && !names.contains(column)) {
					continue;
				}
				Object value = field.get(entity);
				if (value == null) {
					values.putNull(column);
				} else if (value instanceof Boolean) {
					values.put(column, (Boolean) value);
				} else if (value instanceof Double || value instanceof Float) {
					values.put(column, ((Number) value).doubleValue());
				} else if (value instanceof Number) {
					values.put(column, ((Number) value).longValue());
				} else {
					values.put(column, (String) value);
				}
			}
			return values;
		}

		void read(Cursor cursor, Object entity) throws IllegalAccessException {
			List<Field> all = new ArrayList<Field>(fields);
			all.add(id);
			for (Field field : all) {
				int index = cursor.getColumnIndex(column(field));
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				Class<?> t = field.getType();
				if (t == String.class) {
					field.set(entity, cursor.getString(index));
				} else if (t == int.class || t == Integer.class) {
					field.set(entity, cursor.getInt(index));
				} else if (t == long.class || t == Long.class) {
					field.set(entity, cursor.getLong(index));
				} else if (t == double.class || t == Double.class) {
					field.set(entity, cursor.getDouble(index));
				} else if (t == float.class || t == Float.class) {
					field.set(entity, cursor.getFloat(index));
				} else {
					field.set(entity, cursor.getInt(index) != 0);
				}
			}
		}
	}
}
