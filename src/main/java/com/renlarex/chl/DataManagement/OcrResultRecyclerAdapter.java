/*
 * RecyclerView version of the OCR result list: each row lets the user pick a detection type, edit
 * the value or delete the row, and every change is applied to the caller's list.
 * onCreateViewHolder inflates and caches the child views once per holder. onBindViewHolder stripes
 * the row and rewires the spinner, text and delete listeners to the item at that position.
 * getItemCount reads the same list, and the delete handler follows each removal with matching
 * notifications.
 */
package com.renlarex.chl.DataManagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.R;

import java.util.List;

public class OcrResultRecyclerAdapter extends RecyclerView.Adapter<OcrResultRecyclerAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list, held by reference; the spinner, text field and delete handler all mutate
     * it directly.
     */
    private List<OcrResultActivity.OcrResultItem> items;
    private LayoutInflater inflater;

    private String[] detectionTypes; // 检测项目的名称

    public OcrResultRecyclerAdapter(Context context, List<OcrResultActivity.OcrResultItem> items, String[] detectionTypes) {
        this.context = context;
        this.items = items;
        this.detectionTypes = detectionTypes;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is passed so the
        // row XML's layout params apply.
        View view = inflater.inflate(R.layout.item_ocr_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Even positions get light_grey and odd ones white, the reverse of the ListView adapter's
        // striping.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }

        // The listeners below capture this item, and each bind replaces them, so a recycled holder
        // never writes into the item it showed before.
        final OcrResultActivity.OcrResultItem item = items.get(position);

        // 1. 设置Spinner的选项
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, detectionTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        holder.spinnerType.setAdapter(adapter);

        // 2. 设置Spinner的默认值
        int pos = 0;
        // If the item's type is not among detectionTypes, pos stays 0 and the first entry is
        // selected. With {A,B,C} and type B, pos is 1.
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
                // The spinner's index maps directly into detectionTypes, because the adapter above
                // was built from the same array.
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
                // The value is saved on focus loss; saveResults clears the focus first, so a field
                // still being edited updates its item before the rows are saved.
                if (!b) {
                    EditText editText = (EditText) view;
                    item.setDetectValue(editText.getText().toString());
                }
            }
        });


        // 6. 设置删除按钮事件
        holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder's live position is read at click time because the position from
                // binding goes stale once rows above are removed. After row 1 is deleted, clicking
                // the row that was 3 removes index 2.
                int position = holder.getAdapterPosition();
                // NO_POSITION occurs while the holder is being removed or is not yet laid out;
                // ignoring the click there avoids removing an unrelated index.
                if (position != RecyclerView.NO_POSITION) {
                    items.remove(position);
                    notifyItemRemoved(position);
                    // Rebinds the rows from the removed index onward, so the shifted rows get
                    // their new stripe colour and freshly captured items.
                    notifyItemRangeChanged(position, items.size());
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three child views once when the holder is created; every bind reuses them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        Spinner spinnerType;
        EditText editTextValue;
        TextView buttonDelete;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            spinnerType = (Spinner) itemView.findViewById(R.id.spinnerDetectType);
            editTextValue = (EditText) itemView.findViewById(R.id.editTextDetectValue);
            buttonDelete = (TextView) itemView.findViewById(R.id.txtDelete);
        }
    }
}
