/*
 * Keeps one open SQLiteDatabase per file name and a cache of tables known to exist, both guarded
 * by the instance lock. Each read, write or delete picks the database, makes or checks the table,
 * then writes or reads serialized rows. Writes, and reads by class, create the table from the
 * class's marked fields. Reads and deletes by table name first check that the table exists, and
 * return empty or do nothing if it does not. init must run before any of these calls, because
 * getDatabase throws without a context.
 */
package com.garbenor.core.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garbenor.core.IDObject;

/**
 * Object store over SQLite. A row holds the object's id, the object itself (Java serialization)
 * and one column per @XDBAnnotation(extField=true) field. The table of a class is its name with
 * '.' replaced by '_'. Calls with byUser true, and the calls without that flag, use the database
 * of the user set with setUserId; with no user, or byUser false, a shared database.
 */
public class XDB {

	/** Builds an object from the cursor's current row (readItem). */
	public interface ItemCreator<T>{
		/**
		 * The cursor is positioned on the row, and readItem closes it after this returns, so the
		 * item must not keep the cursor.
		 */
		public T createItem(Cursor cursor);
	}

	/**
	 * Query options for readCursor: null columns read every column, and a null where reads every
	 * row.
	 */
	public static class ReadConfig{
		Class<?>	mClass;
		String[]	mColumns;
		String		mWhere;

		public ReadConfig(Class<?> c){
			mClass = c;
		}

		public ReadConfig setColumns(String[] columns){
			mColumns = columns;
			return this;
		}

		public ReadConfig setWhere(String where){
			mWhere = where;
			return this;
		}
	}

	/**
	 * Fixed columns of every table. The id column is the primary key, so writing an existing id
	 * replaces its row.
	 */
	private static final String COLUMN_ID	= "xdb_id";
	private static final String COLUMN_DATA	= "xdb_data";

	private static Context			sContext;
	/**
	 * volatile because setUserId is not synchronized; a change takes effect at the next
	 * getDatabase.
	 */
	private static volatile String	sUserId;
	private static XDB				sInstance;

	/** Must be called with the application before the first use; databases opened before are dropped. */
	public static synchronized void init(Context context){
		sContext = context;
		// Databases opened before are closed and the table cache is cleared; an instance created
		// later starts empty anyway.
		if(sInstance != null){
			sInstance.closeDatabases();
		}
	}

	/** The logged-in user, or null after logout. */
	public static void setUserId(String userId){
		sUserId = userId;
	}

	public static synchronized XDB getInstance(){
		if(sInstance == null){
			sInstance = new XDB();
		}
		return sInstance;
	}

	/**
	 * Open databases by file name, plus the "database path/table" keys of tables known to exist;
	 * closeDatabases clears both.
	 */
	private final Map<String, SQLiteDatabase>	mMapNameToDatabase = new HashMap<String, SQLiteDatabase>();
	private final Set<String>					mCreatedTables = new HashSet<String>();

	private XDB(){
	}

	public synchronized void updateOrInsert(Object item, boolean byUser){
		// The item must implement IDObject, whose id becomes the row key; write casts it.
		write(getDatabase(byUser), getTableName(item.getClass()), item);
	}

	public synchronized void updateOrInsert(String table, Object item){
		write(getDatabase(true), table, item);
	}

	public synchronized <T> T readById(String id, Class<T> c, boolean byUser){
		SQLiteDatabase db = getDatabase(byUser);
		String table = getTableName(c);
		// The table is created first, so a query on a class that was never written returns null
		// instead of failing.
		createTable(db, table, c);
		Cursor cursor = db.query(table, new String[]{COLUMN_DATA}, COLUMN_ID + "=?", new String[]{id}, null, null, null);
		try{
			if(cursor.moveToFirst()){
				return c.cast(toObject(cursor.getBlob(0)));
			}
			return null;
		}finally{
			cursor.close();
		}
	}

	public synchronized <T> List<T> readAll(Class<T> c, boolean byUser){
		SQLiteDatabase db = getDatabase(byUser);
		String table = getTableName(c);
		createTable(db, table, c);
		return read(db, table, null);
	}

	public synchronized <T> List<T> readAll(String table, boolean byUser){
		return readAll(table, null, byUser);
	}

	public synchronized <T> List<T> readAll(String table, String where, boolean byUser){
		SQLiteDatabase db = getDatabase(byUser);
		// With only a table name there is no class to build the schema from, so a missing table
		// gives an empty list instead of being created.
		if(!hasTable(db, table)){
			return new ArrayList<T>();
		}
		return read(db, table, where);
	}

	public synchronized void delete(String id, Class<?> c, boolean byUser){
		SQLiteDatabase db = getDatabase(byUser);
		String table = getTableName(c);
		// A missing table means there is nothing to delete, and it is not created.
		if(hasTable(db, table)){
			db.delete(table, COLUMN_ID + "=?", new String[]{id});
		}
	}

	public synchronized void deleteAll(String table, boolean byUser){
		SQLiteDatabase db = getDatabase(byUser);
		if(hasTable(db, table)){
			db.delete(table, null, null);
		}
	}

	/** The first row of the table matching where, built by the creator; null when none. */
	public synchronized <T> T readItem(String table, String where, ItemCreator<T> creator){
		SQLiteDatabase db = getDatabase(true);
		if(!hasTable(db, table)){
			return null;
		}
		// The limit "1" reads at most one row, with all columns available to the creator.
		Cursor cursor = db.query(table, null, where, null, null, null, null, "1");
		try{
			if(cursor.moveToFirst()){
				return creator.createItem(cursor);
			}
			return null;
		}finally{
			cursor.close();
		}
	}

	/** The caller closes the cursor. */
	public synchronized Cursor readCursor(ReadConfig config){
		SQLiteDatabase db = getDatabase(true);
		String table = getTableName(config.mClass);
		createTable(db, table, config.mClass);
		// The cursor is returned open and is used outside this lock.
		return db.query(table, config.mColumns, config.mWhere, null, null, null, null);
	}

	private synchronized void closeDatabases(){
		for(SQLiteDatabase db : mMapNameToDatabase.values()){
			if(db.isOpen()){
				db.close();
			}
		}
		mMapNameToDatabase.clear();
		mCreatedTables.clear();
	}

	private static String getTableName(Class<?> c){
		return c.getName().replace('.', '_');
	}

	private SQLiteDatabase getDatabase(boolean byUser){
		if(sContext == null){
			throw new IllegalStateException("XDB.init(Context) has not been called");
		}
		// The user id is read once, so the name and the lookup use the same user even if setUserId
		// runs meanwhile. Example: user "user_42" gives "xdb_user_42.db"; an empty user, or byUser
		// false, gives "xdb.db". Each name is opened once and kept, so switching users leaves the
		// earlier database open in the map.
		String user = sUserId;
		String name = byUser && !TextUtils.isEmpty(user) ? "xdb_" + toFileName(user) + ".db" : "xdb.db";
		SQLiteDatabase db = mMapNameToDatabase.get(name);
		if(db == null){
			db = sContext.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
			mMapNameToDatabase.put(name, db);
		}
		return db;
	}

	private static String toFileName(String user){
		// Ids made only of letters, digits and underscores are used as they are. Any other id
		// becomes "x" plus each char's hex code followed by '_'; for example "a.b" gives
		// "x61_2e_62_", so the file name holds only those characters.
		if(user.matches("[A-Za-z0-9_]+")){
			return user;
		}
		StringBuilder sb = new StringBuilder("x");
		for(char ch : user.toCharArray()){
			sb.append(Integer.toHexString(ch)).append('_');
		}
		return sb.toString();
	}

	private boolean hasTable(SQLiteDatabase db, String table){
		// A cached key skips the sqlite_master lookup; a table found by the lookup is not added to
		// the cache.
		if(mCreatedTables.contains(db.getPath() + "/" + table)){
			return true;
		}
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
		try{
			return cursor.moveToFirst();
		}finally{
			cursor.close();
		}
	}

	private void createTable(SQLiteDatabase db, String table, Class<?> c){
		String key = db.getPath() + "/" + table;
		if(mCreatedTables.contains(key)){
			return;
		}
		// IF NOT EXISTS keeps an existing table as it is. The cache key makes this statement run
		// once per table and database until closeDatabases.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(table).append(" (").append(COLUMN_ID).append(" TEXT PRIMARY KEY, ").append(COLUMN_DATA).append(" BLOB");
		for(Field f : getExtFields(c)){
			// Each column's type comes from the field's declared type, via getColumnType.
			sql.append(", ").append(f.getName()).append(' ').append(getColumnType(f.getType()));
		}
		sql.append(')');
		db.execSQL(sql.toString());
		mCreatedTables.add(key);
	}

	private void write(SQLiteDatabase db, String table, Object item){
		createTable(db, table, item.getClass());
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_ID, ((IDObject)item).getId());
		cv.put(COLUMN_DATA, toBytes(item));
		for(Field f : getExtFields(item.getClass())){
			Object value;
			try{
				value = f.get(item);
			}catch(IllegalAccessException e){
				throw new RuntimeException(e);
			}
			// Values are stored by their runtime type: float and double as double, other numbers
			// as long, booleans through the Boolean put, null as SQL NULL, and anything else as
			// its String.valueOf text. For example, a Long field holding 7 is stored as 7.
			if(value == null){
				cv.putNull(f.getName());
			}else if(value instanceof Boolean){
				cv.put(f.getName(), (Boolean)value);
			}else if(value instanceof Float || value instanceof Double){
				cv.put(f.getName(), ((Number)value).doubleValue());
			}else if(value instanceof Number){
				cv.put(f.getName(), ((Number)value).longValue());
			}else{
				cv.put(f.getName(), String.valueOf(value));
			}
		}
		// CONFLICT_REPLACE turns a write with an existing id into a replacement, so one method
		// serves both update and insert.
		db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> read(SQLiteDatabase db, String table, String where){
		List<T> items = new ArrayList<T>();
		Cursor cursor = db.query(table, new String[]{COLUMN_DATA}, where, null, null, null, null);
		try{
			while(cursor.moveToNext()){
				Object o = toObject(cursor.getBlob(0));
				// Rows that cannot be deserialized give null and are skipped, so the list may be
				// shorter than the table.
				if(o != null){
					items.add((T)o);
				}
			}
		}finally{
			cursor.close();
		}
		return items;
	}

	private static List<Field> getExtFields(Class<?> c){
		List<Field> fields = new ArrayList<Field>();
		// Walks from the class up to, but not including, Object, so inherited marked fields get
		// columns too, subclass fields first. setAccessible lets write read private fields.
		for(Class<?> cls = c; cls != null && cls != Object.class; cls = cls.getSuperclass()){
			for(Field f : cls.getDeclaredFields()){
				XDBAnnotation a = f.getAnnotation(XDBAnnotation.class);
				if(a != null && a.extField()){
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	/**
	 * Must agree with the conversion in write, which stores the INTEGER types as long and the REAL
	 * types as double.
	 */
	private static String getColumnType(Class<?> type){
		if(type == int.class || type == long.class || type == short.class || type == byte.class || type == boolean.class
				|| type == Integer.class || type == Long.class || type == Short.class || type == Byte.class || type == Boolean.class){
			return "INTEGER";
		}
		if(type == float.class || type == double.class || type == Float.class || type == Double.class){
			return "REAL";
		}
		return "TEXT";
	}

	private static byte[] toBytes(Object item){
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// The whole object graph must be serializable; an IOException becomes an unchecked
			// exception.
			oos.writeObject(item);
			oos.close();
			return bos.toByteArray();
		}catch(IOException e){
			throw new RuntimeException(e);
		}
	}

	/** A row whose class has changed and can no longer be read gives null. */
	private static Object toObject(byte[] data){
		try{
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			try{
				return ois.readObject();
			}finally{
				ois.close();
			}
		}catch(IOException e){
			return null;
		}catch(ClassNotFoundException e){
			return null;
		}
	}
}
