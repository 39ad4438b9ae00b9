package com.renlarex.chl.DataManagement;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.renlarex.chl.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SemiAutoDataTest extends DataTabTestBase {

    /** One of the add-data dialog's semi-auto choices: drops counted, calculated, kept and returned to the tab. */
    private static Activity semiAuto(String choice, Class<? extends Activity> screen, String... drops) {
        Activity a = addData(choice, screen);
        pickPool(a, "半自动池");
        a.findViewById(R.id.txtAddData).performClick();
        assertEquals("请先计算结果！", ShadowToast.getTextOfLatestToast());
        calculate(a, drops);
        int kept = kept("valueStr").size();
        typeDrops(a, "1");                                  // changed after 计算: not kept beside the old result
        a.findViewById(R.id.txtAddData).performClick();
        assertEquals(kept, kept("valueStr").size());
        calculate(a, drops);
        save(a);
        return a;
    }

    @Test
    public void semiAutoResultsAreKeptUploadedAndListed() {
        openDataTab();
        semiAuto("半自动钙镁测试", AddSemiCalMagDataActivity.class, "5", "10");
        semiAuto("半自动总碱测试", AddSemiAlkaliDataActivity.class, "5");
        semiAuto("半自动钾测试（淡水）", AddSemiPotFreshWaterDataActivity.class, "10");
        semiAuto("半自动钾测试（海水）", AddSemiPotSeaWaterDataActivity.class, "10");
        List<String> kept = kept("valueStr");
        assertEquals(4, kept.size());
        for (String part : new String[]{"\"indexType\":8", "\"value\":100", "\"indexType\":9", "\"value\":165", "\"indexType\":10", "\"value\":928.4", "\"originValues\":\"5,10\""})
            assertEquals(part, true, kept.get(0).contains(part));
        uploadAll();
        // the newest potassium (sea water) shows; total hardness (index type 10) is left out of the list
        assertEquals(List.of("钙 100 mg/L", "镁 165 mg/L", "总碱度 65.0 mg/L", "钾 469 mg/L"), shown(openPool("半自动池"), R.id.txtExamType));
    }

    @Test
    public void semiAutoFormulasAndTheirMessages() {
        // calcium 20 per drop; magnesium (drops x 1.88 - calcium drops) x 12, cut to a whole number, not below 0;
        // hardness calcium x 100 / 40.078 + magnesium x 100 / 24.305, one decimal
        assertEquals(List.of("100", "165", "928.4"), calculate(screen(AddSemiCalMagDataActivity.class), "5", "10"));
        assertEquals(List.of("200", "0", "499.0"), calculate(screen(AddSemiCalMagDataActivity.class), "10", "2"));
        assertEquals(List.of("65"), calculate(screen(AddSemiAlkaliDataActivity.class), "5"));          // 13 per drop
        // potassium, fresh water: 195.49 - drops x 0.03 x 390.98, sea water: 586.47 - the same; whole numbers, not below 0
        assertEquals(List.of("78"), calculate(screen(AddSemiPotFreshWaterDataActivity.class), "10"));
        assertEquals(List.of("195"), calculate(screen(AddSemiPotFreshWaterDataActivity.class), "0"));
        assertEquals(List.of("0"), calculate(screen(AddSemiPotFreshWaterDataActivity.class), "17"));
        assertEquals(List.of("469"), calculate(screen(AddSemiPotSeaWaterDataActivity.class), "10"));
        assertEquals(List.of("0"), calculate(screen(AddSemiPotSeaWaterDataActivity.class), "60"));

        Activity alkali = screen(AddSemiAlkaliDataActivity.class);
        alkali.findViewById(R.id.txtAddData).performClick();
        assertEquals("请选择要记录的鱼池！", ShadowToast.getTextOfLatestToast());
        calculate(alkali, "");
        assertEquals("请输入正确的滴定数据！", ShadowToast.getTextOfLatestToast());
        calculate(screen(AddSemiCalMagDataActivity.class), "5", "1.5");
        assertEquals("请输入正确的滴定数据！", ShadowToast.getTextOfLatestToast());
    }

    private static Activity screen(Class<? extends Activity> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }
}
