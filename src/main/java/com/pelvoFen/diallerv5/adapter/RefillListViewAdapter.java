/*
 * Shows refill history entries as rows of credit, currency and date, with a background icon chosen
 * from the entry's two-letter payment method code. Rows are bound straight from the list passed to
 * the constructor, with the row views cached in a ViewHolder.
 */
package com.pelvoFen.diallerv5.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.model.RefillHistoryDao;

import java.util.ArrayList;
import java.util.List;

public class RefillListViewAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    /**
     * Used directly for the count, the items and the binding, so later changes to the caller's
     * list show after notifyDataSetChanged.
     */
    private List<RefillHistoryDao> refillHistoryList = null;
    private ArrayList<RefillHistoryDao> arraylist;

    public RefillListViewAdapter(Context context,
                                 List<RefillHistoryDao> refillHistoryList) {
        mContext = context;
        this.refillHistoryList = refillHistoryList;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<RefillHistoryDao>();
        this.arraylist.addAll(refillHistoryList);

    }

    /**
     * Caches a row's four views so lookups run only when a row is first inflated.
     */
    public class ViewHolder {
        TextView txt_credit_value;
        TextView txt_currency;
        TextView refill_date;
        TextView txt_Image_type;
    }

    @Override
    public int getCount() {
        return refillHistoryList.size();
    }

    @Override
    public RefillHistoryDao getItem(int position) {
        return refillHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        // A row is inflated only when there is no recycled view to reuse.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.call_history_list_item, null);
            holder.txt_credit_value = (TextView) view
                    .findViewById(R.id.txt_credit_value);
            holder.txt_currency = (TextView) view.findViewById(R.id.txt_currency);
            holder.refill_date = (TextView) view
                    .findViewById(R.id.refill_date);
            holder.txt_Image_type = (TextView) view
                    .findViewById(R.id.txt_Image_type);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Capture position and set results to the TextViews

        holder.txt_credit_value.setText((refillHistoryList.get(position).getCredit()));
        holder.txt_currency.setText(refillHistoryList.get(position).getCur());
        holder.refill_date.setText(refillHistoryList.get(position).getDate());

        // The codes cc, pp, vv and bt are compared ignoring case and at most one can match. An
        // unknown code leaves the background unchanged, so a recycled row keeps its earlier icon,
        // and a null method throws NullPointerException.
        if (refillHistoryList.get(position).getMethod().equalsIgnoreCase("cc")) {
            holder.txt_Image_type.setBackgroundResource(R.drawable.creditcard);
        }
        if (refillHistoryList.get(position).getMethod().equalsIgnoreCase("pp")) {
            holder.txt_Image_type.setBackgroundResource(R.drawable.paypal);
        }
        if (refillHistoryList.get(position).getMethod().equalsIgnoreCase("vv")) {
            holder.txt_Image_type.setBackgroundResource(R.drawable.voucher);
        }
        if (refillHistoryList.get(position).getMethod().equalsIgnoreCase("bt")) {
            holder.txt_Image_type.setBackgroundResource(R.drawable.bt);
        }

        return view;
    }
}
