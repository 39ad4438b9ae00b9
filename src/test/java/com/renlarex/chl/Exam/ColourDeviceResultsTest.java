package com.renlarex.chl.Exam;

import static org.junit.Assert.*;

import android.content.Context;

import com.renlarex.chl.AppTestBase;
import com.renlarex.chl.BlueTooth.BlueTooth;
import com.renlarex.chl.beans.DetectValueFormat;
import com.renlarex.chl.beans.FormulaFormat;
import com.renlarex.chl.beans.UploadLogFormat;
import com.renlarex.chl.blemsg.GetDevStateResMsg;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;
import com.renlarex.chl.webmsg.QueryFormulaResMsg;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The colour devices' results, computed by their ProcRes from a finished test's reply as the slot's view
 * reads it (ca "pool;hex time", res, rt). Expected values are worked out by hand from the curves in the
 * Cal*ResUtils classes: linear between the two curve points around the ratio.
 */
public class ColourDeviceResultsTest extends AppTestBase {
    static Context ctx;
    // 3 samples a channel: before, then after (600 and 800 are the middle ones, the others are dropped)
    static final String PH_SAMPLES = "1:1000,1000,1000,1000,1000,1000,1000,1000,1000,800,600,1000,810,650,1000,790,550,1000";
    static final String AM_NIT = "1:1000,1000,1500,300,800,1200;2:1000,1000,1000,900,500,900";

    @Before
    public void reset() {
        reset_();
    }

    /** The app's statics outlive a test: no parsed curves, no queued logs. */
    static void reset_() {
        ctx = RuntimeEnvironment.getApplication();
        CalSingleResUtils.mAmx = CalSingleResUtils.mNitx = CalSingleResUtils.mHighAmx = CalSingleResUtils.mHighNitx = null;
        CalSingleAmResUtils.mAmx = CalSingleAmResUtils.mHighAmx = null;
        CalSinglePhResUtils.mPhx = null;
        ExamWebMsgHandler.m_webmsgs.clear();
    }

    static UploadLogFormat read(BaseSingleDeviceView view, String res, String rt) {
        GetDevStateResMsg msg = new GetDevStateResMsg();
        msg.setCa("12;" + Long.toHexString(1700000000000L));
        msg.setRes(res);
        msg.setRt(rt);
        return view.getResult(msg);
    }

    static String text(BaseSingleDeviceView view, int i) {
        return view.txtRes[i].getText().toString();
    }

    static DetectValueFormat value(UploadLogFormat log, int indexType) {
        for (DetectValueFormat v : log.getValueList())
            if (v.getIndexType() == indexType) return v;
        return null;
    }

    static String lastErrorLog() {
        return ExamWebMsgHandler.m_webmsgs.get(ExamWebMsgHandler.m_webmsgs.size() - 1).getJsonString();
    }

    @Test
    public void phDevice_trimmedSamplesOnDefaultCurve_scaledByFactor() {
        SinglePhDeviceView view = new SinglePhDeviceView(ctx, 4);
        // G/B = 600/1000 = 0.6 between 0.711 (7.4) and 0.573 (7.8): 7.4 + 0.4 * 0.111/0.138 = 7.72; * 0.90 = 6.948
        UploadLogFormat log = read(view, PH_SAMPLES, "90");
        assertEquals("6.9 ", text(view, 0));
        assertEquals(5, log.getDeviceIndex());
        DetectValueFormat ph = value(log, 3);
        assertEquals(6.9, ph.getValue(), 0);
        assertEquals(12, ph.getPoolId());
        assertEquals(600, ph.getAfterGreen());
        assertTrue(ph.getOriginValues().startsWith("0.9-1000,"));
    }

    @Test
    public void phDevice_curveEndsClamp_andRedGlareIsRejected() {
        SinglePhDeviceView view = new SinglePhDeviceView(ctx, 4);
        // G/B 2.0 lies before 1.431: the first segment gives 5.14, clamped to 6.0
        assertEquals(6.0, value(read(view, "1:1000,1000,1000,500,1000,500", null), 3).getValue(), 0);
        // G/B 0.1 lies past 0.25: the last segment gives 10.37, clamped to 9.5
        assertEquals(9.5, value(read(view, "1:1000,1000,1000,100,100,1000", null), 3).getValue(), 0);
        // R/G 1.3 > 1.2 with R > 1000: no pH, the error goes to the backend
        String glare = "1:1000,1000,1000,1300,1000,1000";
        assertNull(read(view, glare, null));
        assertEquals("<低于量程>", text(view, 0));
        assertTrue(lastErrorLog().contains("ph超量程 : " + glare));
    }

    @Test
    public void phFormulaFromBackend_replacesCurve_badOneIsRefused() {
        assertTrue(CalSinglePhResUtils.parseFormula("1.5,1.3,1.1,0.9,0.8,0.7,0.6,0.55,0.5,0.45,0.4,0.35,0.3"));
        assertFalse(CalSinglePhResUtils.parseFormula("1.5,1.3,1.1"));
        SinglePhDeviceView view = new SinglePhDeviceView(ctx, 4);
        // G/B 0.6 is the 7th point of the new curve: pH 8.0
        read(view, PH_SAMPLES, null);
        assertEquals("8.0 ", text(view, 0));
    }

    @Test
    public void amDevice_freshAndSeaVersions_withFactor() {
        SingleAmDeviceView view = new SingleAmDeviceView(ctx, 3);
        // fresh water: R ratio 0.3 between 0.386 (0.4) and 0.268 (0.6): 0.4 + 0.2 * 0.086/0.118 = 0.5458; * 0.8 = 0.4366
        UploadLogFormat log = read(view, "1:1000,1000,1000,300,1000,1000", "80");
        assertEquals("0.44 mg/L", text(view, 0));
        assertEquals(9, log.getDeviceIndex());
        assertEquals(0.44, value(log, 6).getValue(), 0);
        assertEquals("0.8-1000,1000,1000,300,1000,1000;", value(log, 6).getOriginValues());
        // sea water: 0.3 between 0.301 (0.6) and 0.1875 (0.8): 0.6 + 0.2 * 0.001/0.1135 = 0.6018
        NetUtils.writeAmDeviceType(ctx, SAConstant.AM_SEAWATER_VERSION);
        read(view, "1:1000,1000,1000,300,1000,1000", null);
        assertEquals("0.60 mg/L", text(view, 0));
    }

    @Test
    public void amDevice_highRangeOnBlue_andFloors() {
        SingleAmDeviceView view = new SingleAmDeviceView(ctx, 3);
        // R ratio 0.01 < 0.019: B ratio 0.1 on the high curve, between 0.1605 (10) and 0.0888 (15): 14.219
        read(view, "1:1000,1000,1000,10,1000,100", null);
        assertEquals("14.22 mg/L", text(view, 0));
        // B ratio 0.5 before the high curve's start: 1.26 on its first segment, raised to its first value 5
        read(view, "1:1000,1000,1000,10,1000,500", null);
        assertEquals("5.00 mg/L", text(view, 0));
        // R ratio 1.0 before 0.81: -0.15, raised to 0.05
        read(view, "1:1000,1000,1000,1000,1000,1000", null);
        assertEquals("0.05 mg/L", text(view, 0));
    }

    @Test
    public void amFormulaFromBackend_lowAndHighCurves() {
        assertTrue(CalSingleAmResUtils.parseFormula("0.9,0.8,0.7,0.6,0.5,0.4,0.3,0.2,0.15,0.1,0.08,0.05,0.03|0.3,0.25,0.2,0.15,0.1,0.05,0.03,0.01"));
        assertFalse(CalSingleAmResUtils.parseFormula("0.9,0.8|0.3"));
        SingleAmDeviceView view = new SingleAmDeviceView(ctx, 3);
        read(view, "1:1000,1000,1000,300,1000,1000", null);
        assertEquals("1.50 mg/L", text(view, 0)); // 0.3 is the 7th point: 1.5
        read(view, "1:1000,1000,1000,20,1000,100", null);
        assertEquals("15.00 mg/L", text(view, 0)); // R 0.02 < 0.03; B 0.1 is the high curve's 5th point: 15
    }

    @Test
    public void amNitDevice_allRecords_withFactors() {
        SingleAmNitDeviceView view = new SingleAmNitDeviceView(ctx, 2);
        // NH3: R 0.3 gives 0.5458 (as on the ammonia device) * 1.2 = 0.6549
        // NO2: G 0.5 between 0.591 (0.4) and 0.4501 (0.6): 0.5292, / 3.29 = 0.16084 (as N), * 0.95 = 0.1528
        // turbidity: (1 - 1500/2000) * 100 = 25
        UploadLogFormat log = read(view, AM_NIT + ";3:7.25", "120:95");
        assertEquals("0.65 mg/L", text(view, 0));
        assertEquals("0.153 mg/L", text(view, 1));
        assertEquals("7.25", text(view, 2));
        assertEquals("25.0 NTU", text(view, 3));
        assertEquals(1, log.getDeviceIndex());
        assertEquals(4, log.getValueList().size());
        assertEquals(0.153, value(log, 7).getValue(), 0);
        assertEquals("3:7.25", value(log, 3).getOriginValues());
    }

    @Test
    public void amNitDevice_seaVersion_industryStandard_highNitrite_badPh() {
        NetUtils.writeAmDeviceType(ctx, SAConstant.AM_SEAWATER_VERSION);
        ctx.getSharedPreferences("Fishery TAG", 0).edit().putInt(SAConstant.AM_NIT_STANDARD_STR, SAConstant.AM_NIT_STANDARD_INDUSTRY).commit();
        SingleAmNitDeviceView view = new SingleAmNitDeviceView(ctx, 2);
        // NH3 sea curve: R 0.3 between 0.33 (0) and 0.26 (0.2): 0.0857 as N; shown as NH4+ * 18/14: 0.1106
        // NO2: G 0.05 < 0.077, B 0.12 on the high curve between 0.1289 (2.5) and 0.1059 (3): 2.6935 as N;
        // shown as NO2- * 46/14: 8.862
        UploadLogFormat log = read(view, "1:1000,1000,1500,300,800,1200;2:1000,1000,1000,900,50,120;3:14", null);
        assertEquals("0.11 mg/L", text(view, 0));
        assertEquals("8.86 mg/L", text(view, 1));
        assertEquals(0.09, value(log, 6).getValue(), 0);
        assertEquals(2.69, value(log, 7).getValue(), 0);
        // pH 14 is out of range: dashes, no pH value, the running log is sent
        assertEquals("————", text(view, 2));
        assertNull(value(log, 3));
        assertTrue(ExamWebMsgHandler.m_webmsgs.get(0).getUrlString().endsWith(SAConstant.runningLogAction));
    }

    @Test
    public void amNitFormulaFromBackend_18PointNitriteCurve() {
        String am = "0.9,0.8,0.7,0.6,0.5,0.4,0.3,0.2,0.15,0.1,0.08,0.05,0.03";
        assertFalse(CalSingleResUtils.parseAmNitFormula(am));
        String amNit = am + ";0.95,0.9,0.85,0.8,0.75,0.7,0.65,0.6,0.55,0.5,0.45,0.4,0.35,0.3,0.25,0.2,0.15,0.1";
        assertTrue(CalSingleResUtils.parseAmNitFormula(amNit));
        SingleAmNitDeviceView view = new SingleAmNitDeviceView(ctx, 2);
        read(view, AM_NIT, null);
        assertEquals("1.50 mg/L", text(view, 0)); // R 0.3 is the 7th point: 1.5
        assertEquals("0.912 mg/L", text(view, 1)); // G 0.5 is the 10th of 18 points: 3.0, / 3.29
        // the backend's reply: the ammonia-nitrite formula clears the nitrite one, a nitrite formula after it is kept
        String nit = "0.95,0.9,0.8,0.7,0.6,0.5,0.4,0.3,0.2,0.15,0.1,0.05,0.02|0.1,0.09,0.08,0.07,0.06,0.05,0.04,0.03";
        QueryFormulaResMsg reply = new QueryFormulaResMsg();
        reply.setResCode(1);
        reply.setFormulaList(List.of(formula(1, amNit), formula(7, nit)));
        ExamWebMsgHandler.getInstance().OnDevicFormulaQuery(ctx, reply);
        assertEquals(nit, NetUtils.readFormula(ctx, BlueTooth.getBleName(), 7));
    }

    private static FormulaFormat formula(int deviceType, String formula) {
        FormulaFormat f = new FormulaFormat();
        f.setDeviceType(deviceType);
        f.setFormula(formula);
        return f;
    }

    @Test
    public void alkaliNitDevice_alkalinityNitriteTurbidity_andAlkalinityOutOfRange() {
        SingleAlkaliNitDeviceView view = new SingleAlkaliNitDeviceView(ctx, 0);
        // alkalinity: 12 + 3/2 = 13.5 between 10 (100) and 20 (200): 135; NO2: 0.16084 * 1.2 = 0.1930
        UploadLogFormat log = read(view, "1:12,3,0,0,1000,1000,1000,900,900,900;2:1000,1000,1500,900,500,900", "120");
        assertEquals("135.0 mg/L", text(view, 0));
        assertEquals("0.193 mg/L", text(view, 1));
        assertEquals("25.0 NTU", text(view, 3));
        assertEquals(7, log.getDeviceIndex());
        assertEquals(135, value(log, 11).getValue(), 0);
        assertEquals(0.193, value(log, 7).getValue(), 0);
        assertEquals("2:1000,1000,1500,900,500,900;", value(log, 7).getOriginValues());
        // a zero reading: the alkalinity is dropped with a toast and an error log, nitrite stays
        log = read(view, "1:0,0,0,0,1000,1000,1000,900,900,900;2:1000,1000,1000,900,500,900", null);
        assertNull(value(log, 11));
        assertEquals(0.161, value(log, 7).getValue(), 0);
        assertEquals("总碱度测试超出量程（设备量程：10~500），请稀释后重新测试！", ShadowToast.getTextOfLatestToast());
        assertTrue(lastErrorLog().contains("总碱度超量程 : 1:0,0"));
    }

    @Test
    public void alkaliPhDevice_pastLastPoint_andFactorAtTwoNotUsed() {
        SingleAlkaliPhDeviceView view = new SingleAlkaliPhDeviceView(ctx, 6);
        // alkalinity 55 past 50: last segment 40 (400) - 50 (500) extended: 550
        // pH 7.72; rt 200 is outside the open range (0.5, 2): factor 1
        UploadLogFormat log = read(view, "1:55,0,0,0,1000,1000,1000,900,900,900;2:1000,1000,1000,800,600,1000", "200");
        assertEquals("550.0 mg/L", text(view, 0));
        assertEquals("7.7", text(view, 1));
        assertEquals(7.7, value(log, 3).getValue(), 0);
        assertEquals("2:1000,1000,1000,800,600,1000;", value(log, 3).getOriginValues());
    }

    @Test
    public void calMagDevice_threeVersions() {
        String res = "1:15,0,0,0,1000,1000,1000,900,900,900;2:20,1,0,0,1000,1000,1000,900,900,900";
        SingleCalMagDeviceView view = new SingleCalMagDeviceView(ctx, 1);
        // fresh water (default): Ca 15 between 10 (100) and 20 (200): 150; Mg (20.5 * 0.07481 - 15 * 0.04536/2)
        // * 267.355 = 319.06, to a multiple of 5: 320; hardness 150 * 100/40.078 + 320 * 100/24.305 = 1690.87
        UploadLogFormat log = read(view, res, null);
        assertEquals("150 mg/L", text(view, 0));
        assertEquals("320 mg/L", text(view, 1));
        assertEquals("1690.87 mg/L", text(view, 2));
        assertEquals(3, log.getDeviceIndex());
        assertEquals("1.0-1:15,0,0,0,1000,1000,1000,900,900,900", value(log, 8).getOriginValues());
        assertEquals(1690.8717, value(log, 10).getValue(), 1e-4);
        // sea water: both * 3: 450, 960; hardness 5072.62
        NetUtils.writeCalMagDeviceType(ctx, SAConstant.CAL_MAG_SEAWATER_VERSION);
        read(view, res, null);
        assertEquals("960 mg/L", text(view, 1));
        assertEquals("5072.62 mg/L", text(view, 2));
        // low water: Ca 150 * 0.5 = 75; Mg (20.5 - 15) * 0.60644 = 3.335, * 10 to a multiple of 5: 35, * 0.5 = 17
        NetUtils.writeCalMagDeviceType(ctx, SAConstant.CAL_MAG_LOW_WATER_VERSION);
        read(view, res, null);
        assertEquals("75 mg/L", text(view, 0));
        assertEquals("17 mg/L", text(view, 1));
        assertEquals("257.08 mg/L", text(view, 2));
    }

    @Test
    public void calMagDevice_missingMagnesiumReading_isOutOfRange() {
        SingleCalMagDeviceView view = new SingleCalMagDeviceView(ctx, 1);
        String res = "1:15,0,0,0,1000,1000,1000,900,900,900";
        assertNull(read(view, res, null));
        assertEquals("<超出量程>", text(view, 1));
        assertEquals("钙镁测试超出量程（设备量程：钙10~600，镁10~1000），请稀释后重新测试！", ShadowToast.getTextOfLatestToast());
        assertTrue(lastErrorLog().contains("钙镁超量程 : " + res));
    }
}
