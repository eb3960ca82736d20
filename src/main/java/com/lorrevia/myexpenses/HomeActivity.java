package com.lorrevia.myexpenses;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher. It shows ExpenseFragment, in report mode when the intent carries
 * "expense_when_str".
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showFragment(this, new ExpenseFragment());
        }
    }

    /**
     * Shows fragment as the activity's content, with the intent's extras as its arguments. The
     * arguments are never null, as ExpenseFragment reads them unguarded.
     */
    static void showFragment(AppCompatActivity activity, Fragment fragment) {
        Bundle args = activity.getIntent().getExtras();
        fragment.setArguments(args != null ? args : new Bundle());
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commit();
    }
}
