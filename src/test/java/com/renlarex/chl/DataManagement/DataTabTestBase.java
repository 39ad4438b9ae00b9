package com.renlarex.chl.DataManagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.Exam.AddDataActivity;
import com.renlarex.chl.Exam.AddRecordActivity;
import com.renlarex.chl.Exam.ExamTestBase;
import com.renlarex.chl.Exam.QueryRecordActivity;
import com.renlarex.chl.Framework.SAActivity;
import com.renlarex.chl.R;
import com.renlarex.chl.UserManagement.RegistryActivity;
import com.renlarex.chl.utils.CommonData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The 数 据 tab as a user reaches it (logged in, the start's requests answered, the tab chosen) and the screens it opens. */
public abstract class DataTabTestBase extends ExamTestBase {
    protected static Fragment tab;

    /** The user these tests keep their pools and values under, apart from the starting data's users. */
    protected static final String DATA_USER = "13700000010", DATA_PWD = "data123";

    /** 数 据 of DATA_USER, registered first through the login screen's 注册. */
    protected static void openDataTab() {
        SAActivity start = startApp(true);
        shown(start).getView().findViewById(R.id.txtRegistry).performClick();
        RegistryActivity reg = startedForResult(start, RegistryActivity.class);
        register(reg, DATA_USER, DATA_PWD, smsCode(reg, DATA_USER));
        openDataTab(DATA_USER, DATA_PWD);
    }

    /** Logs in, turns down the start's location request (the tab needs no device) and opens 数 据. */
    protected static void openDataTab(String user, String pwd) {
        main = login(user, pwd);
        while (shadowOf(main).peekNextStartedActivityForResult() != null) answerPermissionRequest(main, false);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        tab = tab(main, "数 据", Fragment.class);
    }

    /** What a pool list shows: the pools' names (txtPoolName) or "type value" (txtExamType). */
    protected static List<String> shown(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View r : rows(list))
            if (r.findViewById(id) != null) texts.add(text(r, id) + (id == R.id.txtExamType ? " " + text(r, R.id.txtExamValue) : ""));
        return texts;
    }

    /** Taps the dialog list's item with this text. */
    protected static void choose(String item) {
        CharSequence[] items = shadowOf(dialog()).getItems();
        for (int i = 0; i < items.length; i++)
            if (item.contentEquals(items[i])) {
                shadowOf(dialog()).clickOnItem(i);
                return;
            }
        throw new AssertionError("no item " + item);
    }

    /** Sets the date in the screen's date and time dialog to this many days back. */
    protected static void pickDaysBack(Activity act, int days) {
        act.findViewById(R.id.edtDateTime).performClick();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        ((DatePicker) dialog().findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        confirm();
    }

    /** Taps an entry of the tab's add-data dialog; gives the screen it opens. */
    protected static <T extends Activity> T addData(String entry, Class<T> screen) {
        tab.getView().findViewById(R.id.txtAddData).performClick();
        choose(entry);
        return startedForResult(main, screen);
    }

    /** Taps 添加 on an add-data screen, lets its 3 seconds pass and hands its result back to the tab. */
    protected static void save(Activity screen) {
        screen.findViewById(R.id.txtAddData).performClick();
        run(3);
        returnResult(main, screen);
    }

    /** The add-data dialog's first choice: a result entered by hand, kept and returned to the tab. */
    protected static void enterByHand(String pool, String type, String value, int daysBack) {
        AddDataActivity add = addData("手动录入", AddDataActivity.class);
        add.findViewById(R.id.txtExamType).performClick();
        choose(type);
        pickPool(add, pool);
        if (daysBack > 0) pickDaysBack(add, daysBack);
        type(add, R.id.edtExamData, value);
        save(add);
    }

    private static List<EditText> inputs(View v) {
        List<EditText> in = new ArrayList<>();
        if (v instanceof EditText) in.add((EditText) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) in.addAll(inputs(((ViewGroup) v).getChildAt(i)));
        return in;
    }

    /** Types the drop counts into a semi-auto screen's fields. */
    protected static void typeDrops(Activity screen, String... drops) {
        List<EditText> in = inputs(screen.getWindow().getDecorView());
        for (int i = 0; i < drops.length; i++) in.get(i).setText(drops[i]);
    }

    /** Types the drop counts into a semi-auto screen's fields and taps 计算; gives the results it shows. */
    protected static List<String> calculate(Activity screen, String... drops) {
        typeDrops(screen, drops);
        screen.findViewById(R.id.btnCalculate).performClick();
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.txtCalData, R.id.txtMagData, R.id.txtHardnessData, R.id.txtAlkaliData, R.id.txtPotData})
            if (screen.findViewById(id) != null) out.add(text(screen.getWindow().getDecorView(), id));
        return out;
    }

    /** 添加记录 on the tab opens the maintenance record screen. */
    protected static AddRecordActivity recordScreen() {
        tab.getView().findViewById(R.id.txtAddRecord).performClick();
        return started(AddRecordActivity.class);
    }

    /** A maintenance record for the pool, dated this many days back, saved with addPoolRecordAction. */
    protected static void addRecord(String pool, String notes, int daysBack) {
        AddRecordActivity rec = recordScreen();
        pickPool(rec, pool);
        if (daysBack > 0) pickDaysBack(rec, daysBack);
        type(rec, R.id.edtNotes, notes);
        rec.findViewById(R.id.txtAddRecord).performClick();
        waitFor(rec::isFinishing);
    }

    /** The 鱼池记录 label of the pool on the tab opens its records. */
    protected static QueryRecordActivity records(String pool) {
        ((EditText) tab.getView().findViewById(R.id.edtKeyWord)).setText(pool);
        row(tab.getView().findViewById(R.id.pool_list_view), R.id.txtPoolName, pool).findViewById(R.id.txtRecord).performClick();
        return started(QueryRecordActivity.class);
    }

    /** The test tab's timer uploads the kept rows, one a tick. */
    protected static void uploadAll() {
        runUntil(30, () -> uploadStates().matches("1*"));
    }

    /** The tab's list narrowed to the pool by the keyword, its name tapped, and its values loaded. */
    protected static RecyclerView openPool(String pool) {
        ((EditText) tab.getView().findViewById(R.id.edtKeyWord)).setText(pool);
        RecyclerView list = tab.getView().findViewById(R.id.pool_list_view);
        row(list, R.id.txtPoolName, pool).findViewById(R.id.txtPoolName).performClick();
        waitFor(() -> CommonData.getPoolItemByPoolName(main, pool).isLoaded());
        return list;
    }

    /** The history screen that a value row of the pool opens. */
    protected static PoolDetailLogActivity detail(String pool, String type) {
        row(openPool(pool), R.id.txtExamType, type).performClick();
        return started(PoolDetailLogActivity.class);
    }
}
