/*
 * Checks choosing a pool by scanning its QR code: after login, with location declined and the
 * camera allowed, the scan screen opens the back camera and previews. A frame with an unknown pool
 * id shows a "not found" panel that the rescan button hides; a frame with the id of "2号池" ends the
 * scan with RESULT_OK, and once that result returns, the tab's pool label shows "2号池". The frames
 * are NV21 images drawn here from a QR code.
 */
package com.renlarex.chl.Exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renlarex.chl.AppTestBase;
import com.renlarex.chl.Framework.SAActivity;
import com.renlarex.chl.R;
import com.renlarex.chl.utils.CommonData;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class ScanActivityTest extends AppTestBase {
    @Test
    public void scannedPoolCodeChoosesThePool() throws Exception {
        SAActivity main = login(USER, PWD);
        waitFor(() -> SingleExamFragment.rootView != null);
        answerPermissionRequest(main, false); // the location for Bluetooth, asked for at the start
        SingleExamFragment.rootView.findViewById(R.id.imgscan).performClick();
        answerPermissionRequest(main, true); // the camera
        ScanActivity scan = startedForResult(main, ScanActivity.class);

        // The activity keeps its camera in a private field, read by reflection to drive its
        // preview.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        // Frames must match the preview size the activity chose, so the size is read back from the
        // camera.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame("{\"poolId\":987654}", size.width, size.height));   // not one of the user's pools
        View panel = scan.findViewById(R.id.bottom_panel);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("未找到该鱼池，请重新扫描", ((TextView) scan.findViewById(R.id.tv_pool_info)).getText().toString());
        scan.findViewById(R.id.btn_rescan).performClick();
        // idle() runs the work the rescan click posted, so the panel is hidden before the check.
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        // The real id comes from the user's own pool list, so this code matches a known pool.
        int poolId = CommonData.getPoolItemByPoolName(main, "2号池").getPoolId();
        shadowOf(camera).invokePreviewCallback(frame("{\"poolId\":" + poolId + "}", size.width, size.height));
        // A known pool finishes the scan by itself; returnResult then passes its result to the
        // main activity.
        waitFor(scan::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        returnResult(main, scan);
        assertEquals("2号池", ((TextView) SingleExamFragment.rootView.findViewById(R.id.txtPool)).getText().toString());
    }

    /** An NV21 preview frame (luminance plane, then neutral colour) showing the text's QR code in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code is a square three quarters of the frame height: for a 640x480 preview, 360 by
        // 360.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height * 3 / 4, height * 3 / 4);
        // NV21 holds a full luminance plane plus a chroma plane half its size: 640x480 gives
        // 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 is the neutral chroma value; the luminance bytes are all written over below, so only
        // the chroma plane keeps it.
        Arrays.fill(nv21, (byte) 128);
        // Offsets that centre the code: (640 - 360) / 2 = 140 across, (480 - 360) / 2 = 60 down.
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int cx = x - left, cy = y - top;
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                // Dark modules get luminance 0 and all other pixels 255, so the code stands out in
                // full contrast.
                nv21[y * width + x] = (byte) (dark ? 0 : 255);
            }
        return nv21;
    }
}
