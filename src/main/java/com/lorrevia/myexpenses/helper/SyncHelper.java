/*
 * Does all reads and writes on the expenses table, mapping rows to Expense objects and back.
 * Writes use the shared helper's writable database. The overloads that take an SQLiteDatabase let
 * DatabaseHelper.onUpgrade reuse the same insert and read code on the database it is upgrading.
 * Each row carries a year_month key computed from its timestamp at write time; getAllExpenses
 * filters on that key and getMonthlyExpenses groups and sums by it. Attachments are stored as one
 * string joined with ", " and split back on read.
 */
package com.lorrevia.myexpenses.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lorrevia.myexpenses.helper.DatabaseHelper.ExpenseColumns;
import com.lorrevia.myexpenses.helper.DatabaseHelper.Tables;
import com.lorrevia.myexpenses.model.Expense;
import com.lorrevia.myexpenses.model.Expenses;
import com.lorrevia.myexpenses.model.MonthlyExpense;
import com.lorrevia.myexpenses.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SyncHelper {

	private static final String TAG = SyncHelper.class.getSimpleName();
	/**
	 * This is the singleton from DatabaseHelper.getInstance, so every SyncHelper uses the same
	 * database.
	 */
	private DatabaseHelper mDbHelper;
	
	public SyncHelper(Context context) {
		mDbHelper = DatabaseHelper.getInstance(context);
	}
	
	/**
	 * Each expense is inserted on its own with no enclosing transaction, so rows inserted before a
	 * failing one stay in the table.
	 */
	public void addExpenses(Expenses exp) {
		SQLiteDatabase database = mDbHelper.getWritableDatabase();
		for (Expense expense : exp.expenses) {
			addExpenses(database, expense);
		}
	}
	public void addExpenses(SQLiteDatabase database, Expenses exp) {
		for (Expense expense : exp.expenses) {
			addExpenses(database, expense);
		}
	}

	/**
	 * Every add path ends here. It returns the new row id, or -1 if the insert fails. _id is never
	 * put in the values, so SQLite assigns a fresh id even to expenses loaded from a backup.
	 */
	private long addExpenses(SQLiteDatabase database, Expense expense) {
		ContentValues values = new ContentValues();

		values.put(ExpenseColumns.WHAT, expense.what);
		values.put(ExpenseColumns.HOW_MUCH, expense.howMuch);
		values.put(ExpenseColumns.MORE_INFO, expense.moreInfo);
		values.put(ExpenseColumns.WHEN, expense.when);
		// The key is recomputed from when on every write. A timestamp in the first month of a year
		// gives year_0, because Calendar months start at zero.
		values.put(ExpenseColumns.WHEN_STR, Utils.getDateStringFromDate(expense.when));

		// A null or empty category becomes the last CATEGORIES entry, and the caller's Expense
		// object is changed as well.
		if (TextUtils.isEmpty(expense.category)) {
			expense.category = Expense.CATEGORIES
					.get(Expense.CATEGORIES.size() - 1);
		}
		values.put(ExpenseColumns.CATEGORY, expense.category);

		// A null or empty list stores NULL, so it reads back as null attachments rather than an
		// empty list. A name that contains ", " comes back as two entries.
		String attachment = null;
		if (expense.attachments != null && expense.attachments.size() > 0) {
			attachment = TextUtils.join(", ", expense.attachments);
		}
		values.put(ExpenseColumns.ATTACHMENTS, attachment);
		long rowId = database.insert(Tables.EXPENSES, null, values);
		Log.i(TAG, "Inserted expense with Id:" + rowId);
		return rowId;
	}

	public long addExpenses(Expense expense) {
		SQLiteDatabase database = mDbHelper.getWritableDatabase();
		return addExpenses(database, expense);
	}
	
	/**
	 * Builds the same values as the insert path, including the category default and the key. A
	 * rowId that matches no row updates nothing.
	 */
	public void updateExpenses(long rowId, Expense expense) {
		ContentValues values = new ContentValues();

		values.put(ExpenseColumns.WHAT, expense.what);
		values.put(ExpenseColumns.HOW_MUCH, expense.howMuch);
		values.put(ExpenseColumns.MORE_INFO, expense.moreInfo);
		values.put(ExpenseColumns.WHEN, expense.when);
		values.put(ExpenseColumns.WHEN_STR, Utils.getDateStringFromDate(expense.when));

		if (TextUtils.isEmpty(expense.category)) {
			expense.category = Expense.CATEGORIES
					.get(Expense.CATEGORIES.size() - 1);
		}
		values.put(ExpenseColumns.CATEGORY, expense.category);

		String attachment = null;
		if (expense.attachments != null && expense.attachments.size() > 0) {
			attachment = TextUtils.join(", ", expense.attachments);
		}
		values.put(ExpenseColumns.ATTACHMENTS, attachment);

		SQLiteDatabase database = mDbHelper.getWritableDatabase();
		database.update(Tables.EXPENSES, values, "_id = ?", new String[] { ""
				+ rowId });
	}
	
	
	public void removeExpense(long rowId) {
		SQLiteDatabase database = mDbHelper.getWritableDatabase();
		int numRemoved = database.delete(Tables.EXPENSES, "_id = ?", new String[]{""+rowId});
		Log.i(TAG, "Deleted expense with Id:" + rowId + " Count:" + numRemoved);
	}

	public Expenses getAllExpenses(String yyyyMMStr) {
		return getAllExpenses(mDbHelper.getReadableDatabase(), yyyyMMStr);
	}

	/**
	 * Deletes every row but keeps the table. Because of AUTOINCREMENT, later inserts never reuse
	 * the old ids.
	 */
	public void removeAllExpenses() {
		SQLiteDatabase database = mDbHelper.getWritableDatabase();
		database.delete(Tables.EXPENSES, null, null);
	}

	public Expenses getAllExpenses(SQLiteDatabase database, String yyyyMMStr) {
		Expenses exp = new Expenses();
		exp.expenses = new ArrayList<>();

		String selection = null;
		String selectionArgs[] = null;
		// A null or empty yyyyMMStr adds no WHERE clause, so every row is returned; otherwise the
		// value must equal the stored year_month key exactly.
		if (!TextUtils.isEmpty(yyyyMMStr)) {
			selection = ExpenseColumns.WHEN_STR + " = ?";
			selectionArgs = new String[] { yyyyMMStr };
		}
		Cursor c = database
				.query(Tables.EXPENSES, null, selection, selectionArgs,
						null, null,
						ExpenseColumns.WHEN + " ASC");

		if (c != null && c.moveToFirst()) {
			do {
				Expense e = new Expense();

				e._id = c.getLong(c.getColumnIndex("_id"));
				e.what = c.getString(c.getColumnIndex(ExpenseColumns.WHAT));

				e.howMuch = c
						.getDouble(c.getColumnIndex(ExpenseColumns.HOW_MUCH));

				e.moreInfo = c.getString(c
						.getColumnIndex(ExpenseColumns.MORE_INFO));
				e.when = c.getLong(c.getColumnIndex(ExpenseColumns.WHEN));
				String attachment = c.getString(c.getColumnIndex(ExpenseColumns.ATTACHMENTS));
				if (attachment != null) {
					e.attachments = new ArrayList<>(Arrays.asList(attachment.split(", ")));
				}

				// Category is read by index and skipped when the column is absent, which leaves
				// the field null.
				int categoryIdx = c.getColumnIndex(ExpenseColumns.CATEGORY);
				if (categoryIdx != -1) {
					e.category = c.getString(categoryIdx);
				}

				Log.i(TAG, "getAllExpenses - Got expense:" + e);
				exp.expenses.add(e);
				// Keeps a running sum of amounts; for example, rows of 10.5 and 4.25 give a total
				// of 14.75.
				exp.total += e.howMuch;

			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}

		return exp;
	}

	/**
	 * Works in two passes: a DISTINCT query collects one key per month, then one SUM query per key
	 * fills in that month's total.
	 */
	public List<MonthlyExpense> getMonthlyExpenses() {
		List<MonthlyExpense> monthlyExpenses = new ArrayList<>();
		Cursor c = mDbHelper.getReadableDatabase().query(true,
				Tables.EXPENSES, new String[] { ExpenseColumns.WHEN_STR },
				null, null, ExpenseColumns.WHEN_STR, null,
				ExpenseColumns.WHEN + " ASC", null);
		if (c != null && c.moveToFirst()) {
			do {
				String yrMnthStr = c.getString(c
						.getColumnIndex(ExpenseColumns.WHEN_STR));
				if (!TextUtils.isEmpty(yrMnthStr)) {
					String tokens[] = yrMnthStr.split("_");
					// Keys without exactly one underscore are skipped. A key like year_11 gives
					// month 11, which is December because months are zero-based.
					if (tokens.length == 2) {
						MonthlyExpense exp = new MonthlyExpense();
						exp.yrMonth = yrMnthStr;
						exp.year = Integer.parseInt(tokens[0]);
						exp.month = Integer.parseInt(tokens[1]);
						monthlyExpenses.add(exp);
					}
				}
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		for (MonthlyExpense monthlyExpense : monthlyExpenses) {
			c = mDbHelper
					.getReadableDatabase()
					.rawQuery(
							"SELECT SUM("
									+ ExpenseColumns.HOW_MUCH
									+ ") FROM "
									+ Tables.EXPENSES
									+ " WHERE "
									+ ExpenseColumns.WHEN_STR + " = ?",
							new String[] { monthlyExpense.yrMonth });

			// The sum is read as a double; if the cursor has no row, the total stays 0.
			if (c != null && c.moveToFirst()) {
				monthlyExpense.total = c.getDouble(0);
				c.close();
			}
			Log.i(TAG, "getMonthlyExpenses - yrMonth:" + monthlyExpense.yrMonth
					+ " Sum:" + monthlyExpense.total);
		}
		return monthlyExpenses;
	}

	/**
	 * Returns null when no row has this id. Fields are mapped the same way as in getAllExpenses.
	 */
	public Expense getExpense(long rowId) {
		
		Expense expense = null;
		Cursor c = mDbHelper.getReadableDatabase().query(Tables.EXPENSES, null,
				"_id = ?", new String[] { "" + rowId }, null, null,
				ExpenseColumns.WHEN + " ASC");

		if (c != null && c.moveToFirst()) {
			expense = new Expense();
			expense._id = c.getLong(c.getColumnIndex("_id"));
			expense.what = c.getString(c.getColumnIndex(ExpenseColumns.WHAT));

			expense.howMuch = c
					.getDouble(c.getColumnIndex(ExpenseColumns.HOW_MUCH));

			expense.moreInfo = c.getString(c
					.getColumnIndex(ExpenseColumns.MORE_INFO));
			expense.when = c.getLong(c.getColumnIndex(ExpenseColumns.WHEN));
			String attachment = c.getString(c.getColumnIndex(ExpenseColumns.ATTACHMENTS));
			if (attachment != null) {
				expense.attachments = new ArrayList<>(Arrays.asList(attachment.split(", ")));
			}

			int categoryIdx = c.getColumnIndex(ExpenseColumns.CATEGORY);
			if (categoryIdx != -1) {
				expense.category = c.getString(categoryIdx);
			}
			Log.i(TAG, "getExpense - Got expense:" + expense);
		}
		if (c != null) {
			c.close();
		}
		return expense;
	}

}
