package com.renlarex.chl.DataManagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renlarex.chl.AppTestBase;
import com.renlarex.chl.Database.FisheryDBHelper;
import com.renlarex.chl.Exam.AddDataActivity;
import com.renlarex.chl.Exam.AddRecordActivity;
import com.renlarex.chl.Exam.QueryRecordActivity;
import com.renlarex.chl.Framework.SAActivity;
import com.renlarex.chl.Framework.SaPageAdapter;
import com.renlarex.chl.PoolsManagement.PoolsListActivity;
import com.renlarex.chl.R;
import com.renlarex.chl.UserManagement.RegistryActivity;
import com.renlarex.chl.utils.CommonData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The 数 据 tab as a user reaches it: logged in, the start's requests answered, the tab chosen. */
public abstract class DataTabTestBase extends AppTestBase {
    protected static SAActivity main;
    protected static Fragment tab;

    /** The user these tests keep their pools and values under, apart from the starting data's users. */
    protected static final String DATA_USER = "13700000010", DATA_PWD = "data123";

    /** 数 据 of DATA_USER, registered first through the login screen's 注册 unless the backend has it already. */
    protected static Fragment openDataTab() {
        SAActivity start = startApp(true);
        shown(start).getView().findViewById(R.id.txtRegistry).performClick();
        RegistryActivity reg = opened(start, RegistryActivity.class);
        ((EditText) reg.findViewById(R.id.edtPhoneNum)).setText(DATA_USER);
        reg.findViewById(R.id.btnGetVerify).performClick();
        String sent = "短信验证码发送成功，请注意查收！";
        waitFor(() -> ShadowToast.showedToast(sent) || ShadowToast.showedToast("用户账号已注册！"));
        if (ShadowToast.showedToast(sent)) {
            ((EditText) reg.findViewById(R.id.edtVerify)).setText(server.smsCode(DATA_USER));
            ((EditText) reg.findViewById(R.id.edtNickName)).setText("数据");
            ((EditText) reg.findViewById(R.id.edtPwd)).setText(DATA_PWD);
            ((EditText) reg.findViewById(R.id.edtPwdConfirm)).setText(DATA_PWD);
            reg.findViewById(R.id.btnRegistry).performClick();
            waitFor(reg::isFinishing);
        }
        return openDataTab(DATA_USER, DATA_PWD);
    }

    /** Logs in, turns down the start's location request (the tab needs no device) and opens 数 据. */
    protected static Fragment openDataTab(String user, String pwd) {
        main = login(user, pwd);
        ShadowActivity.IntentForResult req;
        while ((req = shadowOf(main).getNextStartedActivityForResult()) != null) {
            String[] names = req.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] denied = new int[names.length];
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, denied));
        }
        while (shadowOf(main).getNextStartedActivity() != null) ;
        View v = shown(main).getView();
        TabWidget tabs = ((TabHost) v.findViewById(R.id.tabhost)).getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (findOrNull(tabs.getChildTabViewAt(i), "数 据") != null) tabs.getChildTabViewAt(i).performClick();
        idle();
        ViewPager pager = v.findViewById(R.id.pager);
        return tab = ((SaPageAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's clock moves on by the given seconds, running the timers due; an upload on its way is answered first. */
    protected static void passSeconds(int s) {
        for (int i = 0; i < s; i++) {
            waitFor(() -> kept("2") == 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The view under root that shows exactly this text. */
    protected static View find(View root, String text) {
        View found = findOrNull(root, text);
        if (found == null) throw new AssertionError("no view shows " + text);
        return found;
    }

    protected static View findOrNull(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View f = findOrNull(((ViewGroup) root).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The rows a list shows, laid out. */
    protected static List<View> rows(RecyclerView list) {
        idle();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** What a pool list shows: the pools' names (txtPoolName) or "type value" (txtExamType). */
    protected static List<String> shown(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View r : rows(list))
            if (r.findViewById(id) != null) texts.add(text(r, id) + (id == R.id.txtExamType ? " " + text(r, R.id.txtExamValue) : ""));
        return texts;
    }

    /** The shown row whose view id holds this text. */
    protected static View row(RecyclerView list, int id, String text) {
        for (View r : rows(list))
            if (r.findViewById(id) != null && text.equals(text(r, id))) return r;
        throw new AssertionError("no row " + text);
    }

    /** The activity the caller started for result, built as the phone starts it. */
    protected static <T extends Activity> T opened(Activity caller, Class<T> cls) {
        Intent i = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** The activity of this class that the app started last, built as the phone starts it. */
    protected static <T extends Activity> T started(Class<T> cls) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (cls.getName().equals(i.getComponent().getClassName())) return Robolectric.buildActivity(cls, i).setup().get();
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** The started activity has finished: its caller gets its result. */
    protected static void back(Activity caller, Activity started) {
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the latest dialog's positive button. */
    protected static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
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

    /** Chooses the pool in the pool picker that the caller's pool label opens, adding it there first when new. */
    protected static void pickPool(Activity caller, String pool) {
        caller.findViewById(R.id.txtPool).performClick();
        PoolsListActivity picker = opened(caller, PoolsListActivity.class);
        if (CommonData.getPoolItemByPoolName(picker, pool) == null) {
            find(picker.getWindow().getDecorView(), "添加鱼池").performClick();
            ((EditText) shadowOf(dialog()).getView()).setText(pool);
            confirm();
            confirm();
            waitFor(() -> CommonData.getPoolItemByPoolName(picker, pool) != null);
        }
        ((EditText) picker.findViewById(R.id.edtKeyWord)).setText(pool);
        row(picker.findViewById(R.id.lstPools), R.id.txtPoolName, pool).performClick();
        back(caller, picker);
    }

    /** Sets the date in the screen's date and time dialog to this many days back. */
    protected static void pickDaysBack(Activity act, int days) {
        act.findViewById(R.id.edtDateTime).performClick();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        ((DatePicker) dialog().findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        confirm();
    }

    /** The add-data dialog's first choice: a result entered by hand, kept and returned to the tab. */
    protected static void enterByHand(String pool, String type, String value, int daysBack) {
        tab.getView().findViewById(R.id.txtAddData).performClick();
        choose("手动录入");
        AddDataActivity add = opened(main, AddDataActivity.class);
        add.findViewById(R.id.txtExamType).performClick();
        choose(type);
        pickPool(add, pool);
        if (daysBack > 0) pickDaysBack(add, daysBack);
        ((EditText) add.findViewById(R.id.edtExamData)).setText(value);
        add.findViewById(R.id.txtAddData).performClick();
        passSeconds(3);
        back(main, add);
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
        ((EditText) rec.findViewById(R.id.edtNotes)).setText(notes);
        rec.findViewById(R.id.txtAddRecord).performClick();
        waitFor(rec::isFinishing);
    }

    /** The value lists of the rows kept in the local Exam_Data table, as stored. */
    protected static List<String> kept() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = new FisheryDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select valueStr from Exam_Data order by id", null)) {
            while (c.moveToNext()) rows.add(c.getString(0));
        }
        return rows;
    }

    /** The 鱼池记录 label of the pool on the tab opens its records. */
    protected static QueryRecordActivity records(String pool) {
        ((EditText) tab.getView().findViewById(R.id.edtKeyWord)).setText(pool);
        row(tab.getView().findViewById(R.id.pool_list_view), R.id.txtPoolName, pool).findViewById(R.id.txtRecord).performClick();
        return started(QueryRecordActivity.class);
    }

    /** Rows of the local Exam_Data table in this upload state: 0 to upload, 2 on its way, 1 uploaded. */
    private static int kept(String state) {
        try (Cursor c = new FisheryDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select count(*) from Exam_Data where uploadState = ?", new String[]{state})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The test tab's timer uploads the kept rows, one a tick. */
    protected static void uploadAll() {
        waitFor(() -> {
            passSeconds(1);
            return kept("0") + kept("2") == 0;
        });
    }

    /** The tab's list narrowed to the pool by the keyword, its name tapped, and its values loaded. */
    protected static RecyclerView openPool(String pool) {
        ((EditText) tab.getView().findViewById(R.id.edtKeyWord)).setText(pool);
        RecyclerView list = tab.getView().findViewById(R.id.pool_list_view);
        row(list, R.id.txtPoolName, pool).findViewById(R.id.txtPoolName).performClick();
        waitFor(() -> CommonData.getPoolItemByPoolName(main, pool).isLoaded());
        return list;
    }
}
