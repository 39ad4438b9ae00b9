package com.renlarex.chl.Exam;

import static com.renlarex.chl.Exam.ColourDeviceResultsTest.*;
import static org.junit.Assert.*;

import com.renlarex.chl.AppTestBase;
import com.renlarex.chl.beans.UploadLogFormat;
import com.renlarex.chl.utils.NetUtils;
import com.renlarex.chl.utils.SAConstant;

import org.junit.Before;
import org.junit.Test;

/**
 * The semi-auto device: hole 1 is the blank, holes 2, 3, 4 the ammonia, nitrite and pH tests, each read
 * against the blank; the dilution chosen on the test tab is applied. Light calibration's PWM rule.
 */
public class SemiAutoResultsTest extends AppTestBase {

    @Before
    public void reset() {
        reset_();
    }

    @Test
    public void semiAuto_resultsWithDilution() {
        NetUtils.writeAmDiluteType(ctx, SAConstant.DILUTE_TYPE_20_MULTIPLE);
        NetUtils.writeNitDiluteType(ctx, SAConstant.DILUTE_TYPE_5_MULTIPLE);
        SemiAutoDeviceView view = new SemiAutoDeviceView(ctx, 5);
        // NH3: B ratio 300/1000 = 0.3 on the fresh-water curve: 0.5458, checked against 8 undiluted, * 20 = 10.915
        // NO2: G 0.5: 0.16084 * 5 = 0.8042; pH: G/B 0.6: 7.72 * 0.9 = 6.948; turbidity (1 - 1000/2000) * 100
        UploadLogFormat log = read(view, "1:1000,1000,1000;2:500,500,300;3:900,500,900;4:800,600,1000", "100:100:90");
        assertEquals("10.92 mg/L", text(view, 0));
        assertEquals("0.804 mg/L", text(view, 1));
        assertEquals("6.9 ", text(view, 2));
        assertEquals("50.0 NTU", text(view, 3));
        assertEquals(10, log.getDeviceIndex());
        assertEquals(10.92, value(log, 6).getValue(), 0);
        assertEquals(0.804, value(log, 7).getValue(), 0);
        assertEquals("1.0-1000,1000,1000,500,500,300;", value(log, 6).getOriginValues());
    }

    @Test
    public void semiAuto_outOfBoundAmmoniaAndNitrite_askToDilute_phBelowRangeIsLeftOut() {
        SemiAutoDeviceView view = new SemiAutoDeviceView(ctx, 5);
        // NH3: B 0.015 < 0.019, high curve past 0.01717: 30 + 10 * 0.01025/0.00808 = 42.7 > 8
        // NO2: G 0.05 < 0.077, B 0.1 between 0.1059 (3) and 0.089 (3.5): 3.17 > 3
        UploadLogFormat log = read(view, "1:1000,1000,1000;2:500,500,15;3:900,50,100;4:800,600,1000", null);
        assertEquals("<超量程，请稀释>", text(view, 0));
        assertEquals("<超量程，请稀释>", text(view, 1));
        assertEquals(1, log.getValueList().size());
        assertEquals(7.7, value(log, 3).getValue(), 0);
        // pH: R/G 1.3 > 1.2 with R > 1000: shown below range, its error log sent, not uploaded
        log = read(view, "1:1000,1000,1000;2:500,500,300;3:900,500,900;4:1300,1000,900", null);
        assertEquals("<低于量程>", text(view, 2));
        assertTrue(lastErrorLog().contains("ph超量程 : 1:1000"));
        assertNull(value(log, 3));
    }

    @Test
    public void lightCalibration_scalesPwmToTargetLight() {
        String dev = "SEMI-1";
        assertFalse(SemiAutoDeviceLightCalib.parsePWMParameters(dev, "0:x;1:750"));
        assertTrue(SemiAutoDeviceLightCalib.parsePWMParameters(dev, "0:2500;1:750;2:3000;3:4000;4:100;5:101;6:102"));
        // 2000 is on target: PWM kept; 750 * 2000/1000 = 1500; 3000 * 2000/4000 = 1500; light 0: 4000 kept, capped at 2000
        assertTrue(SemiAutoDeviceLightCalib.calculateNewPWMParameters(dev, new int[]{2000, 1000, 4000, 0}, 2000));
        assertEquals("0:2500;1:1500;2:1500;3:2000;4:100;5:101;6:102;", SemiAutoDeviceLightCalib.generateUpdateParamString(dev));
        // all within 20 of the target: nothing more to do, calibration ends with the last PWM
        assertFalse(SemiAutoDeviceLightCalib.calculateNewPWMParameters(dev, new int[]{2019, 1981, 2000, 2010}, 2000));
        assertEquals("{\"0\":2500,\"1\":1500,\"2\":1500,\"3\":2000,\"4\":100,\"5\":101,\"6\":102}",
                SemiAutoDeviceLightCalib.generateUploadParamString(dev));
    }
}
