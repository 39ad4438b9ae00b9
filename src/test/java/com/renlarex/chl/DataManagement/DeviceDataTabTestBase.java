package com.renlarex.chl.DataManagement;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.Database.FisheryDBHelper;
import com.renlarex.chl.Exam.ExamTestBase;
import com.renlarex.chl.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The 数 据 tab of the normal user, reached from the app's start, and the screens it opens (the 测 试 tab's device too). */
abstract class DeviceDataTabTestBase extends ExamTestBase {
    PoolListFragment list;

    /** Logs in (location allowed, switching Bluetooth on declined) and finds the 数 据 tab. */
    void openDataTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main = login(USER, PWD);
        IntentForResult enableBluetooth = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(enableBluetooth.intent, Activity.RESULT_CANCELED, null);
        findDataTab();
    }

    /** Finds the 数 据 tab's page on the main screen. */
    void findDataTab() {
        for (Fragment f : shown(main).getChildFragmentManager().getFragments())
            if (f instanceof PoolListFragment) list = (PoolListFragment) f;
    }

    /** Taps an entry of the add-data dialog; gives the request of the screen it opens. */
    IntentForResult addData(int entry) {
        list.getView().findViewById(R.id.txtAddData).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Hands the result of a finished screen back to the activity that asked for it. */
    static void giveBack(Activity caller, IntentForResult request, Activity done) {
        shadowOf(caller).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Lets time pass on the main looper until the test tab's timer has uploaded every saved row. */
    void waitUploaded() {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try (SQLiteDatabase db = new FisheryDBHelper(main).getReadableDatabase();
                 Cursor c = db.rawQuery("select count(*) from Exam_Data where uploadState <> 1", null)) {
                return c.moveToFirst() && c.getInt(0) == 0;
            }
        });
    }

    /** Expands a pool on the 数 据 tab; gives its value rows and adds their texts ("type value") to shown. */
    List<View> expandPool(String pool, List<String> shown) {
        RecyclerView rows = list.getView().findViewById(R.id.pool_list_view);
        int header = headerIndex(rows, pool);
        rows.getChildAt(header).findViewById(R.id.txtPoolName).performClick();
        waitFor(() -> header + 1 < rows.getChildCount() && rows.getChildAt(header + 1).findViewById(R.id.txtExamValue) != null);
        List<View> values = new ArrayList<>();
        for (int i = header + 1; i < rows.getChildCount() && rows.getChildAt(i).findViewById(R.id.txtExamValue) != null; i++) {
            values.add(rows.getChildAt(i));
            shown.add(text(rows.getChildAt(i), R.id.txtExamType) + " " + text(rows.getChildAt(i), R.id.txtExamValue));
        }
        return values;
    }

    private static int headerIndex(RecyclerView rows, String pool) {
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i).findViewById(R.id.txtExamValue) == null && pool.equals(text(rows.getChildAt(i), R.id.txtPoolName)))
                return i;
        throw new AssertionError("no pool " + pool);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
