/*
 * Maps annotated entity objects to rows of one SQLite table by reflection. The constructor takes
 * the entity class from the subclass's type argument, and the table and key column names from
 * annotations. The query methods run SQL and turn each cursor row into a new entity through
 * getListFromCursor. The write methods flatten an entity into ContentValues through
 * setContentValues. Each method opens a database from the shared helper and closes it before
 * returning, and all but delete catch exceptions and return an empty list or 0 instead.
 */
package cn.calbefen.common.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.calbefen.common.db.annotation.SQLiteColumn;
import cn.calbefen.common.db.annotation.SQLiteId;
import cn.calbefen.common.db.annotation.SQLiteTable;
import cn.calbefen.common.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class SQLiteTemplateDAO<T> {
	private SQLiteOpenHelper dbHelper = null;
	private Class<T> clazz = null;
	private String tableName;
	private String idColumn;
	
	@SuppressWarnings("unchecked")
	public SQLiteTemplateDAO(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
		// This only works on an instance of a subclass that fixes T, e.g. class UserDAO extends
		// SQLiteTemplateDAO<User>; a plain new SQLiteTemplateDAO<User>(...) has no parameterized
		// superclass, so the cast fails.
		clazz = (Class<T>) ((ParameterizedType) this.getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
		Logger.debug("clazz:" + clazz);
		if (clazz.isAnnotationPresent(SQLiteTable.class)) {
			SQLiteTable table = clazz.getAnnotation(SQLiteTable.class);
			tableName = table.name();
			Logger.debug("tableName:" + tableName);
		}
		
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			if (field.isAnnotationPresent(SQLiteId.class) ) {
				Logger.debug("### get idColumn");
				// The key field must also carry SQLiteColumn, since the column name comes from
				// that annotation; if several fields carry SQLiteId, the last one visited sets
				// idColumn.
				SQLiteColumn column = field.getAnnotation(SQLiteColumn.class);
				idColumn = column.name();
								
			}
		}
	}

	public T get(int id) {
		Logger.debug("get by " + idColumn);
		String selection = idColumn + " = ?";
		String[] selectionArgs = { Integer.toString(id) };
		Logger.debug("id:" + id);
		Logger.debug("where:" + selection);

		List<T> list = find(null, selection, selectionArgs, null, null, null, null);
		return list != null && list.size() > 0 ? list.get(0) : null;
	}
	
	public List<T> rawQuery(String sql,String[] selectionArgs){
		List<T> list = new ArrayList<T>();
		Cursor cursor =null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, selectionArgs);
			// Rows are added as they are mapped, so an exception partway through leaves a partial
			// list rather than an empty one.
			getListFromCursor(list, cursor);
			
		} catch (Exception e) {
			//抛出异常时，返回空的ArrayList
			Logger.debug("rawQuery from DB Exception.");
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null ){
				db.close();
			}
		}
		return list;
	}

	/**
	 * 获取表中所有记录
	 */
	public List<T> find() {
		return find(null, null, null, null, null, null, null);
	}

	/**
	 * 根据条件查询
	 */
	public List<T> find(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit){
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try{
			db = dbHelper.getReadableDatabase();
			// Each null argument drops its clause, so find() with all nulls reads every column of
			// every row.
			cursor =db.query(tableName, columns, selection, selectionArgs,
					groupBy, having, orderBy, limit);
			getListFromCursor(list, cursor);
		}catch(Exception e){
			//抛出异常时，返回空的ArrayList
			Logger.debug("find from DB Exception");
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null ){
				db.close();
			}
		}

		return list;
	}
	
	private void getListFromCursor(List<T> list ,Cursor cursor) throws IllegalAccessException, InstantiationException{
			while (cursor.moveToNext()) {
				// T needs an accessible no-argument constructor; each row gets a fresh instance
				// whose annotated fields are filled one by one.
				T entity = clazz.newInstance();
				for (Field field : clazz.getDeclaredFields()) {
					if (field.isAnnotationPresent(SQLiteColumn.class)) {
						SQLiteColumn column = field.getAnnotation(SQLiteColumn.class);
						field.setAccessible(true);
						Class<?> fieldType = field.getType();
						if (int.class == fieldType || Integer.class == fieldType) {
							// Columns are looked up by the annotation's name on every row; a name
							// missing from the result gives index -1, the read throws, and mapping
							// of all remaining rows stops.
							int fieldValue = cursor.getInt(cursor
									.getColumnIndex(column.name()));
							
							field.set(entity, fieldValue);
							
						} else if (String.class == fieldType) {
							String fieldValue = cursor.getString(cursor
									.getColumnIndex(column.name()));
							field.set(entity, fieldValue);
															
						} else if (long.class == fieldType
								|| Long.class == fieldType) {
							long fieldValue = cursor.getLong(cursor
									.getColumnIndex(column.name()));
							field.set(entity, fieldValue);
							
						} else if (float.class == fieldType
								|| Float.class == fieldType) {
							float fieldValue = cursor.getFloat(cursor
									.getColumnIndex(column.name()));
							field.set(entity, fieldValue);
							
						} else if (short.class == fieldType
								|| Short.class == fieldType) {
							short fieldValue = cursor.getShort(cursor
									.getColumnIndex(column.name()));
							field.set(entity, fieldValue);
							
						} else if (double.class == fieldType
								|| Double.class == fieldType) {
							double fieldValue = cursor.getDouble(cursor
									.getColumnIndex(column.name()));
							field.set(entity, fieldValue);
							
						} else if (char.class == fieldType) {
							String fieldValue = cursor.getString(cursor
									.getColumnIndex(column.name()));
							if(fieldValue != null && fieldValue.length() >0){
								field.set(entity, fieldValue.charAt(0));
							}
						}
					}
				}
				list.add(entity);
			}
			
			
	}
	
	public long insertOrUpdate(T entity) {
		Logger.debug("insetOrUpdate####################");
		SQLiteDatabase db = null;
		long row = 0L;
		try{
			db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			setContentValues(entity,cv,"create");
			
			// replace inserts the row or, when it clashes with an existing unique key, swaps it
			// in; the result is the new row ID, or -1 when SQLite reports failure, or 0 when an
			// exception is caught.
			row = db.replace(tableName, null, cv);
			
		}catch(Exception e){
			//抛出异常时返回0
			Logger.debug("insert or update DB Exception.");
		}finally{
			if(null != db){
				db.close();
			}
		}
		return row;
	}
	
	

	/**
	 * 插入记录，返回插入ID，-1为插入没有成功
	 * @param entity
	 */
	public long insert(T entity) {
		Logger.debug("inset####################");
		SQLiteDatabase db = null;
		long row = 0L;
		try{
			db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// In "create" mode an auto-increment key is left out of the values, so SQLite assigns
			// it.
			setContentValues(entity, cv, "create");
			
			row = db.insert(tableName, null, cv);
			
		}catch(Exception e){
			//抛出异常时返回0
			Logger.debug("insert into DB Exception.");
		}finally{
			if(null != db){
				db.close();
			}
		}
		return row;
	}

	/**
	 * 根据ID，删除记录
	 * @param id
	 */
	public void delete(int id) {
		// There is no try block here, so an exception reaches the caller instead of being turned
		// into a return value.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = idColumn + " = ?";
		String[] whereValue = { Integer.toString(id) };
		Logger.debug("delelte where " + where + " " + whereValue);
		db.delete(tableName, where, whereValue);
		db.close();
	}

	/**
	 * 根据ID，更新记录，返回更新的行数，0为更新没有成功
	 * @param entity
	 */
	public int update(T entity) {
		Logger.debug("update by " + idColumn);
		SQLiteDatabase db = null;
		int rows = 0;
		try{
			db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// "update" mode keeps the key even when it is auto-increment, so it can be read back
			// below for the WHERE clause.
			setContentValues(entity, cv, "update");
			String where = idColumn + " = ?";			
			// The key was stored as text, so it is parsed back; a null key is never put into cv,
			// and the toString call then throws, so 0 is returned. For an entity with id 5 and
			// name "a", cv starts as {id:"5", name:"a"}; after the key is removed the statement
			// sets name = 'a' where id = 5.
			int id = Integer.parseInt(cv.get(idColumn).toString());
			cv.remove(idColumn);
			Logger.debug("id:" + id);
			Logger.debug("where:" + where);
			String[] whereValue = { Integer.toString(id) };
			rows = db.update(tableName, cv, where, whereValue);
		}catch(Exception e){
			//抛出异常时返回0
			Logger.debug("update DB Exception.");
		}finally{	
			if(db != null){
				db.close();
			}			
		}
		return rows;
	}
	
	/**
	 * 将对象所有字段保存到ContentValues中，
	 * 
	 * @param entity 对象
	 * @param cv 待保存的ContentValues
	 * @param operation create：insert；update：update	
	 * @throws IllegalAccessException
	 */
	private void setContentValues(T entity,ContentValues cv, String operation) throws IllegalAccessException{
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			if (field.isAnnotationPresent(SQLiteColumn.class)) {
				SQLiteColumn column = field.getAnnotation(SQLiteColumn.class);
				field.setAccessible(true);
				Object fieldValue = field.get(entity);
				// Null fields are skipped, so an update leaves those columns untouched and an
				// insert leaves them to the column default; primitive fields are never null and
				// are always written.
				if ( fieldValue != null) {
					// 如果主键是自增，不保存
					if ("create".equals(operation) && field.isAnnotationPresent(SQLiteId.class)) {
						SQLiteId sqliteId = field.getAnnotation(SQLiteId.class);
						if (sqliteId.isAutoIncrement()) {
							continue;
						}
					}
					// Every value goes in as its toString text, so numbers and chars are stored as
					// strings and are left to the column's type affinity.
					cv.put(column.name(), fieldValue.toString());
				}
							
			}	
		}

	}
}
