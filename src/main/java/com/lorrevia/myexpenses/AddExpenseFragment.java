/*
 * Edits or creates one expense. onCreateView binds the input views, and onActivityCreated then
 * loads an existing expense when an `_id` argument is given, fills the fields and stores a shared
 * Calendar as the date label's tag. The date-time dialog writes into that same Calendar, and the
 * save menu action reads it back in addExpense. A valid expense is updated or inserted through
 * SyncHelper, and the host activity finishes with RESULT_OK. An invalid one shows a blocking alert
 * and leaves the screen open.
 */
package com.lorrevia.myexpenses;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lorrevia.myexpenses.helper.SyncHelper;
import com.lorrevia.myexpenses.model.Expense;
import com.lorrevia.myexpenses.utils.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AddExpenseFragment extends Fragment {

    private EditText mWhat;
    private TextView mWhen;
    private TextView mHowMuch;
    private TextView mMoreInfo;

    /**
     * Single Calendar for the chosen moment. The same object is set as mWhen's tag, so the
     * picker's OK handler and addExpense both see the latest choice.
     */
    private Calendar time;
    private SyncHelper mSyncHelper;
    /**
     * The expense loaded for editing, or null when creating. This decides between update and
     * insert in addExpense.
     */
    private Expense mExpense;

    public AddExpenseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_expense, container, false);

        mWhat = rootView.findViewById(R.id.what_expense);
        mHowMuch = rootView.findViewById(R.id.how_much_expense);
        mMoreInfo = rootView.findViewById(R.id.more_info_expense);
        mWhen = rootView.findViewById(R.id.date_answer);

        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Builds a dialog preset from c and copies the picked date and time into `time` only when OK
     * is pressed. Dismissing the dialog any other way leaves the stored date unchanged.
     */
    private void showDatePickerDialog(Calendar c) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.date_time_picker_layout);
        dialog.setTitle("Date - Time Picker");

        final DatePicker dp = dialog.findViewById(R.id.date_picker);
        // DatePicker and Calendar both use 0-based months, so MONTH passes through with no offset
        // in either direction.
        dp.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);

        final TimePicker tp = dialog.findViewById(R.id.time_picker);
        tp.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        tp.setCurrentMinute(c.get(Calendar.MINUTE));
        // This only changes how the time is displayed. getCurrentHour still returns 0–23, which is
        // what HOUR_OF_DAY expects.
        tp.setIs24HourView(false);
        dialog.show();

        Button okButton = dialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                time.set(Calendar.YEAR, dp.getYear());
                time.set(Calendar.MONTH, dp.getMonth());
                time.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
                time.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
                time.set(Calendar.MINUTE, tp.getCurrentMinute());
                mWhen.setText(Utils.getFormattedDate(time.getTimeInMillis()));
                // Re-tagging keeps the label pointing at the updated Calendar, which addExpense
                // casts back.
                mWhen.setTag(time);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_expertise_activity_menus, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_save_expense:
                addExpense();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Any nonzero amount passes, including a negative one such as -5. An empty description fails
     * whatever the amount.
     */
    private boolean isExpenseValid(Expense e) {
        return e.howMuch != 0.0 && !TextUtils.isEmpty(e.what);
    }

    /**
     * Builds a fresh Expense from the fields rather than mutating mExpense. When editing, only
     * mExpense's _id is reused to target the update.
     */
    private void addExpense() {
        // Hiding the keyboard first keeps it from lingering over the toast or alert that follows.
        dismissKeyboard();
        Expense e = new Expense();
        e.what = mWhat.getText().toString();
        try {
            e.howMuch = Double.parseDouble(mHowMuch.getText().toString());
        } catch (NumberFormatException ex) {
            // an unparsable amount stays 0 and is rejected by isExpenseValid
        }
        e.moreInfo = mMoreInfo.getText().toString();
        // The tag is always set in onActivityCreated, so the cast relies on that having run before
        // the save menu can be used.
        e.when = ((Calendar) mWhen.getTag()).getTimeInMillis();
        // Every saved expense, including an edited one, gets the category "Others".
        e.category = "Others";

        if (isExpenseValid(e)) {
            if (mExpense != null) {
                mSyncHelper.updateExpenses(mExpense._id, e);
            } else {
                mSyncHelper.addExpenses(e);
            }
            Toast.makeText(getActivity(), "Expense saved successfully!!", Toast.LENGTH_SHORT).show();
            // RESULT_OK lets the caller that started this screen for a result know it should
            // reload its data.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Please enter valid values for What and How Much!")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mWhat.getWindowToken(), 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so the view fields used below are already bound.
        mSyncHelper = new SyncHelper(getActivity());
        long id = -1;
        if (getArguments() != null && getArguments().containsKey("_id")) {
            id = getArguments().getLong("_id", -1);
        }
        // -1 is the "no id" marker. For example, with arguments absent or lacking `_id`, the
        // screen stays in create mode and the date defaults to now.
        if (id != -1) {
            mExpense = mSyncHelper.getExpense(id);
        }

        time = new GregorianCalendar();
        if (mExpense != null) {
            mWhat.setText(mExpense.what);
            mWhat.setSelection(mExpense.what.length());
            // String concatenation of a double: an amount of 12 shows as "12.0", and 12.5 shows as
            // "12.5".
            mHowMuch.setText("" + mExpense.howMuch);
            mMoreInfo.setText(mExpense.moreInfo);
            time.setTimeInMillis(mExpense.when);
        }
        mWhen.setText(Utils.getFormattedDate(time.getTimeInMillis()));
        mWhen.setTag(time);

        mWhen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = (Calendar) v.getTag();
                showDatePickerDialog(c);
            }
        });
    }

}
