package com.lorrevia.myexpenses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorrevia.myexpenses.helper.SyncHelper;
import com.lorrevia.myexpenses.model.Expense;
import com.lorrevia.myexpenses.model.Expenses;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Starts from an empty database and runs the app's AsyncTasks inline. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected SyncHelper syncHelper;

    @Before
    public void setUpDatabase() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        syncHelper = new SyncHelper(RuntimeEnvironment.getApplication());
        // DatabaseHelper keeps one instance across tests, so each test empties it.
        syncHelper.removeAllExpenses();
    }

    /** A time at the given day and hour of the month that lies monthOffset months from now. */
    protected static long time(int monthOffset, int day, int hour) {
        Calendar c = new GregorianCalendar();
        c.add(Calendar.MONTH, monthOffset);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, hour, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    protected long store(String what, double howMuch, String moreInfo, long when) {
        Expense e = new Expense();
        e.what = what;
        e.howMuch = howMuch;
        e.moreInfo = moreInfo;
        e.when = when;
        return syncHelper.addExpenses(e);
    }

    /** Starts the app as Android does: the manifest's launcher activity. */
    protected static HomeActivity startHome() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        return start(HomeActivity.class, launch);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Picks the options menu item, as a tap would, and lets what it started finish. */
    protected static void clickMenu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.expenses_home_list);
    }

    /** The texts of the row's views, joined by "|"; the monthly row has only title and amount. */
    protected static String row(Activity activity, int position) {
        ExpenseViewHolder holder = (ExpenseViewHolder) list(activity)
                .findViewHolderForAdapterPosition(position);
        String text = holder.title.getText() + "|" + holder.howMuch.getText();
        if (holder.subTitle != null) {
            text += "|" + holder.subTitle.getText() + "|" + holder.date.getText();
        }
        return text;
    }

    protected static String total(Activity activity) {
        return ((TextView) activity.findViewById(R.id.total)).getText().toString();
    }

    /** What, amount, more info and time of each expense, without the ids. */
    protected static String describe(Expenses expenses) {
        StringBuilder text = new StringBuilder();
        for (Expense e : expenses.expenses) {
            text.append(e.what).append('|').append(e.howMuch).append('|').append(e.moreInfo)
                    .append('|').append(e.when).append('\n');
        }
        return text.toString();
    }
}
