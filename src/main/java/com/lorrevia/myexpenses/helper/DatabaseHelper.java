/*
 * Owns the SQLite file that holds one expenses table and hands out a single shared helper.
 * onCreate builds the table inside a transaction. onUpgrade keeps user data across a version
 * increase: it reads every row through SyncHelper, drops the table, rebuilds it and inserts the
 * rows back. SyncHelper gets its database through getInstance, so both sides share this helper.
 */
package com.lorrevia.myexpenses.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorrevia.myexpenses.model.Expenses;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String TAG = "DatabaseHelper";
	
	public interface Tables {
		String EXPENSES = "expenses";
	}

	/**
	 * SyncHelper builds its queries from these names, so each string must match the column text in
	 * the CREATE TABLE statement in onCreate.
	 */
	public interface ExpenseColumns {
		String WHAT = "expense_what";
		String HOW_MUCH = "expense_how_much";
		String MORE_INFO = "expense_more_info";
		String WHEN = "expense_when_timestamp";
		String WHEN_STR = "expense_when_str";
		String CATEGORY = "category";
		String ATTACHMENTS = "expense_attachments";
	}

	/** Schema version. */
	public static final int DB_VERSION = 10;

	private Context mContext;
	public static final String DB_NAME = "my_expenses.db";
	private static DatabaseHelper msInstance;

	/**
	 * The helper is created on the first call, and the context given then is kept for its whole
	 * life; contexts passed on later calls are ignored.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if(msInstance == null) {
			msInstance = new DatabaseHelper(context);
		}
		return msInstance;
	}
	
	
	/**
	 * Constructor needs to be private as this is a singleton
	 * @param context
	 */
	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.beginTransaction();
        try {
            // The amount column has INTEGER affinity, so SQLite stores a fractional amount such as
            // 12.5 as REAL and getDouble reads it back unchanged.
            String  sql = "CREATE TABLE expenses (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            		"expense_what TEXT," +
            		"expense_how_much INTEGER," +
            		"expense_more_info TEXT," +
            		"expense_when_timestamp INTEGER," +
            		"expense_when_str TEXT," +
            		"category TEXT , expense_attachments TEXT);"
                ;
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading DB from " + oldVersion + " to " + newVersion);
		
		// READ Expenses data in oldVersion
		SyncHelper sh = new SyncHelper(mContext);
		// Reads through the db passed in rather than the helper's getters, because the helper is
		// still opening. A null month string selects every row.
		Expenses exp = sh.getAllExpenses(db, null);
		cleanupDataBase(db);

		// RECREATE DB
		onCreate(db);
		
		//INSERT DATA BACK
		sh.addExpenses(db, exp);
	}

	public void cleanupDataBase(SQLiteDatabase db) {
		Log.w(TAG, "Deleting all tables and recreating them");
		db.beginTransaction();
        try {
        	db.execSQL("DROP TABLE IF EXISTS "+Tables.EXPENSES);
        	
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }		
	}
}
