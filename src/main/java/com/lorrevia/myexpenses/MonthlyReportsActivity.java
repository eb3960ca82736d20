/*
 * Hosts ReportFragment as the screen's content, handing it the starting intent's extras as its
 * arguments.
 */
package com.lorrevia.myexpenses;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows ReportFragment, the totals of each month.
 */
public class MonthlyReportsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from saved state, so it is added only once.
        if (savedInstanceState == null) {
            HomeActivity.showFragment(this, new ReportFragment());
        }
    }
}
