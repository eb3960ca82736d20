/*
 * Checks the launcher screen against a database seeded through SyncHelper. It covers which rows
 * and total the current month shows, the options menu, swipe-to-delete with undo, and the JSON
 * backup that Export writes and Import reads. Both use my_expenses_bk.json in external storage.
 * The import test therefore starts from a fresh export, then empties, truncates and deletes that
 * file to show the stored rows survive a bad backup.
 */
package com.lorrevia.myexpenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrevia.myexpenses.model.Expense;
import com.lorrevia.myexpenses.model.Expenses;
import com.lorrevia.myexpenses.utils.Utils;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

public class HomeActivityTest extends AppTestCase {

    @Test
    public void launcherListsThisMonthsExpensesOldestFirstWithTotalAndMenu() {
        // Stored newest first, so the oldest-first order on screen comes from the times, not from
        // the insert order.
        long later = time(0, 2, 10);
        long earlier = time(0, 1, 9);
        store("Lunch", 20.25, "with Ann", later);
        store("Bus", 10.5, "ticket", earlier);
        // Last month's Rent must neither show nor count: the total is 10.5 + 20.25 = 30.75.
        store("Rent", 500, "last month", time(-1, 3, 9));

        HomeActivity home = startHome();

        assertEquals(2, list(home).getAdapter().getItemCount());
        assertEquals("Bus|10.50|ticket|" + Utils.getFormattedDate(earlier), row(home, 0));
        assertEquals("Lunch|20.25|with Ann|" + Utils.getFormattedDate(later), row(home, 1));
        assertEquals("30.75", total(home));
        Menu menu = shadowOf(home).getOptionsMenu();
        // The launcher has four items; in report mode the same screen keeps only Add.
        assertEquals(4, menu.size());
        assertEquals("Add", menu.getItem(0).getTitle());
        assertEquals("Export", menu.getItem(1).getTitle());
        assertEquals("Import", menu.getItem(2).getTitle());
        assertEquals("Reports", menu.getItem(3).getTitle());
    }

    @Test
    public void swipeDeletesTheRowAndUndoPutsItBack() {
        store("Bus", 10.5, "ticket", time(0, 1, 9));
        store("Lunch", 20.25, "with Ann", time(0, 2, 12));
        HomeActivity home = startHome();
        RecyclerView list = list(home);
        // The swipe handler is the list's first item decoration; its callback is read by
        // reflection so a swipe can be fired without touch events.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");

        // A right swipe on Bus deletes it from the database at once, not only from the list.
        callback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("20.25", total(home));
        List<Expense> stored = syncHelper.getAllExpenses(null).expenses;
        assertEquals(1, stored.size());
        assertEquals("Lunch", stored.get(0).what);
        // The snackbar's views are found by the design library's own ids.
        TextView message = (TextView) home.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Expense deleted.", message.getText().toString());

        // Undo stores Bus again; it returns to position 0 and the total goes back to 30.75.
        home.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(row(home, 0).startsWith("Bus|10.50|ticket|"));
        assertEquals("30.75", total(home));
        stored = syncHelper.getAllExpenses(null).expenses;
        assertEquals(2, stored.size());
        // Undo stores the expense anew, so its id is read back from the database; a tap on the row
        // must open that id.
        long newId = stored.get(0)._id;
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(newId, shadowOf(home).getNextStartedActivity().getLongExtra("_id", -1));
    }

    /** Stores expenses of two months, starts the app and exports them from its menu. */
    private HomeActivity startAndExport() {
        store("Bus", 10.5, "ticket", time(0, 1, 9));
        store("Rent", 500, "last month", time(-1, 3, 9));
        HomeActivity home = startHome();
        // Export writes the file that backup() points at.
        clickMenu(home, R.id.action_export);
        return home;
    }

    @Test
    public void exportWritesEveryExpenseAsJson() {
        startAndExport();

        // Parsed with Gson into the same Expenses type and compared through describe, which leaves
        // out the ids.
        Expenses exported = new Gson().fromJson(
                Utils.getStringFromFile(backup().getPath()), Expenses.class);
        assertEquals(describe(syncHelper.getAllExpenses(null)), describe(exported));
    }

    @Test
    public void importReplacesTheStoredExpensesButKeepsThemWithAnEmptyBrokenOrNoBackup() {
        HomeActivity home = startAndExport();
        String exported = describe(syncHelper.getAllExpenses(null));
        // Replaced by one different row, so a working import shows as Taxi gone and the exported
        // rows back.
        syncHelper.removeAllExpenses();
        store("Taxi", 7, "", time(0, 2, 23));

        clickMenu(home, R.id.action_import);
        // Import replaces the table rather than merging into it.
        assertEquals(exported, describe(syncHelper.getAllExpenses(null)));
        // The list shows this month only: Bus, not last month's Rent, so the total is 10.50.
        assertEquals(1, list(home).getAdapter().getItemCount());
        assertTrue(row(home, 0).startsWith("Bus|10.50|ticket|"));
        assertEquals("10.50", total(home));

        // An empty file, cut-off JSON, then no file: each import must leave the rows from the good
        // import as they were.
        Utils.writeToFile("", backup().getPath());
        clickMenu(home, R.id.action_import);
        assertEquals(exported, describe(syncHelper.getAllExpenses(null)));
        Utils.writeToFile("{\"expenses\":[{\"what\":\"Bus\"", backup().getPath());
        clickMenu(home, R.id.action_import);
        assertEquals(exported, describe(syncHelper.getAllExpenses(null)));
        // Delete must succeed, so the last import really finds no file.
        assertTrue(backup().delete());
        clickMenu(home, R.id.action_import);
        assertEquals(exported, describe(syncHelper.getAllExpenses(null)));
    }

    private static File backup() {
        return new File(Environment.getExternalStorageDirectory(), "my_expenses_bk.json");
    }
}
