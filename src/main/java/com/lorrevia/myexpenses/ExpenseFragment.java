/*
 * Shows the expenses for one date string together with their total, on either the home screen or a
 * report screen. onActivityCreated picks the date from the `expense_when_str` argument and starts
 * a background load (DbAsync), which hands the result to populateUI. Swiping a row deletes it from
 * the database and adapter right away and adjusts the cached total; the snackbar's Undo re-inserts
 * it. Adding, editing, exporting and importing are started from the options menu. Returns with
 * request code 1000 trigger a reload.
 */
package com.lorrevia.myexpenses;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrevia.myexpenses.helper.SyncHelper;
import com.lorrevia.myexpenses.model.Expense;
import com.lorrevia.myexpenses.model.Expenses;
import com.lorrevia.myexpenses.utils.Utils;

import java.lang.ref.WeakReference;

public class ExpenseFragment extends Fragment {

    private RecyclerView mExpenseRecyclerView;
    private ExpensesAdapter mAdapter;
    private TextView mTotalTextView;
    /**
     * Running sum shown in mTotalTextView. It is reset from each database load and adjusted by
     * swipe and undo in between.
     */
    private double mTotal;
    private String mWhenStr;
    /**
     * True when no date string was passed. It chooses the home menu over the report menu.
     */
    private boolean mIsHomeScreen = true;

    public ExpenseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_expense, container, false);
        mExpenseRecyclerView = rootView.findViewById(R.id.expenses_home_list);
        mExpenseRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        setupItemTouchListener();
        mTotalTextView = rootView.findViewById(R.id.total);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Expects an arguments bundle to be set. A missing or empty date string means "today" and
        // home-screen mode.
        mWhenStr = getArguments().getString("expense_when_str");
        if(TextUtils.isEmpty(mWhenStr)) {
            mWhenStr = Utils.getDateStringFromCurrentDate();
        } else {
            mIsHomeScreen = false;
        }

        new DbAsync(this).executeOnExecutor(DbAsync.THREAD_POOL_EXECUTOR);
    }

    private void setupItemTouchListener() {
        // No drag directions, and left or right swipe both delete.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                final int position = viewHolder.getAdapterPosition();
                final Expense expense = mAdapter.getItemAtPosition(position);
                final SyncHelper syncHelper = new SyncHelper(getActivity());
                syncHelper.removeExpense(expense._id);
                mAdapter.removeItem(position);
                // The total is adjusted locally instead of being requeried.
                mTotal -= expense.howMuch;
                populateTotal();
                Snackbar.make(viewHolder.itemView, "Expense deleted."
                        , Snackbar.LENGTH_LONG).setAction("Undo", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The undo inserts a new row and stores the returned id on the object. A
                        // later swipe of the restored row then deletes the right record.
                        expense._id = syncHelper.addExpenses(expense);
                        mAdapter.addItem(position, expense);
                        // Example: total 100, swiping a 30 entry shows 70, and Undo brings it back
                        // to 100 at the same list position.
                        mTotal += expense.howMuch;
                        populateTotal();
                    }
                }).show();
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mExpenseRecyclerView);
    }

    /**
     * The first load creates the adapter around the loaded list. Later loads copy into the
     * adapter's existing list via setData.
     */
    private void populateUI(Expenses exp) {
        if (mAdapter == null) {
            mAdapter = new ExpensesAdapter(this, exp.expenses);
            mExpenseRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setData(exp.expenses);
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) mExpenseRecyclerView.getLayoutManager();
        // Six or more rows anchor the list to the bottom, while five or fewer fill from the top.
        if (exp.expenses.size() > 5) {
            layoutManager.setStackFromEnd(true);
        } else {
            layoutManager.setStackFromEnd(false);
        }
        mTotal = exp.total;
        populateTotal();
    }

    private void populateTotal() {
        mTotalTextView.setText(Utils.getFormattedPrice(mTotal));
    }

    /**
     * Reloads list and total from the database, as after an import.
     */
    public void notifyImport() {
        new DbAsync(this).executeOnExecutor(DbAsync.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(mIsHomeScreen) {
            inflater.inflate(R.menu.home_activity_menus, menu);
        } else {
            inflater.inflate(R.menu.report_activity_menus, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_add_expense:
                Intent intent = new Intent(getActivity(), AddExpenseActivity.class);
                // Code 1000 is shared with row clicks in ExpensesAdapter, so onActivityResult
                // reloads after both adding and editing.
                startActivityForResult(intent, 1000);
                handled = true;
                break;
            case R.id.action_export:
                new Utils.ExportSync(this).executeOnExecutor(Utils.ExportSync.THREAD_POOL_EXECUTOR);
                handled = true;
                break;
            case R.id.action_import:
                new Utils.ImportSync(this).executeOnExecutor(Utils.ImportSync.THREAD_POOL_EXECUTOR);
                handled = true;
                break;
            case R.id.action_reports:
                Intent reportintent = new Intent(getActivity(), MonthlyReportsActivity.class);
                startActivity(reportintent);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            new DbAsync(this).executeOnExecutor(DbAsync.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Static with a weak reference so a pending load does not keep a destroyed fragment alive. If
     * the fragment is gone, the query is skipped and the UI is not touched.
     */
    private static class DbAsync extends AsyncTask<Void, Void, Expenses> {
        private WeakReference<ExpenseFragment> mFragmentRef;

        public DbAsync(ExpenseFragment fragment) {
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public Expenses doInBackground(Void... params) {
            Expenses expenses = null;
            ExpenseFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                SyncHelper sh = new SyncHelper(fragment.getActivity());
                // mWhenStr is read on the background thread. It is set in onActivityCreated before
                // this task is first started.
                expenses = sh.getAllExpenses(fragment.mWhenStr);
            }
            return expenses;
        }

        @Override
        protected void onPostExecute(Expenses result) {
            super.onPostExecute(result);
            ExpenseFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                fragment.populateUI(result);
            }
        }
    }
}
