/*
 * Drives the add and edit screen end to end under Robolectric. Each test reaches
 * AddExpenseActivity through an intent the app starts or one built directly, types into the form,
 * and picks the save menu item. It then checks the rows SyncHelper has stored. Where the launcher
 * started the screen, the test hands the result back to it with receiveResult and checks the
 * reloaded list and total. Toasts, dialogs and started intents are read through the Robolectric
 * shadows.
 */
package com.lorrevia.myexpenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorrevia.myexpenses.model.Expense;
import com.lorrevia.myexpenses.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class AddExpenseActivityTest extends AppTestCase {

    /**
     * Fails unless the intent names AddExpenseActivity, then builds the screen from that same
     * intent. Its extras, such as _id, reach the fragment as arguments through
     * HomeActivity.showFragment.
     */
    private static AddExpenseActivity startAdd(Intent intent) {
        assertEquals(AddExpenseActivity.class.getName(), intent.getComponent().getClassName());
        return start(AddExpenseActivity.class, intent);
    }

    private static TextView field(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * Overwrites all three text fields each call, so one form can be refilled in a loop; the date
     * field keeps whatever the form or picker set.
     */
    private static void fill(Activity add, String what, String howMuch, String moreInfo) {
        field(add, R.id.what_expense).setText(what);
        field(add, R.id.how_much_expense).setText(howMuch);
        field(add, R.id.more_info_expense).setText(moreInfo);
    }

    @Test
    public void addFromHomeMenuStoresTheExpenseAndReloadsTheList() {
        // One row is already stored, so the new expense becomes the second and the total must
        // cover both: 10.5 + 12.3 = 22.80.
        store("Bus", 10.5, "ticket", time(0, 1, 9));
        HomeActivity home = startHome();

        clickMenu(home, R.id.action_add_expense);
        // Peek leaves the request in place; the same intent is handed back at receiveResult so the
        // result matches this request.
        Intent intent = shadowOf(home).peekNextStartedActivityForResult().intent;
        AddExpenseActivity add = startAdd(intent);
        fill(add, "Lunch", "12.3", "with Ann");
        clickMenu(add, R.id.action_save_expense);

        // A successful save confirms with a toast and finishes with RESULT_OK; the list is only
        // checked after that result reaches home.
        assertEquals("Expense saved successfully!!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
        // A null month key lists the whole table, so both rows are counted.
        List<Expense> stored = syncHelper.getAllExpenses(null).expenses;
        assertEquals(2, stored.size());
        Expense lunch = stored.get(1);
        assertEquals("Lunch", lunch.what);
        assertEquals(12.3, lunch.howMuch, 0);
        assertEquals("with Ann", lunch.moreInfo);

        // The result is delivered to home by hand, then the looper is idled so the reload it
        // triggers finishes before the list is read.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(2, list(home).getAdapter().getItemCount());
        // A row reads what|amount to two decimals|more info|formatted date, so 12.3 shows as
        // 12.30.
        assertEquals("Lunch|12.30|with Ann|" + Utils.getFormattedDate(lunch.when), row(home, 1));
        assertEquals("22.80", total(home));
    }

    @Test
    public void saveRejectsEmptyWhatAndZeroOrUnparsableAmount() {
        AddExpenseActivity add = startAdd(
                new Intent(RuntimeEnvironment.getApplication(), AddExpenseActivity.class));
        // Each pair breaks one rule: an empty What, a zero amount, or an amount that does not
        // parse as a number.
        String[][] invalid = {{"", "5"}, {"Lunch", "0"}, {"Lunch", "abc"}};
        for (String[] values : invalid) {
            fill(add, values[0], values[1], "");
            clickMenu(add, R.id.action_save_expense);

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Please enter valid values for What and How Much!",
                    shadowOf(dialog).getMessage());
            // Dismissed so the next pass starts with no dialog showing.
            dialog.dismiss();
            // After every rejection the screen stays open and nothing reaches the database.
            assertFalse(add.isFinishing());
            assertEquals(0, syncHelper.getAllExpenses(null).expenses.size());
        }
    }

    @Test
    public void pickedDateAndTimeShowOnTheFormAndAreSaved() {
        AddExpenseActivity add = startAdd(
                new Intent(RuntimeEnvironment.getApplication(), AddExpenseActivity.class));
        // Tapping the date field opens the combined date and time dialog.
        field(add, R.id.date_answer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Date - Time Picker", shadowOf(dialog).getTitle());
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2025, Calendar.MARCH, 14);
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.time_picker);
        timePicker.setCurrentHour(15);
        timePicker.setCurrentMinute(45);
        dialog.findViewById(R.id.ok_button).performClick();

        // The expected time is built in the default time zone with zero seconds, as the pickers
        // give hour and minute only.
        long picked = new GregorianCalendar(2025, Calendar.MARCH, 14, 15, 45).getTimeInMillis();
        assertEquals(Utils.getFormattedDate(picked), field(add, R.id.date_answer).getText().toString());
        fill(add, "Book", "7.5", "");
        clickMenu(add, R.id.action_save_expense);
        // March 2025 has the key 2025_2 because the month part is zero-based; one row there shows
        // the picked date was saved.
        List<Expense> march = syncHelper.getAllExpenses("2025_2").expenses;
        assertEquals(1, march.size());
        assertEquals(Utils.getFormattedDate(picked), Utils.getFormattedDate(march.get(0).when));
    }

    @Test
    public void tappingARowEditsThatExpenseInPlace() {
        // Bus is on day 1 at 9, before Lunch on day 2, so it sits at position 0.
        long when = time(0, 1, 9);
        long id = store("Bus", 10.5, "ticket", when);
        store("Lunch", 20.25, "with Ann", time(0, 2, 12));
        HomeActivity home = startHome();

        list(home).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(home).peekNextStartedActivityForResult().intent;
        // The tap starts the edit screen with the row's database id as _id.
        assertEquals(id, intent.getLongExtra("_id", -1));
        AddExpenseActivity edit = startAdd(intent);
        assertEquals("Bus", field(edit, R.id.what_expense).getText().toString());
        // The form shows the raw amount, 10.5, not the list's two-decimal 10.50.
        assertEquals("10.5", field(edit, R.id.how_much_expense).getText().toString());
        assertEquals("ticket", field(edit, R.id.more_info_expense).getText().toString());
        assertEquals(Utils.getFormattedDate(when), field(edit, R.id.date_answer).getText().toString());

        fill(edit, "Taxi", "14", "night");
        clickMenu(edit, R.id.action_save_expense);
        // Still two rows: saving with an existing id updates that row instead of adding one.
        assertEquals(2, syncHelper.getAllExpenses(null).expenses.size());
        assertEquals("Taxi", syncHelper.getExpense(id).what);

        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
        // The edit keeps the time, so Taxi stays at position 0; the total is 14 + 20.25 = 34.25.
        assertEquals("Taxi|14.00|night|" + Utils.getFormattedDate(when), row(home, 0));
        assertEquals("34.25", total(home));
    }
}
