/*
 * Opens the local SQLite database that holds devices, per-device formula rows and exam data rows
 * with upload times and state. onCreate builds the whole current schema in one pass for a new
 * database. onUpgrade replays only the steps an older database lacks, so both paths must end with
 * the same tables, columns and indexes. The column-name constants are public so other classes can
 * build queries and ContentValues from them; id and did are reused in all three tables.
 */
package com.renlarex.chl.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FisheryDBHelper extends SQLiteOpenHelper {
	private static final String IFISHERY_DB_NAME = "iFishery.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldver, so
	 * every increase needs a matching branch there.
	 */
	private static final int DB_VERSION = 3;
	
	public static final String DEVICE_TAB_NAME = "Device";
	public static final String TAB_ID = "id";
	public static final String TAB_DEVICE_ADDRESS = "address";
	public static final String TAB_DEVICE_IS_DEFAULT = "isdefault";
	public static final String TAB_CALIB_SLOT = "slot";
	public static final String TAB_CALIB_DEVICE_ID = "did";
	public static final String TAB_IS_DOUBLE_DEVICE = "isDouble";
	
	public static final String FORMULA_TAB_NAME = "Device_Formula";
	public static final String TAB_FORMULA_RATIOS = "ratios";
	public static final String TAB_FORMULA_CONCENTRATIONS = "concentrations";
	
	public static final String DATA_TAB_NAME = "Exam_Data";
	public static final String TAB_DATA_DEVICE_TYPE = "deviceType";
	public static final String TAB_DATA_VALUE_STR = "valueStr";
	public static final String TAB_DATA_UPLOAD_TIME = "uploadTime";
	public static final String TAB_DATA_LAST_UPLOAD_TIME = "lastUploadTime";
	public static final String TAB_DATA_UPLOAD_STATE = "uploadState";
	
	private static final String INDEX_DATA_STATE = "Index_Data_State";
	private static final String INDEX_DATA_UPLOAD_TIME = "Index_Data_Upload_Time";

	public FisheryDBHelper(Context context) {
		super(context, IFISHERY_DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One builder is reused for every statement and emptied with delete(0, length) between
		// them; this first one yields "create table if not exists Device(id INTEGER PRIMARY KEY
		// AUTOINCREMENT,did TEXT,address TEXT,isdefault SMALLINT,isDouble SMALLINT)".
		StringBuilder sql = new StringBuilder();
		sql.append("create table if not exists ").append(DEVICE_TAB_NAME)
				.append("(").append(TAB_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
				.append(",").append(TAB_CALIB_DEVICE_ID).append(" TEXT")										
				.append(",").append(TAB_DEVICE_ADDRESS).append(" TEXT")
				.append(",").append(TAB_DEVICE_IS_DEFAULT).append(" SMALLINT")
				.append(",").append(TAB_IS_DOUBLE_DEVICE).append(" SMALLINT")
				.append(")");
		
		db.execSQL(sql.toString());
		
		sql.delete(0, sql.length());
		sql.append("create table if not exists ").append(FORMULA_TAB_NAME)
				.append("(").append(TAB_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
				.append(",").append(TAB_CALIB_DEVICE_ID).append(" TEXT")												
				.append(",").append(TAB_CALIB_SLOT).append(" INT")
				.append(",").append(TAB_FORMULA_RATIOS).append(" TEXT")
				.append(",").append(TAB_FORMULA_CONCENTRATIONS).append(" TEXT")
				.append(")");	
		
		db.execSQL(sql.toString());
		
		sql.delete(0, sql.length());
		sql.append("create table if not exists ").append(DATA_TAB_NAME)
		.append("(").append(TAB_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
		.append(",").append(TAB_CALIB_DEVICE_ID).append(" TEXT")																
		.append(",").append(TAB_DATA_DEVICE_TYPE).append(" INT")
		.append(",").append(TAB_DATA_VALUE_STR).append(" TEXT")
		.append(",").append(TAB_DATA_UPLOAD_TIME).append(" BIGINT")
		.append(",").append(TAB_DATA_LAST_UPLOAD_TIME).append(" BIGINT")
		.append(",").append(TAB_DATA_UPLOAD_STATE).append(" SMALLINT")
		.append(")");	

		db.execSQL(sql.toString());
		
		sql.delete(0, sql.length());
		// The indexes must follow the Exam_Data table. They have no "if not exists" clause, so
		// they rely on the index being absent, as it is when SQLiteOpenHelper runs onCreate on a
		// database with no schema.
		sql.append("create index ")
		.append(INDEX_DATA_STATE)
		.append(" on ")
		.append(DATA_TAB_NAME)
		.append("(")
		.append(TAB_DATA_UPLOAD_STATE)
		.append(")");
		
		db.execSQL(sql.toString());
		
		sql.delete(0, sql.length());
		// Composite index on (did, deviceType, uploadTime), so SQLite can filter by device and
		// type and then range or sort on upload time; the column order decides which prefixes it
		// can use.
		sql.append("create index ")
		.append(INDEX_DATA_UPLOAD_TIME)
		.append(" on ")
		.append(DATA_TAB_NAME)
		.append("(")
		.append(TAB_CALIB_DEVICE_ID).append(", ")
		.append(TAB_DATA_DEVICE_TYPE).append(",")
		.append(TAB_DATA_UPLOAD_TIME)
		.append(")");

		db.execSQL(sql.toString());
		
	}

	/**
	 * These are separate ifs, not else-ifs, so a version-1 database runs both steps in order:
	 * first the data table and its indexes, then the new Device column.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldver, int newver) {
		// the data table and its indexes were introduced in version 2
		if (oldver < 2){
			StringBuilder sql = new StringBuilder();
			// This must stay identical to the Exam_Data definition in onCreate, or upgraded and
			// new databases would differ.
			sql.append("create table if not exists ").append(DATA_TAB_NAME)
			.append("(").append(TAB_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
			.append(",").append(TAB_CALIB_DEVICE_ID).append(" TEXT")																
			.append(",").append(TAB_DATA_DEVICE_TYPE).append(" INT")
			.append(",").append(TAB_DATA_VALUE_STR).append(" TEXT")
			.append(",").append(TAB_DATA_UPLOAD_TIME).append(" BIGINT")
			.append(",").append(TAB_DATA_LAST_UPLOAD_TIME).append(" BIGINT")
			.append(",").append(TAB_DATA_UPLOAD_STATE).append(" SMALLINT")
			.append(")");	
	
			db.execSQL(sql.toString());
			
			sql.delete(0, sql.length());
			sql.append("create index ")
			.append(INDEX_DATA_STATE)
			.append(" on ")
			.append(DATA_TAB_NAME)
			.append("(")
			.append(TAB_DATA_UPLOAD_STATE)
			.append(")");
			
			db.execSQL(sql.toString());
			
			sql.delete(0, sql.length());
			sql.append("create index ")
			.append(INDEX_DATA_UPLOAD_TIME)
			.append(" on ")
			.append(DATA_TAB_NAME)
			.append("(")
			.append(TAB_CALIB_DEVICE_ID).append(", ")
			.append(TAB_DATA_DEVICE_TYPE).append(",")
			.append(TAB_DATA_UPLOAD_TIME)
			.append(")");
	
			db.execSQL(sql.toString());			
			
		}
		if (oldver < 3){
			// Existing Device rows get 0 for isDouble from the default; a new database gets the
			// column from onCreate, with no default.
			String sql = "alter table " + DEVICE_TAB_NAME + " add " + TAB_IS_DOUBLE_DEVICE + " SMALLINT default 0";
			db.execSQL(sql);
			
		}
	}

}
