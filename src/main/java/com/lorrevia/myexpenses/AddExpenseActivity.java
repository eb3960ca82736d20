package com.lorrevia.myexpenses;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows AddExpenseFragment. An "_id" extra opens that expense for editing.
 */
public class AddExpenseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            HomeActivity.showFragment(this, new AddExpenseFragment());
        }
    }
}
