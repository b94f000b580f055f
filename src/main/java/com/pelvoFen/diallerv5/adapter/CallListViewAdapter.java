/*
 * Lists past calls, one row each, with the called number and a line of start time, duration and
 * charge. Tapping a row hands that number back to the activity that started this one, through the
 * activity result, and closes the screen.
 */
package com.pelvoFen.diallerv5.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.model.CallHistoryDao;

import java.util.ArrayList;

/** The call history rows; a row returns its number to the screen that asked for the history. */
public class CallListViewAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, and to set the result and finish when a row is tapped.
     */
    private final Activity mActivity;
    private final ArrayList<CallHistoryDao> callHistory;

    public CallListViewAdapter(Activity activity, ArrayList<CallHistoryDao> callHistory) {
        this.mActivity = activity;
        this.callHistory = callHistory;
    }

    @Override
    public int getCount() {
        return callHistory.size();
    }

    @Override
    public CallHistoryDao getItem(int position) {
        return callHistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position serves as its id; no stable id is kept.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates a row only when no recycled view is passed in. A reused view is refilled and
        // given a fresh click listener, so it never keeps the previous row's call.
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.call_list_item, parent, false);
        }
        // Captured final for the listener below. The detail line joins the fields with three
        // spaces, so a duration of "42" reads as "42 s".
        final CallHistoryDao call = callHistory.get(position);
        ((TextView) view.findViewById(R.id.txt_called)).setText(call.getCalled());
        ((TextView) view.findViewById(R.id.txt_call_details)).setText(call.getStarttime()
                + "   " + call.getDuration() + " s   " + call.getBill());
        // The number goes back under the "number" extra with RESULT_OK, for the starting
        // activity's result handler.
        view.setOnClickListener(v -> {
            mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("number", call.getCalled()));
            mActivity.finish();
        });
        return view;
    }
}
