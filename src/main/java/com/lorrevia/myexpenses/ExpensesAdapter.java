/*
 * Backs the expense list with a mutable List that ExpenseFragment reloads through setData and
 * edits by position during swipe and undo. Each bound row shows an expense and opens it for
 * editing through the owning fragment, so the result returns to that fragment's onActivityResult.
 */
package com.lorrevia.myexpenses;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrevia.myexpenses.model.Expense;
import com.lorrevia.myexpenses.utils.Utils;

import java.util.List;

public class ExpensesAdapter extends RecyclerView.Adapter<ExpenseViewHolder> {

    /**
     * The list passed to the constructor is kept and modified in place by setData, removeItem and
     * addItem.
     */
    private List<Expense> expenses;
    private Fragment fragment;

    public ExpensesAdapter(Fragment frag, List<Expense> expenseList) {
        fragment = frag;
        expenses = expenseList;
    }

    /**
     * Clears and refills the held list rather than replacing it, then redraws everything.
     */
    public void setData(List<Expense> objects) {
        expenses.clear();
        for(Expense expense : objects) {
            expenses.add(expense);
        }
        notifyDataSetChanged();
    }

    public Expense getItemAtPosition(int position) {
        return expenses.get(position);
    }

    /**
     * Position-specific notifications let RecyclerView animate the change and keep later positions
     * aligned for the undo's addItem at the same index.
     */
    public void removeItem(int position) {
        expenses.remove(position);
        notifyItemRemoved(position);
    }

    public void addItem(int position, Expense expense) {
        expenses.add(position, expense);
        notifyItemInserted(position);
    }

    @Override
    public void onBindViewHolder(ExpenseViewHolder holder, int position) {
        final Expense e = expenses.get(position);
        holder.title.setText(e.what);
        holder.howMuch.setText(Utils.getFormattedPrice(e.howMuch));
        holder.subTitle.setText(e.moreInfo);
        holder.date.setText(Utils.getFormattedDate(e.when));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fragment.getActivity(), AddExpenseActivity.class);
                intent.putExtra("_id", e._id);
                // Started through the fragment with code 1000 so ExpenseFragment receives the
                // result and reloads.
                fragment.startActivityForResult(intent, 1000);
            }
        });
    }

    @Override
    public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.expense_row, parent, false);
        return new ExpenseViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return expenses.size();
    }
}
