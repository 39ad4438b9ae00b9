/*
 * Binds each OCR result item to a row with a type spinner, a value field and a delete control, and
 * writes user edits straight back into the list it was given. getView reuses rows through the
 * ViewHolder tag and stripes them by position. On every bind it rebuilds the spinner adapter and
 * replaces all three listeners, so they act on the item now shown. The list belongs to the caller,
 * and deletes remove from it and then refresh the whole view.
 */
package com.renlarex.chl.DataManagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlarex.chl.R;

import java.util.List;

public class OcrResultAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list, held by reference, so edits and removals made here change the caller's
     * data.
     */
    private List<OcrResultActivity.OcrResultItem> items;
    private LayoutInflater inflater;

    /**
     * Spinner entries; an item's type must equal one of these strings exactly to be preselected.
     */
    private String[] detectionTypes; // 检测项目的名称

    public OcrResultAdapter(Context context, List<OcrResultActivity.OcrResultItem> items, String[] detectionTypes) {
        this.context = context;
        this.items = items;
        this.detectionTypes = detectionTypes;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A null convertView means there is no recycled row, so the row is inflated and its child
        // views are cached in a holder stored as the tag; later binds then skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ocr_result, viewGroup, false);
            holder = new ViewHolder();
            holder.spinnerType = (Spinner) convertView.findViewById(R.id.spinnerDetectType);
            holder.editTextValue = (EditText) convertView.findViewById(R.id.editTextDetectValue);
            holder.txtDelete = (TextView) convertView.findViewById(R.id.txtDelete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even positions are white and odd ones dark gray, so row 3 gets darker_gray.
        if (i % 2 == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));
        }

        final OcrResultActivity.OcrResultItem item = items.get(i);

        // 1. 设置Spinner的选项
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, detectionTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        holder.spinnerType.setAdapter(adapter);

        // 2. 设置Spinner的默认值
        int pos = 0;
        // Linear search for the item's current type; if nothing matches, pos stays 0 and the first
        // entry is shown. For types {A,B,C} and item type C, pos is 2.
        for (int n = 0; n < detectionTypes.length; n++) {
            if (detectionTypes[n].equals(item.getDetectType())) {
                pos = n;
                break;
            }
        }
        holder.spinnerType.setSelection(pos);

        // 3. 设置Spinner的选择事件
        holder.spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Writes the chosen entry back to the item; this listener replaces the one set on
                // the row's previous bind, so it always targets the current item.
                item.setDetectType(detectionTypes[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // 4. 设置EditText的默认值
        holder.editTextValue.setText(item.getDetectValue());

        // 5. 设置EditText的焦点变化事件
        holder.editTextValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The text is saved only when focus is lost, so text still being typed lives only
                // in the field.
                if (!b) {
                    EditText editText = (EditText) view;
                    item.setDetectValue(editText.getText().toString());
                }
            }
        });


        // 6. 设置删除按钮事件
        holder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the entry from the shared list, and the notify call redraws all rows
                // with their new positions.
                items.remove(i);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows avoid repeated lookups.
     */
    static class ViewHolder {
        Spinner spinnerType;
        EditText editTextValue;
        TextView txtDelete;
    }
}
