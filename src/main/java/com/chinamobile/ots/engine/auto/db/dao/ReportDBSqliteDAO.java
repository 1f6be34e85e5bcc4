/*
 * Maps annotated entity objects to rows of an SQLite database through reflection. The entity's
 * class carries a TableName annotation naming its table; fields marked PrimaryKeyID form the WHERE
 * clause for key-based reads, updates and deletes; Transient fields are left out of writes. Writes
 * go through buildContentValues, which reads each field via its get-prefixed getter and converts
 * it by declared type. Reads go through fillObjectFromCursor, which reads each column as text and
 * parses it back through set-prefixed setters. Column names are the Java field names, and the
 * database handle is supplied by the caller and is never opened or closed here.
 */
package com.chinamobile.ots.engine.auto.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.chinamobile.ots.engine.auto.db.annotation.PrimaryKeyID;
import com.chinamobile.ots.engine.auto.db.annotation.TableName;
import com.chinamobile.ots.engine.auto.db.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportDBSqliteDAO
{
    private SQLiteDatabase database;
    /**
     * Chooses the insert strategy: when the value is 2, insert calls replace; any other value
     * makes it call plain insert.
     */
    private int conflictType=2;

    public ReportDBSqliteDAO(SQLiteDatabase database)
    {
        this.database = database;
    }

    public SQLiteDatabase getSQLiteDatabase()
    {
        return this.database;
    }

    /**
     * Returns the stored row instead of writing when a row with the same primary key already
     * exists, so an existing row is never overwritten here. A null or missing primary key throws
     * from getPrimaryKeyCondition before anything is written.
     */
    public Object insert(Object obj, boolean flagCheckNotNull)
    {
        ContentValues values = buildContentValues(obj, flagCheckNotNull);
        
        // loadByPrimaryKey fills obj itself, so on a hit the caller's object now holds the stored
        // column values rather than the ones it passed in.
        Object loadByPrimaryKey = loadByPrimaryKey(obj);
        
        if (loadByPrimaryKey != null) {
        	return loadByPrimaryKey;
        }
        long id;
        if (conflictType == 2) {
        	id = database.replace(getTableName(obj), null, values);
        } else {
        	id = database.insert(getTableName(obj), null, values);
        }
        // A negative row id means the write failed, and the caller gets null instead of the
        // entity.
        if (id < 0)
        {
            obj = null;
        }
        return obj;
    }

    public int delete(Object obj)
    {
        Object[] cond = getPrimaryKeyCondition(obj);
        return database.delete(getTableName(obj), (String) cond[0], (String[]) cond[1]);
    }

    /**
     * Fills the passed object in place and returns it, or null when no row matches. Key-building
     * errors are thrown before the try block and reach the caller, while errors while filling from
     * the cursor are swallowed and also yield null.
     */
    public Object loadByPrimaryKey(Object obj)
    {
        Object entity = null;
        Object[] cond = getPrimaryKeyCondition(obj);
        Cursor cursor = database.query(getTableName(obj), null, (String) cond[0], (String[]) cond[1], null, null,
            null);
        try
        {
            if (cursor.moveToNext())
            {
                entity = fillObjectFromCursor(cursor, obj);
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            cursor.close();
        }
        return entity;
    }

    /**
     * Creates one fresh instance per row through the entity's no-argument constructor; orderBy is
     * passed straight to SQL, and null leaves the order to SQLite. On any exception the rows
     * gathered so far are returned.
     */
    public List loadAll(Object obj, String orderBy)
    {
        List list = new ArrayList();
        Cursor cursor = database.query(getTableName(obj), null, null, null, null, null, orderBy);
        try
        {
            while (cursor != null && cursor.moveToNext())
            {
                Object objinstance = obj.getClass().newInstance();
                objinstance = fillObjectFromCursor(cursor, objinstance);
                list.add(objinstance);
            }
        }
        catch (Exception e)
        {
            Log.e("", "loadAll Exception-->" + e, e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The flag is passed to buildContentValues as its null check: when true, fields whose getter
     * returns null are omitted, so those columns keep their stored values; when false, nulls are
     * written to them.
     */
    public int updateByPrimaryKey(Object obj, boolean ifUpdateNull)
    {
        ContentValues values = buildContentValues(obj, ifUpdateNull);
        Object[] cond = getPrimaryKeyCondition(obj);
        return database.update(getTableName(obj), values, (String) cond[0], (String[]) cond[1]);
    }

    public int getConflictType()
    {
		return conflictType;
	}

	public void setConflictType(int conflictType)
	{
		this.conflictType = conflictType;
	}

	/**
	 * Scans the whole table without ordering and moves to the zero-based position; a position
	 * outside the row count leaves the result null. Like loadByPrimaryKey, it fills the passed
	 * object in place.
	 */
	public Object queryByPosition(Object obj, int position)
    {
        Object entity = null;
        Cursor cursor = database.query(getTableName(obj), null, null, null, null, null, null);
        try
        {
            if (cursor.moveToPosition(position))
            {
                entity = fillObjectFromCursor(cursor, obj);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            cursor.close();
        }
        return entity;
    }

    /**
     * Runs a full-table select only to read the result's column names; the names array stays
     * usable after the cursor is closed. The comparison is exact and case-sensitive.
     */
    public boolean queryIsHasColumn(Object obj, String column)
    {
        Cursor cursor = database.query(getTableName(obj), null, null, null, null, null, null);
        if (cursor != null)
        {
            String[] names = cursor.getColumnNames();
            cursor.close();
            for (String name : names)
            {
                if (name.equals(column))
                    return true;
            }
        }
        return false;
    }

    /**
     * Arguments go straight to SQLiteDatabase.query. Any exception while building entities is
     * swallowed, so a failure part-way returns a shortened list.
     */
    public List queryByCondition(Object obj, String[] columns, String selection, String[] selectionArgs,
        String groupBy, String having, String orderBy)
    {
        List list = new ArrayList();
        Cursor cursor = database.query(getTableName(obj), columns, selection, selectionArgs, groupBy, having, orderBy);
        try
        {
            while (cursor != null && cursor.moveToNext())
            {
                Object objinstance = obj.getClass().newInstance();
                objinstance = fillObjectFromCursor(cursor, objinstance);
                list.add(objinstance);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            cursor.close();
        }
        return list;
    }

    // Gets the primary key value and condition.
    private Object[] getPrimaryKeyCondition(Object obj)
    {
        Object[] obj_array = null;
        String selection = null;
        List<String> selectionArgs_new = null;
        try
        {
            obj_array = new Object[2];
            selectionArgs_new = new ArrayList<String>();
            Class<?> cls = obj.getClass();
            /* Get the name of all attributes of the class. */
            Field fieldlist[] = cls.getDeclaredFields();
            // Every primary key field adds one placeholder and one argument in the same pass, so
            // selection and arguments stay aligned. For example, keys id=5 and name="x" give
            // "id=?" then "id=? AND name=?" with arguments ["5","x"]. A key field without a getter
            // is skipped.
            for (Field field : fieldlist)
            {
                if (isPrimaryKey(field))
                {
                    Method method = findGetterMethod(cls, field);
                    if (method != null)
                    {
                        Object value = method.invoke(obj);
                        if (value == null)
                        {
                            throw new RuntimeException("Primary key: " + field.getName() + " must not be null");
                        }
                        String key = value.toString();
                        if (selection == null)
                        {
                            selection = field.getName() + "=?";
                        }
                        else
                        {
                            selection += " AND " + field.getName() + "=?";
                        }
                        selectionArgs_new.add(key);
                    }
                }
            }
            // Reached when no field has the primary key annotation or none of them has a getter;
            // key-based calls then fail instead of touching every row.
            if (selection == null)
            {
                throw new RuntimeException("Primary key not found!");
            }
            obj_array[0] = selection;
            obj_array[1] = selectionArgs_new.toArray(new String[selectionArgs_new.size()]);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }
        return obj_array;

    }

    private ContentValues buildContentValues(Object obj, boolean flagCheckNotNull)
    {
        ContentValues values = new ContentValues();
        try
        {
            Class<?> cls = obj.getClass();
            Field fieldlist[] = cls.getDeclaredFields();
            for (Field field : fieldlist)
            {
                if (isTransient(field))
                {
                    continue;
                }
                Method method = findGetterMethod(cls, field);
                if (method != null)
                {
                    Object value = method.invoke(obj);

                    // With the flag off every field is written, including nulls; with it on only
                    // non-null values are put, which lets partial objects update just the columns
                    // they set.
                    if (!flagCheckNotNull || (flagCheckNotNull && value != null))
                    {

                        String name = field.getName();
                        Class<?> type = field.getType();
                        if (type == String.class)
                        {
                            values.put(name, (String) value);
                        }
                        else if (type == int.class || type == Integer.class)
                        {
                            values.put(name, (Integer) value);
                        }
                        else if (type == float.class || type == Float.class)
                        {
                            values.put(name, (Float) value);
                        }
                        else if (type == long.class || type == Long.class)
                        {
                            values.put(name, (Long) value);
                        }
                        else if (type == Date.class)
                        {
                            // Dates are stored as "yyyy-MM-dd HH:mm:ss" text so that parseDate can
                            // read them back with the same pattern.
                            values.put(name, formatDate((Date) value));
                        }
                        else
                        {
                            // Types without their own branch, including double, are stored as
                            // their toString text, and null stays null.
                            values.put(name, value != null ? value.toString() : null);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }
        return values;
    }

    private Object fillObjectFromCursor(Cursor cursor, Object obj)
    {
        try
        {
            Class<?> cls = obj.getClass();
            Field[] fieleds = cls.getDeclaredFields();
            for (Field field : fieleds)
            {
                // Fields with no column of the same name in the result, such as Transient ones or
                // columns left out of a projection, are skipped and keep their current values.
                int idx = cursor.getColumnIndex(field.getName());
                if (idx < 0)
                {
                    continue;
                }
                Method method = findSetterMethod(cls, field);
                if (method != null)
                {
                    // Every column is read as text and then parsed by the field's declared type;
                    // isNull is checked so that a stored NULL reaches the setter as null and not
                    // as text.
                    String value = cursor.getString(idx);
                    if (cursor.isNull(idx))
                    {
                        value = null;
                    }
                    Class<?> type = field.getType();
                    if (type == String.class)
                    {
                        method.invoke(obj, value);
                    }
                    else if (type == int.class || type == Integer.class)
                    {
                        method.invoke(obj, value == null ? (Integer) null : Integer.parseInt(value));
                    }
                    else if (type == float.class || type == Float.class)
                    {
                        method.invoke(obj, value == null ? (Float) null : Float.parseFloat(value));
                    }
                    else if (type == double.class || type == Double.class)
                    {
                        method.invoke(obj, value == null ? (Double) null : Double.valueOf(value));
                    }
                    else if (type == long.class || type == Long.class)
                    {
                        method.invoke(obj, value == null ? (Long) null : Long.parseLong(value));
                    }
                    else if (type == Date.class)
                    {
                        method.invoke(obj, value == null ? (Date) null : parseDate(value));
                    }
                    else
                    {
                        method.invoke(obj, value);
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }
        return obj;
    }

    private String formatDate(Date date)
    {
        // A new formatter per call means no formatter state is shared between callers.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return date != null ? format.format(date) : null;
    }

    private Date parseDate(String value)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        // An unparsable value is logged and gives null instead of throwing, so one bad date does
        // not abort filling the whole entity.
        if (value != null)
        {
            try
            {
                date = format.parse(value);
            }
            catch (ParseException e)
            {
                Log.e("", "\u89e3\u6790\u65f6\u95f4\u9519\u8bef: " + value, e);
            }
        }
        return date;
    }

    /**
     * According to FIELD to get the getter method of the property.
     */
    private Method findGetterMethod(Class<?> cls, Field field)
    {
        // The getter name is "get" plus the field name with its first letter upper-cased, e.g.
        // taskId gives getTaskId. getDeclaredMethod only sees methods declared on the entity class
        // itself, so inherited getters and "is" getters are not found and the field is skipped.
        String methodName = field.getName();
        methodName = "get" + methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
        Method method = null;
        try
        {
            method = cls.getDeclaredMethod(methodName);
        }
        catch (NoSuchMethodException e)
        {
            Log.e("", "Method: " + methodName + " not found.");
            method = null;
        }
        return method;
    }

    /**
     * 根据FIELD进行属性的赋值
     */
    private Method findSetterMethod(Class<?> cls, Field field)
    {
        String methodName = field.getName();
        // The setter must take exactly the field's declared type, e.g. an int field needs
        // setX(int) and not setX(Integer).
        methodName = "set" + methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
        Method method = null;
        try
        {
            method = cls.getDeclaredMethod(methodName, field.getType());
        }
        catch (NoSuchMethodException e)
        {
            Log.e("", "Method: " + methodName + " not found.");
            method = null;
        }
        return method;
    }

    /**
     * Judging whether current Field has an annotation on primary key, if so, return true.
     */
    private boolean isPrimaryKey(Field field)
    {
        PrimaryKeyID pk = (PrimaryKeyID) field.getAnnotation(PrimaryKeyID.class);
        if (pk != null)
        {
            return true;
        }
        return false;
    }

    private boolean isTransient(Field field)
    {
        Transient tt = (Transient) field.getAnnotation(Transient.class);
        if (tt != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Get the table name.
     */
    private String getTableName(Object obj)
    {
        // Every public operation starts here or in getPrimaryKeyCondition; an entity class without
        // the TableName annotation makes this line throw a NullPointerException.
        TableName table = (TableName) obj.getClass().getAnnotation(TableName.class);
        return table.name();
    }
}
