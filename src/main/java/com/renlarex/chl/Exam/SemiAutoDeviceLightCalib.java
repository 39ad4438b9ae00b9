/*
 * Calibrates four light channels per device by scaling their PWM values toward a target light
 * level, keeping state per device code in a static HashMap shared by all callers.
 * parsePWMParameters must run first for a device: it resets the device's entry and stores channels
 * 0-3 plus three pass-through values for indices 4-6. calculateNewPWMParameters then takes four
 * measured light values and derives new PWMs, and the two generate methods serialise the current
 * values. Without an entry, calculate returns false and the generators return an empty string.
 */
package com.renlarex.chl.Exam;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SemiAutoDeviceLightCalib {
    // 存储不同devicecode的数据（含其他参数）
    private static final Map<String, DeviceData> deviceDataMap = new HashMap<>();

    // 私有内部类，用于存储单个设备的所有相关数据
    private static class DeviceData {
        private int[] lastPWM;          // 最近一次算法生成的PWM参数
        private int[] prevPWM;          // 上一次算法生成的PWM参数
        private int[] lastLightValues;  // 最近一次上传的光强参数
        private int[] prevLightValues;  // 上一次上传的光强参数
        private int[] otherParams;      // 其他参数（索引4,5,6），单独存储
    }

    // 目标光强值和匹配阈值
    public static final int TARGET_LIGHT = 2000;  // 目标光强
    /**
     * Used in a strict comparison, so a difference of exactly 20 counts as out of range.
     */
    public static final int LIGHT_THRESHOLD =20; // 光强值在目标光强±阈值内

    /**
     * 解析PWM参数字符串为数组（从服务器获取参数时调用）
     * @param deviceCode 设备码
     * @param pwmStr PWM参数字符串（如"0:2500;1:750;2:3000;3:4000;4:100"）
     * @return 解析失败时返回false
     */
    public static boolean parsePWMParameters(String deviceCode, String pwmStr) {
        // 获取或创建设备数据对象
        DeviceData deviceData = deviceDataMap.get(deviceCode);
        // A repeat call for the same device clears all history first, so a failed parse leaves the
        // entry with no PWM values.
        if (deviceData == null) {
            deviceData = new DeviceData();
            deviceDataMap.put(deviceCode, deviceData);
        } else {
            // 清除旧数据
            deviceData.lastPWM = null;
            deviceData.prevPWM = null;
            deviceData.lastLightValues = null;
            deviceData.prevLightValues = null;
            deviceData.otherParams = null;
        }

        // Indices missing from the string stay 0.
        int[] pwm = new int[4]; // 存储索引0-3的PWM参数
        int[] others = new int[3]; // 存储索引4-6的其他参数

        // 按";"分割参数，每项格式为"索引:值"
        String[] parts = pwmStr.split(";");
        for (String part : parts) {
            // Empty items and items without exactly one colon are skipped. For example,
            // "0:2500;1:750;4:100" gives PWM {2500,750,0,0} and others {100,0,0}. Indices outside
            // 0-6 are ignored, and a repeated index keeps its last value.
            if (part.isEmpty()) continue;

            // 按":"分割键值对
            String[] kv = part.split(":");
            if (kv.length != 2) continue;

            try {
                int index = Integer.parseInt(kv[0].trim());
                int value = Integer.parseInt(kv[1].trim());

                // 正确区分索引
                if (index >= 0 && index < 4) {
                    pwm[index] = value; // 索引0-3存入PWM
                } else if (index >= 4 && index < 7) {
                    others[index - 4] = value; // 索引4-6存入其他参数
                }
            } catch (NumberFormatException e) {
                // One bad number rejects the whole string, and nothing parsed so far is stored.
                return false; // 解析失败
            }
        }

        deviceData.lastPWM = pwm;
        deviceData.otherParams = others;
        return true;
    }

    /**
     * 判断当前光强值是否在目标值±阈值范围内
     * @param currentLight 当前光强值
     * @param targetLight 目标光强值
     * @param threshold 阈值
     * @return true：在范围内（不需要调整），false：超出范围（需要调整）
     */
    public static boolean isLightValueWithinThreshold(int currentLight, int targetLight,  int threshold) {
        // With target 2000 and threshold 20, 1985 is within (15 < 20) but 2020 is not (20 is not
        // below 20).
        return Math.abs(currentLight - targetLight) < threshold;
    }

    /**
     * 1:1线性比例计算新的PWM参数
     * 公式：newPWM = lastPWM * (targetLight / lastLightValue)
     * @param deviceCode 设备码
     * @param uploadedLightValues 最新上传的光强数据
     * @param targetLight 目标光强值
     * @return 是否有参数被重新计算
     */
    public static boolean calculateNewPWMParameters(String deviceCode, int[] uploadedLightValues,  int targetLight) {
        // 获取设备数据对象
        DeviceData deviceData = deviceDataMap.get(deviceCode);
        // lastPWM is read for every channel, so a successful parse must come first.
        if (deviceData == null) {
            return false; // 设备数据不存在
        }
        if(uploadedLightValues.length != 4) {
            return false;
        }

        int[] newPWM = new int[4];

        // 保存历史数据
        deviceData.prevLightValues = deviceData.lastLightValues;
        deviceData.lastLightValues = uploadedLightValues;
        boolean hasCalculated = false;

        for (int i = 0; i < 4; i++) { // 只遍历前4个参数
            // 检查当前光强值是否在目标值±阈值范围内
            if (isLightValueWithinThreshold(deviceData.lastLightValues[i], targetLight, LIGHT_THRESHOLD)) {
                // 光强值在阈值范围内，不需要调整，使用上一次的PWM值
                newPWM[i] = deviceData.lastPWM[i];
            } else {
                // 正常计算逻辑
                if (deviceData.lastLightValues[i] == 0) {
                    // A zero reading keeps the old PWM but still counts as recalculated and is
                    // clamped.
                    newPWM[i] = deviceData.lastPWM[i]; // 避免除零
                } else {
                    // For example, lastPWM 1000 at light 1600: ratio 2000/1600 = 1.25, so the new
                    // PWM is 1250.
                    double ratio = (double) targetLight / deviceData.lastLightValues[i];
                    newPWM[i] = (int) Math.round(deviceData.lastPWM[i] * ratio);
                }
                // Only channels outside the band set the flag and are clamped. For example,
                // lastPWM 1800 at light 1500 gives 2400, which is clamped to 2000 because the
                // upper bound reuses TARGET_LIGHT.
                hasCalculated = true;
                Log.v("Fishery TAG", "" + deviceData.lastLightValues[i] + "," + deviceData.lastPWM[i] + "," + newPWM[i]);

                // 计算后限制范围在1~TARGET_LIGHT
                newPWM[i] = Math.max(1, Math.min(TARGET_LIGHT, newPWM[i]));
            }
        }

        // 保存新的PWM参数作为下一次的基准
        deviceData.prevPWM = deviceData.lastPWM;
        // The new array replaces lastPWM, so repeated calls iterate from the latest values.
        deviceData.lastPWM = newPWM;
        return hasCalculated;
    }

    /**
     * 生成最终的PWM参数字符串，用于上传到服务器
     * @param deviceCode 设备码
     * @return 格式化的字符串，如"{\"0\":1234,\"1\":500,\"2\":500,\"3\":500,\"4\":100,\"5\":100,\"6\":100}"
     */
    public static String generateUploadParamString(String deviceCode) {
        // 获取设备数据对象
        DeviceData deviceData = deviceDataMap.get(deviceCode);
        if (deviceData == null) {
            return "";
        }

        // With the 1250 example and others {100,0,0}, this gives
        // {"0":1250,"1":750,"2":0,"3":0,"4":100,"5":0,"6":0}; only the last pass-through value
        // omits the comma.
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        // 前四个参数（来自算法计算）
        for (int i = 0; i < 4; i++) {
            sb.append("\"").append(i).append("\":").append(deviceData.lastPWM[i]).append(",");
        }

        // 最后三个参数（来自从服务器获取的原始数据）
        if (deviceData.otherParams != null) {
            for (int i = 0; i < Math.min(3, deviceData.otherParams.length); i++) {
                sb.append("\"");
                if (i < 2) {
                    sb.append(i+4).append("\":").append(deviceData.otherParams[i]).append(",");
                } else {
                    sb.append(i+4).append("\":").append(deviceData.otherParams[i]);
                }
            }
        }

        sb.append("}");
        return sb.toString();
    }

    /**
     * Writes the same values in the "index:value;" form that parsePWMParameters reads back, with
     * ";" after every entry, e.g. "0:1250;1:750;2:0;3:0;4:100;5:0;6:0;".
     */
    public static String generateUpdateParamString(String deviceCode) {
        // 获取设备数据对象
        DeviceData deviceData = deviceDataMap.get(deviceCode);
        if (deviceData == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        // 前四个参数（来自算法计算）
        for (int i = 0; i < 4; i++) {
            sb.append(i).append(":").append(deviceData.lastPWM[i]).append(";");
        }

        // 最后三个参数（来自从服务器获取的原始数据）
        if (deviceData.otherParams != null) {
            for (int i = 0; i < Math.min(3, deviceData.otherParams.length); i++) {
                sb.append(i+4).append(":").append(deviceData.otherParams[i]).append(";");
            }
        }

        return sb.toString();
    }
}
