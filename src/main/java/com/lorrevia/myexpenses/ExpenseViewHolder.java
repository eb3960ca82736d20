package com.lorrevia.myexpenses;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * A row of expense_row or montly_exp_row. The monthly row has no subTitle and no date, so those
 * stay null there.
 */
public class ExpenseViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public TextView howMuch;
    public TextView subTitle;
    public TextView date;

    public ExpenseViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        howMuch = itemView.findViewById(R.id.howMuch);
        subTitle = itemView.findViewById(R.id.subTitle);
        date = itemView.findViewById(R.id.date);
    }
}
