/*
 * Checks the data tab's pool list, with native graphics and real draw traversals so the
 * pull-to-refresh animation actually runs. The test filters pools by keyword and expands a pool to
 * see its newest value of each type with today's date. A pull from the top then folds the pools
 * and clears their values, and opening the pool again reads them from the backend. The @After
 * method turns draw traversals off again after each test.
 */
package com.renlarex.chl.DataManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.renlarex.chl.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PoolListFragmentTest extends DataTabTestBase {

    /** A finger drags the list down from its top; the spinner runs while the screen is drawn. */
    private static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down near the top at (50, 10) and moves down 30 px at a time to y = 600.
        // Event times grow with y, then the finger lifts.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 600; y += 30) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 600, 0));
        // Twenty 50 ms steps give the main looper 1 s to run the spinner animation and the reload.
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @After
    public void drawNoMore() {
        // setUseRealDrawTraversals is a static switch, so it is reset so that later tests are not
        // drawn as well.
        ShadowView.setUseRealDrawTraversals(false);
    }

    @Test
    public void poolsFilterLoadNewestValuesAndRefresh() {
        ShadowView.setUseRealDrawTraversals(true);          // the screen is drawn, so view animations run
        openDataTab();
        RecyclerView list = tab.getView().findViewById(R.id.pool_list_view);
        enterByHand("别的池", "pH", "7", 0);
        enterByHand("列表池", "氨氮", "0.35", 2);
        enterByHand("列表池", "氨氮", "0.42", 0);
        enterByHand("列表池", "pH", "7.8", 0);
        uploadAll();
        assertTrue(shown(list, R.id.txtPoolName).containsAll(List.of("别的池", "列表池")));
        ((EditText) tab.getView().findViewById(R.id.edtKeyWord)).setText("列表");
        assertEquals(List.of("列表池"), shown(list, R.id.txtPoolName));

        openPool("列表池");
        // Each type shows only its newest value, so 氨氮 shows 0.42 and not the 0.35 entered two
        // days earlier.
        assertEquals(List.of("氨氮 0.42 mg/L", "pH 7.80 "), shown(list, R.id.txtExamType));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(text(row(list, R.id.txtExamType, "pH"), R.id.txtExamTime).startsWith(today));

        pullDown(tab.getView().findViewById(R.id.swipeRefreshLayout));      // folds the pools and forgets their values
        assertEquals(List.of(), shown(list, R.id.txtExamType));
        openPool("列表池");                                                   // read again from the backend
        // The value read back from the backend is the same newest 0.42.
        assertEquals("0.42 mg/L", text(row(list, R.id.txtExamType, "氨氮"), R.id.txtExamValue));
    }
}
