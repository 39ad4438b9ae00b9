/*
 * Answers status questions about the nine device slots in CommonData and converts between device
 * type numbers and slot indices. The status checks read DeviceItem.status, and the working check
 * also reads onSetTaskProc.
 */
package com.renlarex.chl.utils;

import com.renlarex.chl.beans.DeviceItem;

public class DeviceUtil {

    public static boolean isDeviceConnect(int index) {
        DeviceItem device = CommonData.getDeviceByIndex(index);
        return device.status != SAConstant.STATE_UNINSTALL;
    }

    public static boolean isDeviceIdle(int index) {
        DeviceItem device = CommonData.getDeviceByIndex(index);
        return (device.status == SAConstant.STATE_IDLE || device.status == SAConstant.STATE_WORK_FINISHED || device.status == SAConstant.STATE_ERROR);
    }

    public static boolean isDeviceOnWork(int index) {
        DeviceItem device = CommonData.getDeviceByIndex(index);
        // A device that is setting a task counts as working even when its status reads idle, so
        // isDeviceIdle and isDeviceOnWork can both be true for it.
        return (device.status == SAConstant.STATE_IN_WORK || device.status == SAConstant.STATE_CLEAN || device.status == SAConstant.STATE_CHANGE_REAGENT || device.status == SAConstant.STATE_CALIBRATION || device.status == SAConstant.STATE_PH_CALIBRATION || device.onSetTaskProc);
    }

    public static boolean isAnyDeviceOnWork() {
        // The loop runs over CHL_SINGLE_DEVICE_COUNT slots, the size of CommonData's device array.
        for (int i = 0; i < SAConstant.CHL_SINGLE_DEVICE_COUNT; i++) {
            if (isDeviceOnWork(i))
                return true;
        }
        return false;
    }

    public static boolean isAnyDeviceConnect() {
        DeviceItem[] devices = CommonData.getDevices();
        for (DeviceItem device : devices) {
            if (device.status != SAConstant.STATE_UNINSTALL)
                return true;
        }
        return false;
    }

    /**
     * Index 2 and any value outside 0 to 8 fall through to the default type 1.
     */
    public static int getDeviceTypeByIndex(int index){
        switch (index){
            case SAConstant.CHL_SINGLE_DEVICE_ALKALI_NIT:
                return SAConstant.MEDICAL_CONTROL_ALKALI_NIT;
            case SAConstant.CHL_SINGLE_DEVICE_CAL_MAG:
                return SAConstant.MEDICAL_CONTROL_CAL_MAG;
            case SAConstant.CHL_SINGLE_DEVICE_AM:
                return SAConstant.MEDICAL_CONTROL_AM;
            case SAConstant.CHL_SINGLE_DEVICE_PH:
                return SAConstant.MEDICAL_CONTROL_PH;
            case SAConstant.CHL_SEMI_AUTO_DEVICE:
                return SAConstant.MEDICAL_CONTROL_SEMI_AUTO;
            case SAConstant.CHL_SINGLE_DEVICE_ALKALI_PH:
                return SAConstant.MEDICAL_CONTROL_ALKALI_PH;
            case SAConstant.CHL_SINGLE_DEVICE_OXYGEN:
                return SAConstant.ELECTRONIC_CONTROL_OXYGEN;
            case SAConstant.CHL_SINGLE_DEVICE_ORP:
                return SAConstant.ELECTRONIC_CONTROL_ORP;
            default:
                return SAConstant.MEDICAL_CONTROL_AM_NIT;
        }
    }

    /**
     * Reverses getDeviceTypeByIndex for the nine listed types: type 3 gives index 1, and
     * getDeviceTypeByIndex(1) gives 3 back. Any other type gives -1, which getDeviceByIndex turns
     * into slot 0.
     */
    public static int getIndexByDeviceType(int deviceType){
        switch (deviceType){
            case SAConstant.ELECTRONIC_CONTROL_OXYGEN:
                return SAConstant.CHL_SINGLE_DEVICE_OXYGEN;
            case SAConstant.MEDICAL_CONTROL_CAL_MAG:
                return SAConstant.CHL_SINGLE_DEVICE_CAL_MAG;
            case SAConstant.MEDICAL_CONTROL_PH:
                return SAConstant.CHL_SINGLE_DEVICE_PH;
            case SAConstant.ELECTRONIC_CONTROL_ORP:
                return SAConstant.CHL_SINGLE_DEVICE_ORP;
            case SAConstant.MEDICAL_CONTROL_ALKALI_PH:
                return SAConstant.CHL_SINGLE_DEVICE_ALKALI_PH;
            case SAConstant.MEDICAL_CONTROL_ALKALI_NIT:
                return SAConstant.CHL_SINGLE_DEVICE_ALKALI_NIT;
            case SAConstant.MEDICAL_CONTROL_SEMI_AUTO:
                return SAConstant.CHL_SEMI_AUTO_DEVICE;
            case SAConstant.MEDICAL_CONTROL_AM:
                return SAConstant.CHL_SINGLE_DEVICE_AM;
            case SAConstant.MEDICAL_CONTROL_AM_NIT:
                return SAConstant.CHL_SINGLE_DEVICE_AM_NIT;
            default:
                return -1;
        }
    }
}
