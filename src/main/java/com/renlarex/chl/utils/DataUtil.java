/*
 * Byte and number helpers for the 485 probes and the colour curves: the Modbus RTU CRC that ends
 * every DevCmd frame, hex text to bytes and back, the probes' 4-byte floats, the statistics over
 * the reading windows and the piecewise-linear lookup on a calibration curve.
 */
package com.renlarex.chl.utils;

public class DataUtil {

    /**
     * Modbus RTU CRC-16 (poly 0xA001, init 0xFFFF) over buf[0..len-1], written low byte first at
     * buf[len] and buf[len + 1].
     */
    public static void calc(byte[] buf, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= buf[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x0001) != 0)
                    crc = (crc >> 1) ^ 0xA001;
                else
                    crc >>= 1;
            }
        }
        buf[len] = (byte) (crc & 0xFF);
        buf[len + 1] = (byte) ((crc >> 8) & 0xFF);
    }

    /**
     * Hex text ("0103...", either case) to bytes, two characters per byte; a trailing odd
     * character is ignored.
     * @return 0 on success, -1 on a non-hex character or when out is too short
     */
    public static int str2Hex(byte[] hexText, byte[] out) {
        int len = hexText.length / 2;
        if (len > out.length)
            return -1;
        for (int i = 0; i < len; i++) {
            int high = hexValue(hexText[i * 2]);
            int low = hexValue(hexText[i * 2 + 1]);
            if (high < 0 || low < 0)
                return -1;
            out[i] = (byte) ((high << 4) | low);
        }
        return 0;
    }

    /**
     * The first len bytes of in as upper-case hex text, two characters per byte.
     * @return 0 on success, -1 when outText cannot hold len * 2 characters
     */
    public static int hex2Str(byte[] in, int len, byte[] outText) {
        final byte[] digits = "0123456789ABCDEF".getBytes();
        if (len < 0 || len > in.length || outText.length < len * 2)
            return -1;
        for (int i = 0; i < len; i++) {
            outText[i * 2] = digits[(in[i] >> 4) & 0x0F];
            outText[i * 2 + 1] = digits[in[i] & 0x0F];
        }
        return 0;
    }

    private static int hexValue(byte c) {
        if (c >= '0' && c <= '9')
            return c - '0';
        if (c >= 'A' && c <= 'F')
            return c - 'A' + 10;
        if (c >= 'a' && c <= 'f')
            return c - 'a' + 10;
        return -1;
    }

    /**
     * IEEE-754 single-precision value from 4 bytes in the order the probe sends them, high byte
     * first.
     */
    public static double floatTOdecimal(byte[] value) {
        int bits = ((value[0] & 0xFF) << 24) | ((value[1] & 0xFF) << 16)
                | ((value[2] & 0xFF) << 8) | (value[3] & 0xFF);
        // Through its shortest decimal text, so 8.1f gives 8.1 and not 8.100000381...
        return Double.parseDouble(Float.toString(Float.intBitsToFloat(bits)));
    }

    public static double mean(double[] values, int n) {
        double sum = 0;
        for (int i = 0; i < n; i++)
            sum += values[i];
        return sum / n;
    }

    public static double max(double[] values, int n) {
        double res = values[0];
        for (int i = 1; i < n; i++) {
            if (values[i] > res)
                res = values[i];
        }
        return res;
    }

    public static double min(double[] values, int n) {
        double res = values[0];
        for (int i = 1; i < n; i++) {
            if (values[i] < res)
                res = values[i];
        }
        return res;
    }

    /**
     * Shifts the window left by n: values[i] takes values[i + n], and the last n slots become 0.
     */
    public static void moveArray(double[] values, int n) {
        for (int i = 0; i < values.length; i++) {
            values[i] = (i + n < values.length) ? values[i + n] : 0;
        }
    }

    /**
     * The value at x on the curve through the points (curve[i], values[i]), joined by straight
     * lines. Outside the curve the first or last segment is extended, so a ratio above curve[0]
     * can give less than values[0] (and less than 0): CalSingleResUtils and CalSingleAmResUtils
     * clamp such results themselves.
     */
    public static double calSingleResult(double[] curve, double[] values, double x) {
        int n = Math.min(curve.length, values.length);
        if (n == 0)
            return 0;
        if (n == 1)
            return values[0];
        int seg = -1;
        for (int i = 0; i < n - 1; i++) {
            if ((x <= curve[i] && x >= curve[i + 1]) || (x >= curve[i] && x <= curve[i + 1])) {
                seg = i;
                break;
            }
        }
        if (seg < 0) {
            // x lies outside the curve: on curve[0]'s side the first segment is used, otherwise
            // the last one.
            boolean descending = curve[0] > curve[n - 1];
            boolean beforeFirst = descending ? x > curve[0] : x < curve[0];
            seg = beforeFirst ? 0 : n - 2;
        }
        double x0 = curve[seg];
        double x1 = curve[seg + 1];
        if (x1 == x0)
            return values[seg];
        return values[seg] + (x - x0) * (values[seg + 1] - values[seg]) / (x1 - x0);
    }
}
