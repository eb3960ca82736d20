/*
 * Formatting, screen size, file and backup helpers. Dates and prices go through shared static
 * formatters, and getDateStringFromDate builds the year_month key that SyncHelper stores and
 * filters on. ExportSync and ImportSync run off the UI thread. Export reads all expenses and
 * writes them as Gson JSON to a fixed file on external storage; import reads that file back and
 * replaces the table's rows. Both tasks hold the fragment weakly and do nothing once it is gone.
 */
package com.lorrevia.myexpenses.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorrevia.myexpenses.ExpenseFragment;
import com.lorrevia.myexpenses.helper.SyncHelper;
import com.lorrevia.myexpenses.model.Expenses;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Utils {

	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"dd-MMM-yyyy hh:mm aa", Locale.US);
	private static final SimpleDateFormat monthFormatter = new SimpleDateFormat(
			"MMM-yy", Locale.US);
	private static final SimpleDateFormat fullMonthFormatter = new SimpleDateFormat(
			"MMMM yyyy", Locale.US);
	/**
	 * Uses the device's default locale with exactly two decimals, so in a US-style locale 1234.5
	 * formats as 1,234.50.
	 */
	private static final NumberFormat priceFormatter = NumberFormat
			.getNumberInstance();

	static {
		priceFormatter.setMinimumFractionDigits(2);
		priceFormatter.setMaximumFractionDigits(2);
	}

	public static String getFormattedPrice(double price) {
		return priceFormatter.format(price);
	}

	public static String getFormattedDate(long date) {
		Date d = new Date(date);
		return dateFormatter.format(d);
	}
	
	/**
	 * month is zero-based as in Calendar, which matches MonthlyExpense.month; the day is fixed at
	 * 1.
	 */
	public static String getFormattedMonth(int month, int year) {
		Calendar c = new GregorianCalendar(year, month, 1);
		Date d = new Date(c.getTimeInMillis());
		return fullMonthFormatter.format(d);
	}

	public static boolean atLeastHoneycombMR2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	public static String getDateStringFromCurrentDate() {
		return getDateStringFromDate(-1);
	}
	/**
	 * -1 means now, so a timestamp of exactly -1 is read as the current time. Months are
	 * zero-based and unpadded, so the key for a March timestamp ends in _2.
	 */
	public static String getDateStringFromDate(long date) {
		Calendar cal = new GregorianCalendar();
		if(date != -1) {
			cal.setTimeInMillis(date);
		}
		String dateStr = cal.get(Calendar.YEAR) + "_" + cal.get(Calendar.MONTH);
		return dateStr;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int retVal = 0;
		// Display.getSize needs API 13; older devices fall back to getWidth.
		if (atLeastHoneycombMR2()) {
			Point size = new Point();
			display.getSize(size);
			retVal = size.x;
		} else {
			retVal = display.getWidth();
		}
		return retVal;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int retVal = 0;
		if (atLeastHoneycombMR2()) {
			Point size = new Point();
			display.getSize(size);
			retVal = size.y;
		} else {
			retVal = display.getHeight();
		}
		return retVal;
	}

	/**
	 * Appends a newline after every line, including the last, then closes the reader and with it
	 * the stream. Bytes are decoded with the platform default charset.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * Returns null if the file cannot be opened or read; errors are only printed.
	 */
	public static String getStringFromFile(String filePath) {

		String ret = null;
		File file = null;
		FileInputStream fin = null;
		try {

			file = new File(filePath);
			fin = new FileInputStream(file);
			ret = convertStreamToString(fin);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				// Make sure you close all streams.
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	/**
	 * Overwrites any existing file. IOExceptions are logged rather than thrown.
	 */
	public static void writeToFile(String data, String filePath) {
		try {
			File file = new File(filePath);
			FileOutputStream fOut = new FileOutputStream(file);
			try {
				fOut.write(data.getBytes());
			} finally {
				fOut.close();
			}
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}

	public static class ExportSync extends AsyncTask<Void, Void, Void> {

		/**
		 * The reference is weak so that a running task does not keep a destroyed fragment alive.
		 */
		private WeakReference<ExpenseFragment> mFragmentRef;

		public ExportSync(ExpenseFragment fragment) {
			mFragmentRef = new WeakReference<ExpenseFragment>(fragment);
		}

		@Override
		public Void doInBackground(Void... params) {
			ExpenseFragment fragment = mFragmentRef.get();
			if(fragment != null) {
				SyncHelper sh = new SyncHelper(fragment.getActivity());
				// A null month string exports every row. The JSON includes each id and the total.
				Expenses expenses = sh.getAllExpenses(null);
				if (expenses != null) {
					Gson gson = new Gson();
					String json = gson.toJson(expenses);
					File file = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator + "my_expenses_bk.json");
					Utils.writeToFile(json, file.getAbsolutePath());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	public static class ImportSync extends AsyncTask<Void, Void, Void> {

		private WeakReference<ExpenseFragment> mFragmentRef;

		public ImportSync(ExpenseFragment fragment) {
			mFragmentRef = new WeakReference<ExpenseFragment>(fragment);
		}

		@Override
		public Void doInBackground(Void... params) {
			ExpenseFragment fragment = mFragmentRef.get();
			if(fragment != null) {
				File file = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + File.separator + "my_expenses_bk.json");
				if (file.exists()) {
					Gson gson = new Gson();
					// A missing or unreadable file makes this null, and Gson returns null for null
					// input, so the check below skips the import.
					String json = Utils.getStringFromFile(file.getAbsolutePath());
					Expenses expenses = null;
					try {
						expenses = gson.fromJson(json,
								Expenses.class);
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					// Keep existing data when the backup is empty or unreadable
					if (expenses != null && expenses.expenses != null) {
						// Clears the table first, then inserts each backup row. The ids and the
						// stored total from the file are not used, and new ids are assigned.
						SyncHelper sh = new SyncHelper(fragment.getActivity());
						sh.removeAllExpenses();
						sh.addExpenses(expenses);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the background work and tells the fragment, if it is
			// still alive, that the import has finished.
			ExpenseFragment fragment = mFragmentRef.get();
			if(fragment != null) {
				fragment.notifyImport();
			}
		}
	}
}
