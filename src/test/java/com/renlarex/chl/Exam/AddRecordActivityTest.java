/*
 * Checks the pond-record screen. Saving needs a pool and notes that are not blank, and a date
 * change cancelled in the dialog keeps the earlier pick. The saved record appears in the pool's
 * notes list with its notes trimmed and its drug description as typed.
 */
package com.renlarex.chl.Exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.DataManagement.DataTabTestBase;
import com.renlarex.chl.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AddRecordActivityTest extends DataTabTestBase {

    @Test
    public void recordNeedsPoolAndNotesAndIsSaved() {
        openDataTab();
        AddRecordActivity rec = recordScreen();
        View save = rec.findViewById(R.id.txtAddRecord);
        save.performClick();
        assertEquals("请选择要记录的鱼池！", ShadowToast.getTextOfLatestToast());
        pickPool(rec, "维护池");
        // Two spaces count as no notes, so the notes are trimmed before the empty check.
        type(rec, R.id.edtNotes, "  ");
        save.performClick();
        assertEquals("请输入鱼池情况！", ShadowToast.getTextOfLatestToast());

        pickDaysBack(rec, 5);
        rec.findViewById(R.id.edtDateTime).performClick();                     // a change cancelled is not kept
        ((DatePicker) dialog().findViewById(R.id.datepicker)).updateDate(2020, 0, 1);
        // The negative button discards the dialog's date, so the field must still start with the
        // month-day from five days back.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Date fiveDaysBack = new Date(System.currentTimeMillis() - 5 * 86400000L);
        assertTrue(text(rec.getWindow().getDecorView(), R.id.edtDateTime).startsWith(new SimpleDateFormat("MM月dd日").format(fiveDaysBack)));
        type(rec, R.id.edtNotes, "鱼浮头，开增氧机 ");
        type(rec, R.id.edtDrugDesc, "增氧剂 2 包");
        save.performClick();
        // The screen closes once saving completes, so the toast is read only after isFinishing
        // turns true.
        waitFor(rec::isFinishing);
        assertEquals("记录成功！", ShadowToast.getTextOfLatestToast());

        RecyclerView notes = records("维护池").findViewById(R.id.lstNotes);
        // The notes list fills after the records screen opens, so the test waits for its single
        // row before reading it.
        waitFor(() -> rows(notes).size() == 1);
        View saved = rows(notes).get(0);
        // The trailing space typed in the notes is gone, while the drug description keeps its
        // inner spaces.
        assertEquals("鱼浮头，开增氧机", text(saved, R.id.txtNotes));
        assertEquals("增氧剂 2 包", text(saved, R.id.txtDrugDesc));
        assertTrue(text(saved, R.id.txtRecordTime).contains(new SimpleDateFormat("yyyy-MM-dd").format(fiveDaysBack)));
    }
}
