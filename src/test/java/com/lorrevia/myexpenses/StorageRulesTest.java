package com.lorrevia.myexpenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.lorrevia.myexpenses.helper.DatabaseHelper;
import com.lorrevia.myexpenses.model.Expense;
import com.lorrevia.myexpenses.model.Expenses;
import com.lorrevia.myexpenses.model.MonthlyExpense;
import com.lorrevia.myexpenses.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** The month key, SyncHelper's queries and totals, and the schema upgrade the jobs rest on. */
public class StorageRulesTest extends AppTestCase {

    @Test
    public void monthKeyIsYearAndZeroBasedMonthOfTheTimeOrOfNow() {
        // The last minute of the year still maps to its own year, with month 11 because months
        // count from 0.
        long december = new GregorianCalendar(2026, Calendar.DECEMBER, 31, 23, 59).getTimeInMillis();
        assertEquals("2026_11", Utils.getDateStringFromDate(december));
        // getFormattedMonth takes the same zero-based month.
        assertEquals("December 2026", Utils.getFormattedMonth(11, 2026));
        Calendar now = new GregorianCalendar();
        // With no time given, the key is taken from now in the default calendar.
        assertEquals(now.get(Calendar.YEAR) + "_" + now.get(Calendar.MONTH),
                Utils.getDateStringFromCurrentDate());
    }

    @Test
    public void updateMovesAnExpenseToItsNewMonthAndRemoveDropsIt() {
        long id = store("Bus", 10.5, "ticket", time(0, 1, 9));
        store("Lunch", 20.25, "", time(0, 2, 12));
        String thisMonth = Utils.getDateStringFromCurrentDate();
        long lastMonthDay = time(-1, 5, 9);
        String lastMonth = Utils.getDateStringFromDate(lastMonthDay);

        // Only the time changes, and the update goes by id.
        Expense moved = syncHelper.getExpense(id);
        moved.when = lastMonthDay;
        syncHelper.updateExpenses(id, moved);
        // This month now totals only Lunch's 20.25; last month holds the moved 10.5.
        assertEquals(20.25, syncHelper.getAllExpenses(thisMonth).total, 0);
        assertEquals(10.5, syncHelper.getAllExpenses(lastMonth).total, 0);
        List<MonthlyExpense> months = syncHelper.getMonthlyExpenses();
        // Months come oldest first, so index 0 is last month.
        assertEquals(lastMonth, months.get(0).yrMonth);
        assertEquals(10.5, months.get(0).total, 0);

        // Removing the only row of last month drops that month from the report, leaving one.
        syncHelper.removeExpense(id);
        assertNull(syncHelper.getExpense(id));
        assertEquals(1, syncHelper.getMonthlyExpenses().size());
    }

    @Test
    public void upgradeKeepsTheStoredRowsWithTheirAttachments() {
        store("Bus", 10.5, "ticket", time(0, 1, 9));
        long id = store("Rent", 500, "flat", time(-1, 3, 9));
        Expense withFiles = syncHelper.getExpense(id);
        // Two attachment names, so the upgrade must carry a list value, not only the plain
        // columns.
        withFiles.attachments = new ArrayList<>(Arrays.asList("bill.jpg", "receipt.pdf"));
        syncHelper.updateExpenses(id, withFiles);
        Expenses before = syncHelper.getAllExpenses(null);
        DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Lowering the stored version and closing makes the next open run SQLiteOpenHelper's
        // upgrade from DB_VERSION - 1.
        db.setVersion(DatabaseHelper.DB_VERSION - 1);
        helper.close();

        // This read reopens the database, which triggers the upgrade.
        Expenses after = syncHelper.getAllExpenses(null);

        assertEquals(DatabaseHelper.DB_VERSION, helper.getReadableDatabase().getVersion());
        assertEquals(describe(before), describe(after));
        assertEquals(before.total, after.total, 0);
        // The upgrade may renumber rows, so the id is read back instead of reusing id.
        long newId = after.expenses.get(0)._id; // Rent, the oldest
        assertEquals(withFiles.attachments, syncHelper.getExpense(newId).attachments);
    }
}
