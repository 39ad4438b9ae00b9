/*
 * Device view for the semi-automatic device: it inflates its layout, binds four result TextViews
 * at the EXAM_ indexes, and turns a device-state reply into an upload log. getResult reads the
 * pool id and timestamp from the reply's ca field. It then passes the raw result, the rt string,
 * txtRes and the Am and Nit dilution types read through NetUtils to
 * SingleSemiAutoProcRes.getResult.
 */
package com.renlarex.chl.Exam;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarex.chl.BlueTooth.BlueTooth;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.UploadLogFormat;
import com.renlarex.chl.blemsg.GetDevStateResMsg;
import com.renlarex.chl.utils.NetUtils;

public class SemiAutoDeviceView extends BaseSingleDeviceView {
    /**
     * Slot indexes into txtRes. EXAM_TYPE_COUNT sizes the array, so a new slot needs both a
     * constant and a larger count.
     */
    final static int EXAM_AM = 0;
    final static int EXAM_NIT = 1;
    final static int EXAM_PH = 2;
    final static int EXAM_TURBIDITY = 3;
    final static int EXAM_TYPE_COUNT = 4;

    public SemiAutoDeviceView(Context context, int deviceIndex) {
        super(context, deviceIndex);
    }

    @Override
    void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lay_semi_auto_device, this, true);
    }

    @Override
    void initControls() {
        // The base setup runs first, then txtRes is replaced by a new four-slot array.
        // findViewById only finds these ids once the layout from initView is inflated.
        super.initControls();

        txtRes = new TextView[EXAM_TYPE_COUNT];
        txtRes[EXAM_AM] = findViewById(R.id.txtSingleAmRes);
        txtRes[EXAM_NIT] = findViewById(R.id.txtSingleNitRes);
        txtRes[EXAM_PH] = findViewById(R.id.txtSinglePhRes);
        txtRes[EXAM_TURBIDITY] = findViewById(R.id.txtSingleTurbidityRes);
    }

    @Override
    public UploadLogFormat getResult(GetDevStateResMsg resMsg) {
        // "ca" holds "<poolId>;<hex timestamp>"
        String[] resSplit = resMsg.getCa().split(";");
        // Fewer than two parts, for example a ca with no ';', shows a toast and returns null
        // instead of a log.
        if (resSplit.length < 2) {
            Toast.makeText(getContext(), "测试结果解析失败！", Toast.LENGTH_SHORT).show();
            return null;
        }

        int poolId;
        long ti;

        // The pool id is decimal and the timestamp is hex, so "3;1A" gives poolId 3 and ti 26. A
        // parse failure is only logged, with no toast, and returns null.
        try {
            poolId = Integer.parseInt(resSplit[0]);
            ti = Long.parseLong(resSplit[1], 16);
        } catch (Exception ex) {
            Log.e("Fishery TAG", Log.getStackTraceString(ex));
            return null;
        }

        // An empty result string produces no log and returns null.
        if (resMsg.getRes().length() > 0) {
            return SingleSemiAutoProcRes.getResult(getContext(), BlueTooth.getBleName(),
                    poolId, ti, resMsg.getRes(), resMsg.getRt(), txtRes, NetUtils.readAmDiluteType(getContext()), NetUtils.readNitDiluteType(getContext()));
        }

        return null;
    }
}
