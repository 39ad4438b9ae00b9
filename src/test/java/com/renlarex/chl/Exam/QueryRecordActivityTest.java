/*
 * Adds three records to one pool on the data tab with 400, 30 and 0 as last argument, then opens
 * that pool's record list. Only the two newest show, newest first, and the no-record text is
 * hidden.
 */
package com.renlarex.chl.Exam;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.DataManagement.DataTabTestBase;
import com.renlarex.chl.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class QueryRecordActivityTest extends DataTabTestBase {

    @Test
    public void recordLabelListsTheLastYearsRecordsNewestFirst() {
        openDataTab();
        addRecord("查询池", "去年清塘", 400);
        addRecord("查询池", "换水", 30);
        addRecord("查询池", "增氧两小时", 0);
        QueryRecordActivity q = records("查询池");
        RecyclerView list = q.findViewById(R.id.lstNotes);
        // The rows arrive after the activity opens, so the test waits for at least one before
        // reading them.
        waitFor(() -> rows(list).size() > 0);
        List<String> notes = new ArrayList<>();
        for (View r : rows(list)) notes.add(text(r, R.id.txtNotes));
        assertEquals(List.of("增氧两小时", "换水"), notes);
        assertEquals("查询池", text(q.getWindow().getDecorView(), R.id.txtPool));
        // Hidden because the list has rows.
        assertEquals(View.GONE, q.findViewById(R.id.txtNoRecord).getVisibility());
    }
}
