/*
 * Static helpers shared by the screens: the logged-in user's type and the last Bluetooth address,
 * phone and app facts for the login requests, text and time formats, rounding, and the tables of
 * exam types. Exam types (et) are SAConstant's OPR_* numbers; the server files readings under its
 * own index types (it), and every reading goes through getIndexTypeByEt before it is stored or
 * uploaded, and back through getEtByIndexType when it is shown.
 */
package com.renlarex.chl.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class MiscUtils {

    /**
     * Address of the device chosen on the Bluetooth list; empty means "use the stored default".
     */
    public static String bleAddress = "";

    private static int userType = SAConstant.NORMAL_USER;

    private static final String[] EXAM_NAME_BY_ET = {
            "水温", "溶解氧", "盐度", "pH", "叶绿素", "氧化还原电位", "氨氮", "亚硝酸盐", "钙", "镁",
            "总硬度", "总碱度", "浊度", "磷酸盐", "气温", "湿度", "气压", "光照", "钾", "钾"
    };

    private static final String[] EXAM_UNIT_BY_ET = {
            "℃", "mg/L", "‰", "", "μg/L", "mV", "mg/L", "mg/L", "mg/L", "mg/L",
            "mg/L", "mg/L", "NTU", "mg/L", "℃", "%", "hPa", "lux", "mg/L", "mg/L"
    };

    /**
     * Decimal places shown and stored per et; nitrite (7) depends on the standard, see
     * getDataLengthByStandard.
     */
    private static final int[] DATA_LENGTH_BY_ET = {
            1, 2, 1, 2, 2, 1, 2, 3, 0, 0, 1, 1, 1, 2, 1, 1, 1, 0, 0, 0
    };

    /**
     * The colour devices' items 1 ammonia, 2 nitrite, 3 pH, 4 turbidity (SingleExamFragment
     * compares them with getIndexTypeByEt of OPR_AM, OPR_NIT and OPR_PH).
     */
    private static final int[] ET_BY_CHEMISTRY_EXAM_TYPE = {
            SAConstant.OPR_AM, SAConstant.OPR_NIT, SAConstant.OPR_PH, SAConstant.OPR_TURBIDITY
    };

    /**
     * Industry-standard values are given as the ion, national-standard ones as nitrogen:
     * NH4+ / N = 18 / 14 and NO2- / N = 46 / 14 (the 3.29 that CalSingleResUtils divides by).
     */
    private static final double AM_INDUSTRY_FACTOR = 1.29;
    private static final double NIT_INDUSTRY_FACTOR = 3.29;

    private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");

    public static void setUserType(int type) {
        userType = type;
    }

    public static int getUserType() {
        return userType;
    }

    /**
     * @return the installed version code, or 0 when it cannot be read
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersioName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The phone's IMEI; where the system refuses it (Android 10 and later, or no permission) the
     * Android id stands in.
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String imei = tm.getDeviceId();
                if (imei != null && imei.length() > 0)
                    return imei;
            }
        } catch (Exception e) {
            // falls through to the Android id
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobileNo(String number) {
        return number != null && MOBILE_NO.matcher(number).matches();
    }

    public static String getDayTimeStr(long time) {
        return dateToStr("yyyy-MM-dd HH:mm:ss", new Date(time));
    }

    public static String dateToStr(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String getDateStr(Date date) {
        return dateToStr("yyyy-MM-dd", date);
    }

    public static String getHumanTestTimeStr(long time) {
        return dateToStr("yyyy-MM-dd HH:mm", new Date(time));
    }

    public static String getHumanTestTime2LinesStr(long time) {
        return dateToStr("yyyy-MM-dd\nHH:mm", new Date(time));
    }

    /**
     * The test tab's countdown, for example 76 seconds give "剩余时间：01:16".
     */
    public static String getLeftTimeStr(int seconds) {
        if (seconds < 0)
            seconds = 0;
        return String.format(Locale.getDefault(), "剩余时间：%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Which slot state the test tab shows when the slots differ: a running operation (test,
     * cleaning, reagent change, calibration) first, then a failure, a finished test, an idle
     * device, and last no device (STATE_UNINSTALL, -1).
     */
    public static int getStatePriority(int state) {
        switch (state) {
            case SAConstant.STATE_IN_WORK:
            case SAConstant.STATE_CLEAN:
            case SAConstant.STATE_CHANGE_REAGENT:
            case SAConstant.STATE_CALIBRATION:
            case SAConstant.STATE_PH_CALIBRATION:
                return 4;
            case SAConstant.STATE_ERROR:
                return 3;
            case SAConstant.STATE_WORK_FINISHED:
                return 2;
            case SAConstant.STATE_IDLE:
                return 1;
            default:
                return 0;
        }
    }

    public static SpannableString set_underline_label(String label) {
        SpannableString str = new SpannableString(label == null ? "" : label);
        str.setSpan(new UnderlineSpan(), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    /**
     * The name a Bluetooth device is shown and stored under, without surrounding blanks or
     * padding zeros; a device that reports no name gets "未知设备", so the name is never empty.
     */
    public static String fixBleName(String name) {
        if (name != null) {
            name = name.replace("\0", "").trim();
        }
        if (name == null || name.length() == 0)
            return "未知设备";
        return name;
    }

    /**
     * Printed width on the receipt printer: an ASCII character takes one column, any other
     * character (Chinese, full-width signs) two.
     */
    public static int RealStrLen(String str) {
        if (str == null)
            return 0;
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            len += (str.charAt(i) < 0x80) ? 1 : 2;
        }
        return len;
    }

    /**
     * value rounded half up to len decimals.
     */
    public static double getDecimalByLen(double value, int len) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return value;
        return BigDecimal.valueOf(value).setScale(len, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * value rounded half up and written with exactly len decimals, e.g. (2.345, 2) gives "2.35"
     * and (7, 0) gives "7".
     */
    public static String getDecimalStrByLen(double value, int len) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return String.valueOf(value);
        return BigDecimal.valueOf(value).setScale(len, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The server files a value under its exam type's own number (SAConstant.OPR_*); the data lists
     * leave out index type 10, total hardness.
     */
    public static int getIndexTypeByEt(int et) {
        return (et < SAConstant.OPR_TEMP || et > SAConstant.OPR_KALIUM) ? -1 : et;
    }

    /**
     * @return the et filed under index type it, or -1 for an index type the app does not know
     */
    public static int getEtByIndexType(int it) {
        return getIndexTypeByEt(it);
    }

    /**
     * Index type of a colour device's item: 1 ammonia, 2 nitrite, 3 pH, 4 turbidity; -1 otherwise.
     */
    public static int getIndexTypeByChemistryExamType(int type) {
        if (type < 1 || type > ET_BY_CHEMISTRY_EXAM_TYPE.length)
            return -1;
        return getIndexTypeByEt(ET_BY_CHEMISTRY_EXAM_TYPE[type - 1]);
    }

    /**
     * The same items as read by the multi-item devices (ammonia/nitrite, semi-auto,
     * alkalinity/nitrite), whose results are filed under the same index types.
     */
    public static int getMultiIndexTypeByChemistryExamType(int type) {
        return getIndexTypeByChemistryExamType(type);
    }

    /**
     * The name of the exam type filed under index type it, as the lists and the receipt show it.
     */
    public static String getExamTypeByIndexType(Context context, int it) {
        int et = getEtByIndexType(it);
        if (et < 0)
            return "未知类型";
        return EXAM_NAME_BY_ET[et];
    }

    public static String getExamUnitByExamType(int et) {
        if (et < 0 || et >= EXAM_UNIT_BY_ET.length)
            return "";
        return EXAM_UNIT_BY_ET[et];
    }

    public static String getExamUnitByIndexType(int it) {
        return getExamUnitByExamType(getEtByIndexType(it));
    }

    /**
     * Converts a stored ammonia (type 1) or nitrite (type 2) value, which is given as nitrogen,
     * to the chosen standard: unchanged for AM_NIT_STANDARD_NATIONAL, as the ion for
     * AM_NIT_STANDARD_INDUSTRY.
     */
    public static double getAmNitResByStandard(double value, int type, int standard) {
        if (standard != SAConstant.AM_NIT_STANDARD_INDUSTRY)
            return value;
        if (type == 1)
            return value * AM_INDUSTRY_FACTOR;
        if (type == 2)
            return value * NIT_INDUSTRY_FACTOR;
        return value;
    }

    /**
     * Decimal places for exam type et; nitrite keeps 3 as nitrogen (national standard) and 2
     * once converted to the ion (industry standard).
     */
    public static int getDataLengthByStandard(int et, int standard) {
        if (et < 0 || et >= DATA_LENGTH_BY_ET.length)
            return 2;
        if (et == SAConstant.OPR_NIT && standard == SAConstant.AM_NIT_STANDARD_INDUSTRY)
            return 2;
        return DATA_LENGTH_BY_ET[et];
    }

    public static boolean check_am_out_of_bound(double value) {
        return value > SAConstant.AM_OUT_OF_BOUND_VALUE;
    }

    public static boolean check_nit_out_of_bound(double value) {
        return value > SAConstant.NIT_OUT_OF_BOUND_VALUE;
    }

    /**
     * The dilution a SAConstant.DILUTE_TYPE_* stands for: none, 5, 10, 20 or 30 times.
     */
    public static int get_dilute_multiple(int diluteType) {
        switch (diluteType) {
            case SAConstant.DILUTE_TYPE_5_MULTIPLE:
                return 5;
            case SAConstant.DILUTE_TYPE_10_MULTIPLE:
                return 10;
            case SAConstant.DILUTE_TYPE_20_MULTIPLE:
                return 20;
            case SAConstant.DILUTE_TYPE_30_MULTIPLE:
                return 30;
            default:
                return 1;
        }
    }
}
