/*
 * Opens the monthly report the way a user does, from the launcher's Reports item. It checks one
 * row per month, oldest first, each with its total to two decimals. Tapping a month starts
 * HomeActivity again with that month's extras. That screen must then list only that month's
 * expenses and offer just the Add item.
 */
package com.lorrevia.myexpenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MonthlyReportsActivityTest extends AppTestCase {

    private MonthlyReportsActivity startReports() {
        HomeActivity home = startHome();
        clickMenu(home, R.id.action_reports);
        // The intent the launcher really started is checked, then used to build the report screen,
        // so its extras come from the app.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MonthlyReportsActivity.class.getName(), intent.getComponent().getClassName());
        return start(MonthlyReportsActivity.class, intent);
    }

    private static String month(long when) {
        // US locale fixes English month names, which the expected rows use.
        return new SimpleDateFormat("MMMM yyyy", Locale.US).format(new Date(when));
    }

    @Test
    public void reportShowsEachMonthWithItsDecimalTotal() {
        long lastMonth = time(-1, 3, 9);
        long thisMonth = time(0, 1, 9);
        // Rent's 5.5 must show as 5.50, keeping the decimals; this month totals 10.5 + 20.25 =
        // 30.75.
        store("Rent", 5.5, "", lastMonth);
        store("Bus", 10.5, "ticket", thisMonth);
        store("Lunch", 20.25, "with Ann", time(0, 2, 12));

        MonthlyReportsActivity reports = startReports();

        assertEquals(2, list(reports).getAdapter().getItemCount());
        // Last month is row 0, so months run oldest first.
        assertEquals(month(lastMonth) + "|5.50", row(reports, 0));
        assertEquals(month(thisMonth) + "|30.75", row(reports, 1));
    }

    @Test
    public void tappingAMonthListsItsExpensesInReportMode() {
        long lastMonth = time(-1, 3, 9);
        store("Rent", 5.5, "flat", lastMonth);
        // Two rows last month give 5.5 + 2.25 = 7.75.
        store("Water", 2.25, "", time(-1, 4, 9));
        store("Bus", 10.5, "ticket", time(0, 1, 9));
        MonthlyReportsActivity reports = startReports();

        list(reports).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(reports).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // Report mode is the same HomeActivity class, started with the tapped month's extras.
        HomeActivity monthList = start(HomeActivity.class, intent);

        // Only last month's two rows; this month's Bus is left out.
        assertEquals(2, list(monthList).getAdapter().getItemCount());
        assertTrue(row(monthList, 0).startsWith("Rent|5.50|flat|"));
        assertEquals("7.75", total(monthList));
        Menu menu = shadowOf(monthList).getOptionsMenu();
        assertEquals(1, menu.size());
        assertEquals("Add", menu.getItem(0).getTitle());
    }
}
