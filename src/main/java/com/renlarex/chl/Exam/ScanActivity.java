/*
 * Scans a QR code with the back camera and returns the pool id it holds to the calling activity.
 * The preview is drawn on a SurfaceView, and each preview frame is queued on a single-thread
 * executor. There ZXing decodes it and parseQRCodeData reads a poolId or poolid field from the
 * JSON text. The isScanning flag is shared by the preview callback, the decode thread and the
 * rescan button. It gates decoding, going false on the first valid code and back to true only
 * through rescan. The pool is then looked up on the UI thread: a known pool finishes with
 * RESULT_OK and a POOL_ID extra, and an unknown one shows a panel offering rescan.
 */
package com.renlarex.chl.Exam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlarex.chl.R;
import com.renlarex.chl.beans.PoolItem;
import com.renlarex.chl.utils.CommonData;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "ScanActivity";

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private ExecutorService scanExecutor;
    /**
     * True while frames should be decoded; cleared once a valid code is parsed so that later
     * frames do not produce results.
     */
    private boolean isScanning = true;
    private String currentPoolName = "";
    /**
     * -1 until a code is parsed; this is the value returned as POOL_ID.
     */
    private int currentPoolId = -1;

    private Button btnBack;
    private Button btnConfirm;
    private Button btnRescan;
    private TextView tvPoolInfo;
    private LinearLayout bottomPanel;
    private View scannerFrame;
    /**
     * The preview size chosen in startCamera, as the camera reports it before the 90 degree
     * display rotation.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * The screen size is read once in onCreate; both preview sizing methods measure against it.
     */
    private int displayHeight;
    private int displayWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // The result stays cancelled unless returnResult replaces it.
        this.setResult(RESULT_CANCELED);

        // 获取实际显示尺寸
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;
        Log.d(TAG, "屏幕尺寸: " + displayWidth + "x" + displayHeight);

        initViews();
        // A single worker thread, so frames are decoded one at a time in arrival order.
        scanExecutor = Executors.newSingleThreadExecutor();
    }

    private void initViews() {
        surfaceView = findViewById(R.id.surfaceView);
        btnBack = findViewById(R.id.btn_back);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnRescan = findViewById(R.id.btn_rescan);
        tvPoolInfo = findViewById(R.id.tv_pool_info);
        bottomPanel = findViewById(R.id.bottom_panel);
        scannerFrame = findViewById(R.id.scanner_frame);

        // 初始状态隐藏底部面板
        bottomPanel.setVisibility(View.GONE);

        surfaceHolder = surfaceView.getHolder();
        // The camera is started and stopped by the surface callbacks below, because the preview
        // needs a surface to draw on.
        surfaceHolder.addCallback(this);

        setupClickListeners();
    }

    private void setupClickListeners() {
        // 返回按钮
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanActivity.this.setResult(RESULT_CANCELED);
                finish();
            }
        });

        // 确认按钮
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });

        // 重新扫描按钮
        btnRescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeScanning();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "Surface尺寸变化: " + width + "x" + height);
        // Restarts only when a camera is already open, so the new size is picked up; a camera that
        // failed to start is not retried here.
        if (camera != null) {
            stopCamera();
            startCamera();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();
    }

    /**
     * Picks the supported size nearest the target, first among sizes whose ratio is within 0.1 of
     * the screen's, then among all sizes. Example, portrait, target 1080x2340, camera size
     * 1920x1080: diff = |1920-2340| + |1080-1080| = 420. Ties keep the earlier size because the
     * comparison is strict.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int targetWidth, int targetHeight) {
        // startCamera already rejects null and empty lists before calling, so this guard only
        // matters for other callers.
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        boolean isPortrait = displayHeight > displayWidth;
        double targetRatio = isPortrait ?
                (double) displayHeight / displayWidth :
                (double) displayWidth / displayHeight;

        // 优先选择宽高比与屏幕接近（容差0.1）的尺寸
        for (Camera.Size size : sizes) {
            double ratio = isPortrait ?
                    (double) size.height / size.width :
                    (double) size.width / size.height;

            if (Math.abs(ratio - targetRatio) > 0.1) continue;

            // 相机尺寸为横向，竖屏时与目标宽高交换比较
            double diff = isPortrait ?
                    Math.abs(size.width - targetHeight) + Math.abs(size.height - targetWidth) :
                    Math.abs(size.height - targetHeight) + Math.abs(size.width - targetWidth);
            if (diff < minDiff) {
                optimalSize = size;
                minDiff = diff;
            }
        }

        // 如果找不到匹配的，选择最接近的尺寸
        if (optimalSize == null) {
            // Reached only when no size passed the ratio filter; the same distance is then applied
            // to every size regardless of ratio.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                double diff = isPortrait ?
                        Math.abs(size.width - targetHeight) + Math.abs(size.height - targetWidth) :
                        Math.abs(size.height - targetHeight) + Math.abs(size.width - targetWidth);
                if (diff < minDiff) {
                    optimalSize = size;
                    minDiff = diff;
                }
            }
        }

        return optimalSize;
    }

    /**
     * Sizes the SurfaceView to the rotated preview ratio (height over width) and centres it.
     * Example, a 1920x1080 preview on a 1080x2340 screen: 0.5625 > about 0.4615, so width is 1080,
     * height is 1080/0.5625 = 1920, top margin is (2340-1920)/2 = 210 and left margin is 0. The
     * margins are set only when the parent supplies MarginLayoutParams.
     */
    private void adjustSurfaceViewSize(Camera.Size previewSize) {
        if (previewSize == null) return;

        // 获取SurfaceView的布局参数
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();

        // 计算适合屏幕的显示尺寸，保持宽高比
        float previewRatio = (float) previewSize.height / previewSize.width;
        float screenRatio = (float) displayWidth / displayHeight;

        Log.d(TAG, "预览比例: " + previewRatio + ", 屏幕比例: " + screenRatio);

        if (previewRatio > screenRatio) {
            // 预览较宽，以宽度为准
            lp.width = displayWidth;
            lp.height = (int) (displayWidth / previewRatio);
        } else {
            // 预览较高，以高度为准
            lp.height = displayHeight;
            lp.width = (int) (displayHeight * previewRatio);
        }

        // 确保视图居中
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = (displayHeight - lp.height) / 2;
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = (displayWidth - lp.width) / 2;
        }

        surfaceView.setLayoutParams(lp);
        Log.d(TAG, "调整后SurfaceView尺寸: " + lp.width + "x" + lp.height);
    }

    private void startCamera() {
        try {
            // Camera.open throws a RuntimeException when the camera is busy or unavailable; the
            // catch below reports it with a toast.
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            Camera.Parameters parameters = camera.getParameters();

            // 获取支持的预览尺寸列表
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            // Returns before any preview is configured or started.
            if (sizes == null || sizes.isEmpty()) {
                Toast.makeText(this, "设备不支持相机预览", Toast.LENGTH_SHORT).show();
                return;
            }

            // 打印所有支持的尺寸
            for (Camera.Size size : sizes) {
                Log.d(TAG, "支持尺寸: " + size.width + "x" + size.height);
            }

            // 使用显示尺寸来选择最佳预览大小
            Camera.Size optimalSize = getOptimalPreviewSize(sizes, displayWidth, displayHeight);

            // If no size is chosen, the camera keeps its default preview size and the view is not
            // resized.
            if (optimalSize != null) {
                parameters.setPreviewSize(optimalSize.width, optimalSize.height);
                previewWidth = optimalSize.width;
                previewHeight = optimalSize.height;
                Log.d(TAG, "选择的预览尺寸: " + previewWidth + "x" + previewHeight);

                // 调整SurfaceView尺寸匹配预览画面
                adjustSurfaceViewSize(optimalSize);
            }

            // NV21 begins with a full-resolution luminance plane, which is what
            // PlanarYUVLuminanceSource reads in the decode task.
            parameters.setPreviewFormat(android.graphics.ImageFormat.NV21);
            camera.setParameters(parameters);
            // Rotates only the on-screen preview; the frame bytes passed to onPreviewFrame keep
            // the camera's orientation, so the decoder uses the unrotated size.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            // Frames now reach onPreviewFrame until stopCamera clears this callback.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "相机启动失败", e);
            Toast.makeText(this, "相机启动失败", Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            Log.e(TAG, "无法访问相机", e);
            Toast.makeText(this, "无法访问相机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing once camera is null, so pause, surface loss and destroy can each call it. The
     * callback is cleared first so that no new frames are queued during release.
     */
    private void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The camera parameter shadows the field. Frames are dropped while scanning is paused.
        if (!isScanning || data == null || camera == null) return;

        // Each frame becomes its own task holding the byte array; frames that arrive faster than
        // they are decoded wait in the executor's queue.
        scanExecutor.execute(new QRCodeScanTask(data, camera));
    }

    /**
     * Decodes one preview frame on the executor thread. On a valid pool code it stops scanning and
     * schedules the panel.
     */
    private class QRCodeScanTask implements Runnable {
        private byte[] previewData;
        private Camera camera;

        public QRCodeScanTask(byte[] data, Camera camera) {
            this.previewData = data;
            this.camera = camera;
        }

        @Override
        public void run() {
            try {
                // The frame dimensions come from the camera's current parameters, not from
                // previewWidth and previewHeight.
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size previewSize = parameters.getPreviewSize();
                int width = previewSize.width;
                int height = previewSize.height;

                Log.d(TAG, "处理图像尺寸: " + width + "x" + height);

                // 创建PlanarYUVLuminanceSource
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                        previewData, width, height,
                        0, 0, width, height,
                        false
                );

                // 创建二进制位图
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

                // 解析二维码
                MultiFormatReader reader = new MultiFormatReader();
                // The crop covers the whole frame with no mirroring. decode throws
                // NotFoundException when the frame holds no code, and that case is silently
                // ignored below.
                Result result = reader.decode(bitmap);

                // isScanning is checked again because frames queued before a successful scan can
                // still decode after it.
                if (result != null && isScanning) {
                    String resultText = result.getText();
                    Log.d(TAG, "扫描到二维码: " + resultText);

                    // 解析JSON数据
                    if (parseQRCodeData(resultText)) {
                        // Cleared before the panel is posted, so the remaining queued frames are
                        // ignored.
                        isScanning = false; // 找到有效二维码后停止扫描

                        // 显示确认面板
                        showConfirmationPanel();
                    }
                }
            } catch (NotFoundException e) {
                // 未找到二维码，正常情况
            } catch (Exception e) {
                // Other errors are logged and the frame is dropped; scanning continues with the
                // next frame.
                Log.e(TAG, "二维码识别错误", e);
            }
        }
    }

    /**
     * Accepts JSON with a numeric poolId or, failing that, poolid; for example {"poolId":12} sets
     * currentPoolId to 12 and returns true. Non-JSON text, a missing key or a non-numeric value
     * (getInt throws JSONException) returns false and leaves currentPoolId unchanged.
     */
    private boolean parseQRCodeData(String jsonData) {
        Log.d(TAG, "JSON: " + jsonData);
        try {
            JSONObject jsonObject = new JSONObject(jsonData);

            // 检查是否包含鱼池ID(poolId)
            if (jsonObject.has("poolId")) {
                currentPoolId = jsonObject.getInt("poolId");
                return true;
            }

            // 检查是否包含鱼池ID(poolid)
            if (jsonObject.has("poolid")) {
                currentPoolId = jsonObject.getInt("poolid");
                return true;
            }

        } catch (JSONException e) {
            Log.e(TAG, "JSON解析错误: " + e.getMessage());
        }

        return false;
    }

    /**
     * Posted to the UI thread because it touches views. The pool is looked up in local data by
     * currentPoolId.
     */
    private void showConfirmationPanel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PoolItem poolItem = CommonData.getPoolItemByPoolId(ScanActivity.this, currentPoolId);
                if (poolItem != null) {
                    String info = String.format("识别到鱼池信息：\n鱼池名称：%s", poolItem.getPoolName());
                    tvPoolInfo.setText(info);
                    // A known pool finishes at once through returnResult, so the panel is only set
                    // up on the way out.
                    bottomPanel.setVisibility(View.VISIBLE);

                    // 识别成功后直接返回结果
                    returnResult();
                } else {
                    // 本地没有该鱼池：提示并可重新扫描
                    tvPoolInfo.setText("未找到该鱼池，请重新扫描");
                    // Confirm is hidden so that only rescan or back remain; isScanning stays false
                    // until rescan.
                    btnConfirm.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void resumeScanning() {
        // The flag is set at once so the next frames decode; hiding the panel is posted to the UI
        // thread.
        isScanning = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomPanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns the last parsed id under POOL_ID with RESULT_OK, or -1 if nothing was parsed.
     */
    private void returnResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("POOL_ID", currentPoolId);
        ScanActivity.this.setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released whenever the activity pauses and reopened in onResume.
        stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the surface is not yet valid, surfaceCreated starts the camera instead.
        if (surfaceHolder.getSurface().isValid()) {
            startCamera();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCamera();
        if (scanExecutor != null) {
            // shutdown lets queued frame tasks finish but accepts no new ones.
            scanExecutor.shutdown();
        }
    }
}
