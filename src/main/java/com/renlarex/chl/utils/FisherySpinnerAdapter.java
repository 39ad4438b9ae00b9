/*
 * Spinner adapter over a list of strings. Each item is shown as text in one layout for the closed
 * spinner and in another for the drop-down. The mutator methods change the list and then call
 * notifyDataSetChanged so the attached spinner redraws.
 */
package com.renlarex.chl.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.renlarex.chl.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FisherySpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context mContext = null;
    private List<String> list = null;
    private boolean showEdit = false;

    public FisherySpinnerAdapter(Context context, List<String> list) {
        this.mContext = context;
        // Keeps the caller's list object itself, so changes made here appear in the caller's list
        // and the other way round, though changes made outside are not announced to the spinner.
        this.list = list;
        this.showEdit = false;
    }

    public FisherySpinnerAdapter(Context context, String[] arrayItems) {
        this.mContext = context;
        // Copies the items into a new ArrayList, because Arrays.asList returns a fixed-size list
        // that would reject add and clear.
        this.list = new ArrayList<String>();
        list.addAll(Arrays.asList(arrayItems));
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void add(String strItem, int position) {
        // Inserts before position and shifts later items down. position must lie between 0 and
        // getCount(), or List.add throws.
        list.add(position, strItem);
        notifyDataSetChanged();
    }

    public void add(String strItem) {
        list.add(strItem);
        notifyDataSetChanged();
    }

    public void update(int position, String strItem) {
        list.set(position, strItem);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with their items across inserts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored.
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.spinner_style, null);
        if (view != null) {
            TextView txtSpinner = (TextView) view.findViewById(R.id.txtSpinner);
            txtSpinner.setText(getItem(position).toString());
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.spinner_dropdown_style, null);
        TextView txtDropDown = (TextView) view.findViewById(R.id.txtDropDown);
        txtDropDown.setText(getItem(position).toString());
        return view;

    }
}
