package com.lorrevia.myexpenses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import com.lorrevia.myexpenses.utils.Utils;

import org.junit.Test;

public class HomeActivityTest extends AppTestCase {

    @Test
    public void launcherListsThisMonthsExpensesOldestFirstWithTotalAndMenu() {
        long later = time(0, 2, 10);
        long earlier = time(0, 1, 9);
        store("Lunch", 20.25, "with Ann", later);
        store("Bus", 10.5, "ticket", earlier);
        store("Rent", 500, "last month", time(-1, 3, 9));

        HomeActivity home = startHome();

        assertEquals(2, list(home).getAdapter().getItemCount());
        assertEquals("Bus|10.50|ticket|" + Utils.getFormattedDate(earlier), row(home, 0));
        assertEquals("Lunch|20.25|with Ann|" + Utils.getFormattedDate(later), row(home, 1));
        assertEquals("30.75", total(home));
        Menu menu = shadowOf(home).getOptionsMenu();
        assertEquals(4, menu.size());
        assertEquals("Add", menu.getItem(0).getTitle());
        assertEquals("Export", menu.getItem(1).getTitle());
        assertEquals("Import", menu.getItem(2).getTitle());
        assertEquals("Reports", menu.getItem(3).getTitle());
    }
}
