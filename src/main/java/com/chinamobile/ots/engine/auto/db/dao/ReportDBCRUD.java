package com.chinamobile.ots.engine.auto.db.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.db.tbbean.TTaskRecordInfo;
import com.chinamobile.ots.engine.auto.db.util.ReportDBSqlFactory;
import com.chinamobile.ots.engine.auto.db.util.SDSQLiteOpenHelper;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.SDcardUtil;
import com.chinamobile.ots.util.sharedpreferences.OTSSharedPreferencesUtil;

import java.io.File;
import java.util.List;

/**
 * Opens the report database at the path chosen by getDbFilePath and passes every entity call to
 * one ReportDBSqliteDAO. That DAO shares the writable connection. The schema version passed to the
 * helper is 2.
 */
public class ReportDBCRUD extends SDSQLiteOpenHelper
{
    public static final String DB_NAME = "report_db";

    private SQLiteDatabase db = null;

    public ReportDBSqliteDAO dao = null;

    private String dbPath="";
    private Context context=null;

    /**
     * The Constructor of ReportDBCRUD class.
     * 
     * @param context
     *            The context.
     * @param dbPath
     *            The database path relative to the external storage directory, or empty for the default path.
     */
    public ReportDBCRUD(Context context,String dbPath)
    {
        // getDbFilePath is static because it has to run before super(). Version 2 means a file
        // stored at version 1 goes through onUpgrade when it is opened.
        super(context, ReportDBCRUD.getDbFilePath(context,dbPath), null, 2);
        this.context=context;
        // context is set first because onUpgrade reads it. onUpgrade can run inside
        // getWritableDatabase before dao is assigned here.
        db = getWritableDatabase();
        // dao is already set when onUpgrade ran during getWritableDatabase, and it wraps this same
        // connection.
        if (dao == null)
        {
            dao = new ReportDBSqliteDAO(db);
        }
        this.dbPath=dbPath;
        // Runs on every construction. A failing table statement is only logged, so an existing
        // file does not stop construction.
        onCreate(db);
    }

    /**
     * Closes only this connection. dao still holds the closed database afterwards.
     */
    @Override
    public void close()
    {
        if (db != null)
        {
            db.close();
            db = null;
        }
    }

    /**
     * Returns true only when the fallback delete ran and succeeded. It returns false when
     * deleteDatabase already removed the file.
     */
    public boolean deleteDBFile()
    {
        boolean result = false;
        File dbFile = new File(getDbFilePath(context,dbPath));
        SQLiteDatabase.deleteDatabase(dbFile);
        if (dbFile.exists())
        {
            result = dbFile.delete();
        }
        close();
        return result;
    }

    /**
     * Insert data into the database.
     * 
     * @param obj
     *            The entity object.
     * @return The entity object, or null if the insert failed.
     */
    public Object insert(Object obj,boolean flagCheckNotNull)
    {
        return dao.insert(obj,flagCheckNotNull);

    }

    /**
     * Delete data from the database according to the primary key of the entity object.
     * 
     * @param obj
     *            The entity object.
     * @return The number of deleted rows.
     */
    public int delete(Object obj)
    {
        return dao.delete(obj);
    }

    /**
     * Query data from the database according to the primary key of the entity object.
     * 
     * @param obj
     *            The entity object.
     * @return The loaded entity object.
     */
    public Object queryByPrimaryKey(Object obj)
    {
        return dao.loadByPrimaryKey(obj);
    }

    public Object queryByPosition(Object obj, int position)
    {
        return dao.queryByPosition(obj, position);
    }

    /**
     * Query all rows of the entity's table.
     * 
     * @param obj
     *            The entity object.
     * @return The list of entity objects.
     */
    public List queryAll(Object obj, String orderByMethodName)
    {
        return dao.loadAll(obj, orderByMethodName);
    }

    /**
     * Update data according to the primary key of the entity object.
     * 
     * @param obj
     *            The entity object.
     * @return The number of affected lines.
     */
    public int updateByPrimaryKey(Object obj, boolean ifUpdateNull)
    {
        return dao.updateByPrimaryKey(obj, ifUpdateNull);
    }

    /**
     * Conditional query data.
     * 
     * @param obj
     *            The entity object.
     * @param columns
     *            The columns
     * @param selection
     *            The selection
     * @param selectionArgs
     *            The selectionArgs
     * @param groupBy
     *            The Group by
     * @param having
     *            The having
     * @param orderBy
     *            The order by
     * @return The list of entity objects.
     */
    public List queryByCondition(Object obj, String[] columns, String selection, String[] selectionArgs,
        String groupBy, String having, String orderBy)
    {
        return dao.queryByCondition(obj, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public boolean queryIsHasColumn(Object obj, String column)
    {
        return dao.queryIsHasColumn(obj, column);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createTables(db);
    }

    /** Prepare for upgrading */

    private String toolRecordRenameSql = "alter table t_toolrecordinfo rename to _temp_T_ToolRecordInfo";
    /**
     * Appends '0' for the one column added in version 2. This relies on the old columns matching
     * the leading v2 columns in order.
     */
    private String toolRecordCopySql = "insert into t_toolrecordinfo select *,'0' from _temp_T_ToolRecordInfo";
    private String toolRecordDropSql = "drop table _temp_T_ToolRecordInfo";

    private String taskRecordRenameSql = "alter table t_taskrecordinfo rename to _temp_T_TaskRecordInfo";
    /**
     * Same copy as above, with two added columns defaulting to '0'.
     */
    private String taskRecordCopySql = "insert into t_taskrecordinfo select *,'0','0' from _temp_T_TaskRecordInfo";
    private String taskRecordDropSql = "drop table _temp_T_TaskRecordInfo";

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // onUpgrade can run from the constructor before dao is assigned there.
        if (dao == null)
        {
            dao = new ReportDBSqliteDAO(db);
        }
        switch (oldVersion)
        {
            case 1:
                try
                {
                    OTSSharedPreferencesUtil sharedpreferencesUtil = new OTSSharedPreferencesUtil(context);
                    // Skipped when the preference flag is set or when the task table already has
                    // appid, so the migration runs once.
                    if (!sharedpreferencesUtil.getBoolean("isUpgrade", false) && oldVersion < newVersion
                        && !queryIsHasColumn(new TTaskRecordInfo(), "appid"))
                    {

                        // Order matters. The rename frees the table name for the v2 create, the
                        // copy reads from the renamed table, and the drop comes last.
                        db.execSQL(toolRecordRenameSql);
                        db.execSQL(ReportDBSqlFactory.getToolRecordInfoTableCommandsDBv2());
                        db.execSQL(toolRecordCopySql);
                        db.execSQL(toolRecordDropSql);

                        db.execSQL(taskRecordRenameSql);
                        db.execSQL(ReportDBSqlFactory.getTaskRecordInfoTableCommandsDBv2());
                        db.execSQL(taskRecordCopySql);
                        db.execSQL(taskRecordDropSql);

                        sharedpreferencesUtil.setBoolean("isUpgrade", true);
                    }
                }
                catch (Exception e)
                {
                    // On any failure both tables are dropped and their rows are lost. The
                    // constructor's onCreate then runs the table commands again.
                    db.execSQL("drop table if exists t_toolrecordinfo");
                    db.execSQL("drop table if exists t_taskrecordinfo");
                }
                break;
            default:
                break;
        }
    }

    /**
     * dbPath is appended to the storage root as is, so it must start with a separator, e.g.
     * "/ots/r.db". Without external storage, dbPath is ignored.
     */
    private static String getDbFilePath(Context context, String dbPath)
    {
        String dbFilePath = "";
        if (SDcardUtil.checkSDCard())
        {
            if (!TextUtils.isEmpty(dbPath))
            {
                dbFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + dbPath;
            }
            else if (ComponentUtil.getSelfVersionCode(context) == 1)
            {
                String versionName = ComponentUtil.getSelfVersionName(context);
                dbFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ots"
                    + File.separator + versionName + "/detail_report";
            }
            else
            {
                dbFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + OTSDirManager.OTS_DB_DIR
                    + File.separator + DB_NAME;
            }
        }
        else
        {
            // Returns a file inside the files directory.
            dbFilePath = context.getFilesDir().getAbsolutePath() + File.separator + DB_NAME;
        }
        return dbFilePath;
    }

    private void createTables(SQLiteDatabase db)
    {
        if (db != null)
        {
            List<String> sqls = ReportDBSqlFactory.getTableCommands();
            for (String sql : sqls)
            {
                try
                {
                    db.execSQL(sql);
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
