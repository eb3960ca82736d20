/*
 * Lists monthly totals, one row per month, using the same row holder type as the expense list.
 * Tapping a row opens HomeActivity with that month's `yrMonth` string under `expense_when_str`,
 * the key ExpenseFragment reads to leave home-screen mode. ReportFragment supplies and refreshes
 * the data.
 */
package com.lorrevia.myexpenses;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrevia.myexpenses.model.MonthlyExpense;
import com.lorrevia.myexpenses.utils.Utils;

import java.util.List;

public class MonthlyExpenseAdapter extends RecyclerView.Adapter<ExpenseViewHolder> {

    /**
     * Held list reused across refreshes; setData mutates it in place.
     */
    private List<MonthlyExpense> expenses;
    private Fragment fragment;

    public MonthlyExpenseAdapter(Fragment frg, List<MonthlyExpense> expenseList) {
        expenses = expenseList;
        fragment = frg;
    }

    /**
     * Copies the new months into the existing list and redraws all rows.
     */
    public void setData(List<MonthlyExpense> objects) {
        expenses.clear();
        for(MonthlyExpense expense : objects) {
            expenses.add(expense);
        }
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(ExpenseViewHolder holder, int position) {
        final MonthlyExpense e = expenses.get(position);
        // Only the title and amount are set on this row layout. The date and subtitle fields used
        // by the expense rows are left alone.
        holder.title.setText(Utils.getFormattedMonth(e.month, e.year));
        holder.howMuch.setText(Utils.getFormattedPrice(e.total));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), HomeActivity.class);
                intent.putExtra("expense_when_str", e.yrMonth);
                // Started without a result request, so returning from the month view does not
                // refresh the report.
                fragment.startActivity(intent);
            }
        });
    }

    @Override
    public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.montly_exp_row, parent, false);
        return new ExpenseViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return expenses.size();
    }
}
