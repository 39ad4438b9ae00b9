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
        return device.status != -1;
    }

    public static boolean isDeviceIdle(int index) {
        DeviceItem device = CommonData.getDeviceByIndex(index);
        return (device.status == 0 || device.status == 2 || device.status == 3);
    }

    public static boolean isDeviceOnWork(int index) {
        DeviceItem device = CommonData.getDeviceByIndex(index);
        // A device that is setting a task counts as working even when its status reads idle, so
        // isDeviceIdle and isDeviceOnWork can both be true for it.
        return (device.status == 1 || device.status == 4 || device.status == 5 || device.status == 6 || device.status == 7 || device.onSetTaskProc);
    }

    public static boolean isAnyDeviceOnWork() {
        // The loop uses a fixed count of 9, which matches the size of CommonData's device array.
        for (int i = 0; i < 9; i++) {
            if (isDeviceOnWork(i))
                return true;
        }
        return false;
    }

    public static boolean isAnyDeviceConnect() {
        DeviceItem[] devices = CommonData.getDevices();
        for (DeviceItem device : devices) {
            if (device.status != -1)
                return true;
        }
        return false;
    }

    /**
     * Index 2 and any value outside 0 to 8 fall through to the default type 1.
     */
    public static int getDeviceTypeByIndex(int index){
        switch (index){
            case 0:
                return 7;
            case 1:
                return 3;
            case 3:
                return 9;
            case 4:
                return 5;
            case 5:
                return 10;
            case 6:
                return 6;
            case 7:
                return 0;
            case 8:
                return 12;
            default:
                return 1;
        }
    }

    /**
     * Reverses getDeviceTypeByIndex for the nine listed types: type 3 gives index 1, and
     * getDeviceTypeByIndex(1) gives 3 back. Any other type gives -1, which getDeviceByIndex turns
     * into slot 0.
     */
    public static int getIndexByDeviceType(int deviceType){
        switch (deviceType){
            case 0:
                return 7;
            case 3:
                return 1;
            case 5:
                return 4;
            case 12:
                return 8;
            case 6:
                return 6;
            case 7:
                return 0;
            case 10:
                return 5;
            case 9:
                return 3;
            case 1:
                return 2;
            default:
                return -1;
        }
    }
}
