/*
 * Defines the app's SQLite schema as public name constants and CREATE TABLE strings, and creates
 * all nine tables the first time the database file is opened. The DAOs import these constants
 * statically, so renaming a constant changes every query that uses it, while tables already on a
 * device keep the names they were created with. Each child table points at its CP_COS row through
 * FK_COS with no declared foreign key, so removing a cosplay's children is left to callers such as
 * DAOCos.deleteCos.
 */
package com.bridezo.apps.android.cosplanner.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database "DBCosplanner". Table and column names are shared with the DAOs and must
 * match the ones the backup agent reads and writes.
 */
public class CosplannerSQLiteHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper uses this as the file name in the app's database directory, so a different
     * name would open a new, empty database.
     */
    public static final String DATABASE_NAME = "DBCosplanner";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * it is higher.
     */
    public static final int DATABASE_VERSION = 1;

    // Columns shared by several tables
    public static final String COLUMN_ID = "_id";
    /**
     * Holds the _id of the owning CP_COS row in every child table.
     */
    public static final String COLUMN_FK_COS = "FK_COS";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_PLACE = "PLACE";
    public static final String COLUMN_DATE = "DATE";
    /**
     * Every table defaults this to 0, and only creation writes it. DAOElement and DAOEvent sort
     * their lists by _id, not by this column.
     */
    public static final String COLUMN_DISP_ORDER = "DISP_ORDER";
    public static final String COLUMN_NOTES = "NOTES";

    // Cosplays
    public static final String TABLE_COS = "CP_COS";
    public static final String COLUMN_SERIES = "SERIES";
    public static final String COLUMN_INIT_DATE = "INIT_DATE";
    public static final String COLUMN_END_DATE = "END_DATE";
    public static final String COLUMN_COMPLETE = "COMPLETE";
    /**
     * Written once by DAOCos.insertCos as "yyyy-MM-dd HH:mm:ss". No update in the document writes
     * it again.
     */
    public static final String COLUMN_CREATED_AT = "CREATED_AT";
    public static final String COLUMN_BUDGET = "BUDGET";
    public static final String COLUMN_DUE_DATE = "DUE_DATE";

    // Elements
    public static final String TABLE_ELEMENT = "CP_ELEMENT";
    public static final String COLUMN_PERCENT = "PERCENT";
    public static final String COLUMN_COST = "COST";
    /**
     * Hours and minutes are kept as separate integers. DAOCos adds them as HH * 60 + MM, so 2 and
     * 30 count as 150 minutes.
     */
    public static final String COLUMN_TIME_HH = "TIME_HH";
    public static final String COLUMN_TIME_MM = "TIME_MM";
    public static final String COLUMN_PRIORITY = "PRIORITY";
    public static final String COLUMN_HAS_PHOTO = "HAS_PHOTO";
    /**
     * The SQL default of 50 only applies when an insert leaves the column out.
     * DAOElement.createElement supplies its own weight, and no update method here changes it.
     */
    public static final String COLUMN_WEIGHT = "WEIGHT";

    // Events
    public static final String TABLE_EVENT = "CP_EVENT";

    // Photoshoots
    public static final String TABLE_PHOTOSHOOT = "CP_PHOTOSHOOT";
    public static final String COLUMN_CAMEKO = "CAMEKO";
    /**
     * Count of photos for one photoshoot. DAOCos adds these counts across a cosplay's photoshoots.
     */
    public static final String COLUMN_PHOTOS = "PHOTOS";

    // Prizes
    public static final String TABLE_PRIZE = "CP_PRIZE";
    public static final String COLUMN_TITLE = "TITLE";
    public static final String COLUMN_EVENT = "EVENT";

    // Tasks
    public static final String TABLE_TASK = "CP_TASK";
    public static final String COLUMN_STATUS = "STATUS";
    public static final String COLUMN_TIME = "TIME";

    // References, progress images and photos share one layout
    public static final String TABLE_REFERENCE = "CP_REFERENCE";
    public static final String TABLE_PROGRESS = "CP_PROGRESS";
    public static final String TABLE_PHOTO = "CP_PHOTO";
    /**
     * Each image row stores its image as TEXT, and the value cannot be null.
     */
    public static final String COLUMN_IMAGE = "IMAGE";

    /**
     * With AUTOINCREMENT, SQLite never reuses the id of a deleted row. An FK_COS left pointing at
     * a deleted cosplay therefore cannot match a cosplay created later.
     */
    private static final String CREATE_COS = "CREATE TABLE " + TABLE_COS + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_NAME + " TEXT NOT NULL, "
            + COLUMN_SERIES + " TEXT NOT NULL, "
            + COLUMN_INIT_DATE + " TEXT NOT NULL, "
            + COLUMN_END_DATE + " TEXT, "
            + COLUMN_COMPLETE + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_NOTES + " TEXT, "
            + COLUMN_CREATED_AT + " TEXT NOT NULL, "
            + COLUMN_BUDGET + " REAL NOT NULL DEFAULT 0, "
            + COLUMN_DUE_DATE + " TEXT);";

    private static final String CREATE_ELEMENT = "CREATE TABLE " + TABLE_ELEMENT + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_FK_COS + " INTEGER NOT NULL, "
            + COLUMN_TYPE + " INTEGER NOT NULL, "
            + COLUMN_NAME + " TEXT NOT NULL, "
            + COLUMN_PERCENT + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_COST + " REAL NOT NULL DEFAULT 0, "
            + COLUMN_TIME_HH + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_TIME_MM + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_DISP_ORDER + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_NOTES + " TEXT, "
            + COLUMN_PRIORITY + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_HAS_PHOTO + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_WEIGHT + " INTEGER NOT NULL DEFAULT 50);";

    private static final String CREATE_EVENT = "CREATE TABLE " + TABLE_EVENT + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_FK_COS + " INTEGER NOT NULL, "
            + COLUMN_NAME + " TEXT NOT NULL, "
            + COLUMN_TYPE + " INTEGER NOT NULL, "
            + COLUMN_PLACE + " TEXT NOT NULL, "
            + COLUMN_DATE + " TEXT NOT NULL, "
            + COLUMN_DISP_ORDER + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_NOTES + " TEXT);";

    private static final String CREATE_PHOTOSHOOT = "CREATE TABLE " + TABLE_PHOTOSHOOT + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_FK_COS + " INTEGER NOT NULL, "
            + COLUMN_CAMEKO + " TEXT NOT NULL, "
            + COLUMN_TYPE + " INTEGER NOT NULL, "
            + COLUMN_PLACE + " TEXT NOT NULL, "
            + COLUMN_PHOTOS + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_DATE + " TEXT NOT NULL, "
            + COLUMN_DISP_ORDER + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_NOTES + " TEXT);";

    private static final String CREATE_PRIZE = "CREATE TABLE " + TABLE_PRIZE + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_FK_COS + " INTEGER NOT NULL, "
            + COLUMN_TITLE + " TEXT NOT NULL, "
            + COLUMN_EVENT + " TEXT NOT NULL, "
            + COLUMN_DATE + " TEXT NOT NULL, "
            + COLUMN_DISP_ORDER + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_NOTES + " TEXT);";

    private static final String CREATE_TASK = "CREATE TABLE " + TABLE_TASK + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_FK_COS + " INTEGER NOT NULL, "
            + COLUMN_NAME + " TEXT NOT NULL, "
            + COLUMN_STATUS + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_DATE + " TEXT, "
            + COLUMN_TIME + " TEXT, "
            + COLUMN_DISP_ORDER + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_NOTES + " TEXT);";

    /**
     * Builds one layout shared by the reference, progress and photo tables, so any change here
     * applies to all three.
     */
    private static String createImageTable(String table) {
        return "CREATE TABLE " + table + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_FK_COS + " INTEGER NOT NULL, "
                + COLUMN_IMAGE + " TEXT NOT NULL, "
                + COLUMN_DISP_ORDER + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_NOTES + " TEXT);";
    }

    // Only stores the context; the backup agent builds this before its base context is attached.
    public CosplannerSQLiteHelper(Context context) {
        // A null factory gives the default cursors. The file is not opened here; it is created or
        // opened on the first getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the file has no schema version yet, inside a
        // transaction. A failing statement therefore leaves no partial set of tables.
        db.execSQL(CREATE_COS);
        db.execSQL(CREATE_ELEMENT);
        db.execSQL(CREATE_EVENT);
        db.execSQL(CREATE_PHOTOSHOOT);
        db.execSQL(CREATE_PRIZE);
        db.execSQL(CREATE_TASK);
        db.execSQL(createImageTable(TABLE_REFERENCE));
        db.execSQL(createImageTable(TABLE_PROGRESS));
        db.execSQL(createImageTable(TABLE_PHOTO));
    }

    /**
     * The body runs no statements, so raising DATABASE_VERSION leaves existing tables unchanged.
     * Columns added to a CREATE string reach only databases created afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
