/*
 * Opens the pool list from the pool label of the 测 试 tab and checks choosing, adding, renaming and
 * deleting pools, and the server's error messages. Helpers find rows by the shown pool name, type
 * into the name dialog, confirm it and return the message shown after it. A test that adds a pool
 * logs in again to check that the server kept it, then deletes it, so the next test sees the same
 * three pools.
 */
package com.renlarex.chl.PoolsManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.AppTestBase;
import com.renlarex.chl.Exam.SingleExamFragment;
import com.renlarex.chl.Framework.SAActivity;
import com.renlarex.chl.R;
import com.renlarex.chl.utils.CommonData;
import com.renlarex.chl.utils.NetUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The pool list as the pool label on the 测 试 tab opens it; each test leaves the user's pools as it found them. */
public class PoolsListActivityTest extends AppTestBase {
    /**
     * Set by each openList call; results are handed back to it and pools are read through it.
     */
    private SAActivity main;

    @Test
    public void choosePoolShowsItOnTheExamTab() {
        PoolsListActivity list = openList();
        // The list starts with a 不测试 entry that the keyword filter does not hide.
        assertEquals(List.of("（ 不测试 ）", "1号池", "2号池", "清水池"), names(list));
        type(list, R.id.edtKeyWord, "清水");
        assertEquals(List.of("（ 不测试 ）", "清水池"), names(list));

        row(list, "清水池").performClick();
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The result carries the chosen pool's id and name, and the id matches the one CommonData
        // holds.
        assertEquals(CommonData.getPoolItemByPoolName(list, "清水池").getPoolId(), result.getIntExtra("POOL_ID", -1));
        assertEquals("清水池", result.getStringExtra("POOL_NAME"));
        returnResult(main, list);
        // rootView is static, so it is read without going through a fragment instance.
        assertEquals("清水池", ((TextView) SingleExamFragment.rootView.findViewById(R.id.txtPool)).getText().toString());
    }

    @Test
    public void addedPoolIsListedAndKeptByTheServer() {
        PoolsListActivity list = openList();
        tapAdd(list);
        // A name already listed is refused by the screen itself with a toast, so no confirmation
        // follows and enter gives null.
        assertNull(enter("1号池"));
        assertEquals("鱼池名已经存在，不能重复添加！", ShadowToast.getTextOfLatestToast());
        tapAdd(list);
        AlertDialog confirmation = enter("新增池");
        assertEquals("请确认要添加的鱼池名称为“新增池”！", shadowOf(confirmation).getMessage().toString());
        assertEquals("鱼池“新增池”添加成功！", answer(() -> confirm(confirmation)));
        List<String> names = names(list);
        // A new pool is appended at the end of the list.
        assertEquals("新增池", names.get(names.size() - 1));
        int id = CommonData.getPoolItemByPoolName(list, "新增池").getPoolId();

        // A fresh login reloads the pools from the server, so the same id shows that the server
        // kept the pool.
        login(USER, PWD);
        assertEquals(id, CommonData.getPoolItemByPoolName(main, "新增池").getPoolId());
        deletePool(openList(), "新增池");
    }

    @Test
    public void renamedPoolIsListedUnderTheNewName() {
        PoolsListActivity list = openList();
        addPool(list, "改名池");
        type(list, R.id.edtKeyWord, "改名");
        row(list, "改名池").findViewById(R.id.txtEdit).performClick();
        assertEquals("鱼池“改后池”修改成功！", answer(() -> confirm(enter("改后池"))));
        assertEquals(List.of("（ 不测试 ）", "改后池"), names(list));
        // names gives the filtered rows, while poolNames gives every pool CommonData holds, with
        // the renamed pool still last.
        assertEquals(List.of("1号池", "2号池", "清水池", "改后池"), poolNames(list));

        login(USER, PWD);
        assertNotNull(CommonData.getPoolItemByPoolName(main, "改后池"));
        deletePool(openList(), "改后池");
    }

    @Test
    public void deletedPoolIsGone() {
        PoolsListActivity list = openList();
        addPool(list, "删除池");
        assertEquals("鱼池“删除池”删除成功！", deletePool(list, "删除池"));
        assertEquals(List.of("（ 不测试 ）"), names(list));
        assertEquals(List.of("1号池", "2号池", "清水池"), poolNames(list));

        login(USER, PWD);
        assertNull(CommonData.getPoolItemByPoolName(main, "删除池"));
    }

    @Test
    public void serverErrorsGetTheirMessages() {
        PoolsListActivity list = openList();
        // The filter hides 1号池, so the screen's own check passes it on and the server finds the name taken.
        type(list, R.id.edtKeyWord, "2号");
        assertEquals("鱼池名已经存在，不能重复添加！", addPool(list, "1号池"));
        row(list, "2号池").findViewById(R.id.txtEdit).performClick();
        assertEquals("鱼池名已经存在，不能重复！", answer(() -> confirm(enter("1号池"))));

        // With the session marked expired, add, rename and delete all get the same message, and
        // 2号池 stays listed.
        NetUtils.writeSessionStatus(list, "expired");
        String expired = "会话已经过时，请退出重新登录！code:4";
        assertEquals(expired, addPool(list, "过期池"));
        row(list, "2号池").findViewById(R.id.txtEdit).performClick();
        assertEquals(expired, answer(() -> confirm(enter("过期池"))));
        assertEquals(expired, deletePool(list, "2号池"));
        assertEquals(List.of("（ 不测试 ）", "2号池"), names(list));
    }

    /** Logs in and taps the pool label on the 测 试 tab, which opens the pool list for a result. */
    private PoolsListActivity openList() {
        main = login(USER, PWD);
        // rootView may still be null right after login, so it is awaited before use.
        waitFor(() -> SingleExamFragment.rootView != null);
        answerPermissionRequest(main, false); // the location for Bluetooth, asked for at the start
        SingleExamFragment.rootView.findViewById(R.id.txtPool).performClick();
        return startedForResult(main, PoolsListActivity.class);
    }

    private static void tapAdd(PoolsListActivity list) {
        ArrayList<View> button = new ArrayList<>();
        // Finds the add button by its text and taps the first view found; if none is found, get
        // throws IndexOutOfBoundsException.
        list.getWindow().getDecorView().findViewsWithText(button, "添加鱼池", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
    }

    private static String addPool(PoolsListActivity list, String name) {
        tapAdd(list);
        // If the screen refuses the name itself, enter gives null and confirm throws
        // NullPointerException, so use this only for names the screen passes on.
        return answer(() -> confirm(enter(name)));
    }

    /** Finds the pool by its name in the keyword box and deletes it. */
    private static String deletePool(PoolsListActivity list, String name) {
        type(list, R.id.edtKeyWord, name);
        row(list, name).findViewById(R.id.txtDelete).performClick();
        // The no-argument confirm answers the dialog that the delete tap opened and gives the
        // message that follows.
        return answer(() -> confirm());
    }

    /** Types the name into the open dialog and presses 确定; gives the confirmation that follows, if one does. */
    private static AlertDialog enter(String name) {
        AlertDialog dialog = dialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        confirm(dialog);
        // If dialog() still gives the same dialog, nothing new opened and null is returned;
        // otherwise the new dialog is the confirmation.
        return dialog() == dialog ? null : dialog();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() follows the tap so that the dialogs and toasts it queues can appear before the
        // caller looks.
        idle();
    }

    private static List<View> rows(PoolsListActivity list) {
        return rows((RecyclerView) list.findViewById(R.id.lstPools));
    }

    private static List<String> names(PoolsListActivity list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) names.add(((TextView) row.findViewById(R.id.txtPoolName)).getText().toString());
        return names;
    }

    private static View row(PoolsListActivity list, String name) {
        // A name that is not listed gives index -1, and get throws IndexOutOfBoundsException.
        return rows(list).get(names(list).indexOf(name));
    }

    private static List<String> poolNames(PoolsListActivity list) {
        List<String> names = new ArrayList<>();
        CommonData.getPools(list).forEach(p -> names.add(p.getPoolName()));
        return names;
    }
}
