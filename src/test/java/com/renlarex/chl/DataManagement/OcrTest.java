/*
 * Drives the data tab's photo-recognition path under Robolectric: a generated QR image is handed
 * back as the picked photo, the recognised report is walked pool by pool on the result screen, and
 * the kept and uploaded values are then checked. The first test corrects a misread type and value,
 * deletes a row, saves two pools and reads the kept rows back through savedRows and the pools'
 * expanded lists. The second test feeds a picture with no code and expects the screen to cancel.
 * DataTabTestBase helpers such as openDataTab, addData, kept, uploadAll and openPool handle login,
 * navigation and storage.
 */
package com.renlarex.chl.DataManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renlarex.chl.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class OcrTest extends DataTabTestBase {

    @Test
    public void photoOfReportEndsAsSavedValuesOfItsPools() throws Exception {
        openDataTab(USER, PWD);
        OcrActivity ocr = addData("拍照识别", OcrActivity.class);
        // OcrActivity starts a picker for a result as soon as it opens, and the test checks that
        // it asks for content with ACTION_GET_CONTENT.
        IntentForResult pick = shadowOf(ocr).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The report is a prefix followed by a JSON array of pools, each with its checks. The
        // comma in "7,8", the unknown name "亚硝酸" and the empty 钙 are the cases the steps below
        // exercise.
        String report = "识别结果：[{\"鱼池\":\"1号池\",\"检测结果\":{\"pH\":\"7,8\",\"氨氮\":\"0.2\",\"亚硝酸\":\"0.05\",\"溶解氧\":\"6.5\"}},"
                + "{\"鱼池\":\"清水池\",\"检测结果\":{\"pH\":\"8.1\",\"钙\":\"\"}}]";
        // The PNG's file Uri comes back as the picked photo. Recognition finishes later, so the
        // next line waits until the result screen has been started for a result.
        shadowOf(ocr).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrPng(ocr, report))));
        waitFor(() -> shadowOf(ocr).peekNextStartedActivityForResult() != null);
        OcrResultActivity result = startedForResult(ocr, OcrResultActivity.class);
        // The raw recognised text reaches OcrResultActivity unchanged under the extra OCR_RESULT.
        assertEquals(report, result.getIntent().getStringExtra("OCR_RESULT"));
        RecyclerView rows = result.findViewById(R.id.recyclerViewResults);
        assertEquals("1号池", text(result.getWindow().getDecorView(), R.id.txtPool));
        // There is one row per check of 1号池: pH, 氨氮, 亚硝酸 and 溶解氧.
        assertEquals(4, rows.getChildCount());
        Spinner misread = rows.getChildAt(2).findViewById(R.id.spinnerDetectType);   // "亚硝酸" is no type name
        for (int i = 0; i < misread.getCount(); i++)
            if ("亚硝酸盐".equals(misread.getItemAtPosition(i))) misread.setSelection(i);
        idle();
        rows.getChildAt(3).findViewById(R.id.txtDelete).performClick();            // 溶解氧
        idle();
        // This save is refused because "7,8" is not a number, and nothing is kept, as the
        // assertion below confirms.
        result.findViewById(R.id.btnSave).performClick();                          // pH misread as "7,8"
        assertEquals("请输入正确的测试结果！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, kept("valueStr").size());
        EditText ph = rows.getChildAt(0).findViewById(R.id.editTextDetectValue);
        ph.requestFocus();
        // The field still has focus when 保存 is clicked, so the save has to accept a value that was
        // never confirmed by leaving the field.
        ph.setText("7.9");                                                          // still in the field on 保存
        result.findViewById(R.id.btnSave).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Once a pool is saved, 保存 stays disabled so the same page cannot be kept twice.
        assertFalse(result.findViewById(R.id.btnSave).isEnabled());
        result.findViewById(R.id.btnNext).performClick();
        idle();
        assertEquals("清水池", text(result.getWindow().getDecorView(), R.id.txtPool));
        // The same RecyclerView is rebound for the next pool, which has only pH because the empty
        // 钙 is dropped.
        assertEquals(1, rows.getChildCount());                                      // empty 钙 left out
        result.findViewById(R.id.btnSave).performClick();
        result.findViewById(R.id.btnBack).performClick();
        // The result screen returns to OcrActivity, which then finishes and returns to the main
        // screen.
        returnResult(ocr, result);
        assertTrue(ocr.isFinishing());
        returnResult(main, ocr);

        assertEquals(Arrays.asList("4", "4"), kept("deviceType"));
        // 1号池 kept pool 1 with types 3, 6 and 7, the last being the corrected 亚硝酸盐, and the
        // deleted 溶解氧 is absent. 清水池 kept pool 3 with type 3.
        assertEquals(Arrays.asList("1:3:7.9 1:6:0.2 1:7:0.05", "3:3:8.1"), savedRows());
        uploadAll();
        List<String> shown = new ArrayList<>(shown(openPool("清水池"), R.id.txtExamType));
        shown.addAll(shown(openPool("1号池"), R.id.txtExamType));
        // The two pools are read into one list and checked with containsAll, so their order and
        // any other values do not matter. pH shows two decimals and no unit, while 亚硝酸盐 shows
        // three decimals.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("pH 7.90 ", "氨氮 0.20 mg/L", "亚硝酸盐 0.050 mg/L", "pH 8.10 ")));
    }

    @Test
    public void photoWithoutReportIsRefused() throws Exception {
        login(USER, PWD);
        // The screen is built on its own after login, without going through the data tab.
        Activity ocr = Robolectric.buildActivity(OcrActivity.class).setup().get();
        IntentForResult pick = shadowOf(ocr).getNextStartedActivityForResult();
        shadowOf(ocr).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrPng(ocr, null))));
        waitFor(ocr::isFinishing);
        assertEquals("识别失败！请重新拍摄检测报告", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ocr).getResultCode());
    }

    /** A PNG holding the text as a QR code (a blank one for null), as a photo of the report stands in here. */
    private static File qrPng(Activity app, String text) throws Exception {
        // A null text gives no matrix, so the loop below paints an all-white image that contains
        // no code. The UTF-8 hint keeps the Chinese text intact in the code.
        BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++) img.setRGB(x, y, code != null && code.get(x, y) ? 0 : 0xFFFFFF);
        // The file name is fixed, so each call overwrites the previous image.
        File png = new File(app.getCacheDir(), "report.png");
        ImageIO.write(img, "png", png);
        return png;
    }

    /** The OCR pages saved in Exam_Data, each as "poolId:indexType:value ...". */
    private static List<String> savedRows() {
        List<String> rows = new ArrayList<>();
        for (String kept : kept("valueStr")) {
            StringBuilder row = new StringBuilder();
            // Each kept valueStr is a JSON array of value objects. Entries are joined with single
            // spaces, and getDouble prints values such as 7.9 or 0.05.
            for (Object o : JSON.parseArray(kept)) {
                JSONObject v = (JSONObject) o;
                row.append(row.length() > 0 ? " " : "").append(v.getIntValue("poolId")).append(':')
                        .append(v.getIntValue("indexType")).append(':').append(v.getDouble("value"));
            }
            rows.add(row.toString());
        }
        return rows;
    }
}
