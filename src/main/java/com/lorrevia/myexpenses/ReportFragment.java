/*
 * Shows monthly expense totals. onActivityCreated starts DbAsync, which fetches the months from
 * SyncHelper off the main thread and passes them to populateUI. populateUI creates or refreshes
 * the MonthlyExpenseAdapter and picks the list's stacking direction. The data loads once per
 * activity creation, with no menu and no other reload path.
 */
package com.lorrevia.myexpenses;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrevia.myexpenses.helper.SyncHelper;
import com.lorrevia.myexpenses.model.MonthlyExpense;

import java.lang.ref.WeakReference;
import java.util.List;

public class ReportFragment extends Fragment {

    private RecyclerView mExpenseRecyclerView;
    private MonthlyExpenseAdapter mAdapter;

    public ReportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_report, container, false);
        mExpenseRecyclerView = rootView.findViewById(R.id.expenses_home_list);
        mExpenseRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The report screen adds no options menu items.
        setHasOptionsMenu(false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new DbAsync(this).executeOnExecutor(DbAsync.THREAD_POOL_EXECUTOR);
    }

    /**
     * The first call wraps the list in a new adapter, and later calls copy it in through setData.
     * For example, 6 months anchor the list to the bottom, and 5 or fewer fill from the top.
     */
    private void populateUI(List<MonthlyExpense> exp) {
        if (mAdapter == null) {
            mAdapter = new MonthlyExpenseAdapter(this, exp);
            mExpenseRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setData(exp);
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) mExpenseRecyclerView.getLayoutManager();
        if (exp.size() > 5) {
            layoutManager.setStackFromEnd(true);
        } else {
            layoutManager.setStackFromEnd(false);
        }
    }

    /**
     * Weak reference so the background query does not hold the fragment. A collected fragment
     * yields a null result, which is then not delivered.
     */
    private static class DbAsync extends AsyncTask<Void, Void, List<MonthlyExpense>> {
        private WeakReference<ReportFragment> mFragmentRef;

        public DbAsync(ReportFragment fragment) {
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<MonthlyExpense> doInBackground(Void... params) {
            List<MonthlyExpense> expenses = null;
            ReportFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                SyncHelper sh = new SyncHelper(fragment.getActivity());
                expenses = sh.getMonthlyExpenses();
            }
            return expenses;
        }

        @Override
        protected void onPostExecute(List<MonthlyExpense> result) {
            super.onPostExecute(result);
            ReportFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                fragment.populateUI(result);
            }
        }
    }
}
