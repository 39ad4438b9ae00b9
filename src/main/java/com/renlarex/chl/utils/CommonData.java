/*
 * Process-wide static store for the pool list, the shop list and a fixed array of nine DeviceItem
 * records. Pools load lazily through NetUtils.readLatestPools on first lookup, and setPools
 * rebuilds them in place. Devices are created on first access through getDevices or
 * getDeviceByIndex. Lookups return null, -1 or slot 0 instead of throwing when nothing matches.
 */
package com.renlarex.chl.utils;

import android.content.Context;

import com.renlarex.chl.beans.DeviceItem;
import com.renlarex.chl.beans.PoolFormat;
import com.renlarex.chl.beans.PoolItem;
import com.renlarex.chl.beans.ShopFormat;
import com.renlarex.chl.beans.ShopItem;
import com.renlarex.chl.webmsg.GetPoolListResMsg;

import java.util.ArrayList;
import java.util.List;

public class CommonData {
    private static List<PoolItem> mPools;
    private static List<ShopItem> mShops;
    /**
     * Holds nine slots indexed 0 to 8, matching the values DeviceUtil.getIndexByDeviceType
     * returns; the entries stay null until initDeviceData runs.
     */
    private static DeviceItem[] mDevices = new DeviceItem[SAConstant.CHL_SINGLE_DEVICE_COUNT];

    public static boolean isDeviceInited = false;

    /**
     * Puts a fresh item in every slot with status -1 and a 2 by 5 resValues. isDeviceInited is
     * public, so if it is set back to false the next access rebuilds all nine items, and earlier
     * references no longer point into the array.
     */
    private static void initDeviceData() {
        for (int i = 0; i < mDevices.length; i++) {
            mDevices[i] = new DeviceItem();
            mDevices[i].status = SAConstant.STATE_UNINSTALL;
            mDevices[i].leftTime = 0;
            mDevices[i].queryErrTimes = 0;
            mDevices[i].onSetTaskProc = false;
            mDevices[i].setTaskCmdType = 0;
            mDevices[i].setTaskTimes = 0;
            mDevices[i].examTimes = 0;
            mDevices[i].resValues = new double[2][5];
            mDevices[i].paramSetted = false;
            mDevices[i].paramString = "";
        }
        isDeviceInited = true;
    }

    public static List<PoolItem> getPools(Context context) {
        // If the read returns null, mPools stays null and the next call tries the read again;
        // otherwise setPools fills it.
        if (mPools == null) {
            GetPoolListResMsg msg = NetUtils.readLatestPools(context);
            if (msg != null)
                setPools(msg.getPoolFormats());
        }
        return mPools;
    }

    public static PoolItem getPoolItemByIndex(Context context, int index) {
        if (mPools == null) {
            getPools(context);
        }
        // Returns null for a negative index, an index past the end, or when pools could not be
        // loaded.
        if (mPools != null && index >= 0 && mPools.size() > index)
            return mPools.get(index);
        return null;
    }

    public static void clearPoolDetectLog(Context context) {
        // With no list yet, this only loads it, because freshly built items already start
        // unexpanded, unloaded and with empty lists. If the load fails, nothing happens.
        if (mPools == null) {
            getPools(context);
            return;
        }
        for (PoolItem poolItem : mPools) {
            poolItem.setExpanded(false);
            poolItem.setLoaded(false);
            if(poolItem.getExamTypeList() != null){
                poolItem.getExamTypeList().clear();
            }else {
                poolItem.setExamTypeList(new ArrayList<>());
            }
        }
    }

    public static PoolItem getPoolItemByPoolId(Context context, int PoolId) {
        if (mPools == null) {
            getPools(context);
        }
        if (mPools != null) {
            for (PoolItem poolItem : mPools) {
                if (poolItem.getPoolId() == PoolId)
                    return poolItem;
            }
        }
        return null;
    }

    public static PoolItem getPoolItemByPoolName(Context context, String poolName) {
        if (mPools == null) {
            getPools(context);
        }
        if (mPools != null) {
            for (PoolItem poolItem : mPools) {
                // The first matching pool wins when names repeat, and a null poolName argument
                // matches nothing.
                if (poolItem.getPoolName().equals(poolName))
                    return poolItem;
            }
        }
        return null;
    }

    /**
     * Reuses the existing list object, so lists already returned by getPools see the new contents.
     * A null argument leaves the list empty rather than null.
     */
    public static void setPools(List<PoolFormat> poolFormats) {
        if (mPools != null)
            mPools.clear();
        else
            mPools = new ArrayList<>();

        if (poolFormats != null) {
            for (PoolFormat poolFormat : poolFormats) {
                PoolItem poolItem = new PoolItem();
                poolItem.setPoolName(poolFormat.getPoolName());
                poolItem.setPoolId(poolFormat.getPoolId());
                poolItem.setPoolType(poolFormat.getPoolType());
                poolItem.setLoaded(false);
                poolItem.setExpanded(false);
                // Each item starts unexpanded, unloaded and with an empty list, the same state
                // clearPoolDetectLog restores.
                poolItem.setExamTypeList(new ArrayList<>());

                mPools.add(poolItem);
            }
        }
    }

    /**
     * Works the same way as setPools: the existing list is refilled in place, and a null argument
     * leaves it empty.
     */
    public static void setShops(List<ShopFormat> ShopFormats) {
        if (mShops != null)
            mShops.clear();
        else
            mShops = new ArrayList<>();

        if (ShopFormats != null) {
            for (ShopFormat ShopFormat : ShopFormats) {
                ShopItem ShopItem = new ShopItem();
                ShopItem.setShopName(ShopFormat.getShopName());
                ShopItem.setShopId(ShopFormat.getShopId());

                mShops.add(ShopItem);
            }
        }
    }

    /**
     * Never returns null: an empty list is created if setShops has not run yet.
     */
    public static List<ShopItem> getShops() {
        if (mShops == null)
            mShops = new ArrayList<>();
        return mShops;
    }

    /**
     * Returns the id of the first pool whose type is 1, or -1 when no pool matches or the pools
     * cannot be loaded.
     */
    public static int getCleanPoolId(Context context) {
        if (mPools == null) {
            getPools(context);
        }
        if (mPools != null) {
            for (PoolItem poolItem : mPools) {
                if (poolItem.getPoolType() == 1)
                    return poolItem.getPoolId();
            }
        }
        return -1;
    }


    public static DeviceItem[] getDevices() {
        if (!isDeviceInited) {
            initDeviceData();
        }

        return mDevices;
    }

    /**
     * Out-of-range indexes, including the -1 that getIndexByDeviceType gives for an unknown type,
     * return slot 0 rather than null.
     */
    public static DeviceItem getDeviceByIndex(int index) {
        if (!isDeviceInited) {
            initDeviceData();
        }

        if (index >= 0 && mDevices.length > index)
            return mDevices[index];
        return mDevices[0];
    }

    /**
     * Example: type 3 maps to index 1 and returns mDevices[1], while type 2 maps to -1 and returns
     * mDevices[0].
     */
    public static DeviceItem getDeviceByType(int deviceType) {
        return getDeviceByIndex(DeviceUtil.getIndexByDeviceType(deviceType));
    }
}
