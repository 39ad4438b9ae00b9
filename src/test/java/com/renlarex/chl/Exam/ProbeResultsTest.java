package com.renlarex.chl.Exam;

import static com.renlarex.chl.Exam.ColourDeviceResultsTest.*;
import static org.junit.Assert.*;

import com.renlarex.chl.AppTestBase;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.DeviceItem;
import com.renlarex.chl.beans.UploadLogFormat;
import com.renlarex.chl.utils.CommonData;
import com.renlarex.chl.utils.DataUtil;
import com.renlarex.chl.utils.DevCmd;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

/**
 * The 485 probes: the Modbus frames the app sends, and the replies (as hex text, the way the link hands
 * them to the views) turned into a result. Frames and CRCs were worked out with a separate CRC-16/Modbus
 * calculation; the probe floats are IEEE-754, high byte first.
 */
public class ProbeResultsTest extends AppTestBase {

    @Before
    public void reset() {
        reset_();
    }

    static DeviceItem fresh(int index) {
        DeviceItem d = CommonData.getDeviceByIndex(index);
        d.examTimes = 0;
        d.resValues = new double[2][5];
        return d;
    }

    static String hex(DevCmd cmd) {
        byte[] buf = new byte[20], text = new byte[40];
        int len = cmd.genCmd(buf);
        DataUtil.hex2Str(buf, len, text);
        return new String(text, 0, len * 2);
    }

    @Test
    public void modbusFrames_withCrc() {
        SingleOxygenDeviceView.setStage(0);
        assertEquals("040300000004445C", hex(SingleOxygenDeviceView.getCmdByStage())); // read 4 registers at 0
        SingleOxygenDeviceView.setAirPressure(101.25);
        SingleOxygenDeviceView.setStage(4);
        // write 1 register at 0x11: 2 bytes, 10125 = 0x278D low byte first
        assertEquals("041000110001028D27BF0B", hex(SingleOxygenDeviceView.getCmdByStage()));
        SingleOxygenDeviceView.setStage(0);
        assertEquals("050300000001858E", hex(SingleOrpDeviceView.getCmdByStage()));
    }

    @Test
    public void oxygen_waitsForFiveCloseReadings_thenAverages() {
        fresh(7);
        SingleOxygenDeviceView view = new SingleOxygenDeviceView(ctx, 7);
        SingleOxygenDeviceView.setStage(2);
        // DO/temperature 8.2/25.6, 8.1/25.5 x3, 8.0/25.4: spread 0.2/8.1 > 2%, the window moves on;
        // with a last 8.1/25.5 the window 8.1,8.1,8.1,8.0,8.1 spreads 0.1/8.08 and is taken
        String[] frames = {"0403084103333341CCCCCD33B6", "0403084101999A41CC0000C0F1", "0403084101999A41CC0000C0F1",
                "0403084101999A41CC0000C0F1", "0403084100000041CB333370C0", "0403084101999A41CC0000C0F1"};
        for (int i = 0; i < frames.length; i++)
            assertEquals(i < 5 ? 1 : 2, view.get485CmdRes(frames[i], 3));
        assertEquals("8.08 mg/L", ((TextView) view.findViewById(R.id.txtSingleOxygenRes)).getText().toString());
        assertEquals("25.48 ℃", ((TextView) view.findViewById(R.id.txtSingleWaterTempRes)).getText().toString());
        UploadLogFormat log = view.getOxygenResult(3);
        assertEquals("8.1,8.1,8.1,8.0,8.1", log.getValueList().get(0).getOriginValues());
        assertEquals(8.08, log.getValueList().get(0).getValue(), 1e-9);
        assertEquals(0, log.getDeviceIndex());
    }

    @Test
    public void orp_signedReadingsAveraged() {
        fresh(8);
        SingleOrpDeviceView view = new SingleOrpDeviceView(ctx, 8);
        SingleOrpDeviceView.setStage(2);
        // -200, -210, -190, -205, -195 mV (signed 16 bit): spread 20/200 <= 1, mean -200
        String[] frames = {"050302FF3809A6", "050302FF2E8868", "050302FF428845", "050302FF334861", "050302FF3DC9A5"};
        for (int i = 0; i < frames.length; i++)
            assertEquals(i < 4 ? 1 : 2, view.get485CmdRes(frames[i], 3));
        assertEquals("-200.00 mV", ((TextView) view.findViewById(R.id.txtSingleOrpRes)).getText().toString());
    }
}
