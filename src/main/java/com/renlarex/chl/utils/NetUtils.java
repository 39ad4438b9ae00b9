/*
 * Sends JSON requests over HTTP POST with retries that wait for connectivity to return, and stores
 * app settings and cached server data in one private SharedPreferences file named "Fishery TAG".
 * rockPostReqAndGetResWithJson calls postReqAndGetResWithJson up to three times. After an
 * exception it waits on the LockSingleton monitor while a ConnectivityStatusReceiver is
 * registered, and reports network loss and recovery through the caller's ResultReceiver. The
 * static urlConn field carries the open connection from the inner request to the outer finally
 * block, which disconnects it after each attempt. The read/write pairs each map one key to one
 * value, some keys built from shop, device, serial or type numbers, and every write uses apply(),
 * which saves in the background.
 */
package com.renlarex.chl.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.renlarex.chl.R;
import com.renlarex.chl.beans.SessionStatus;
import com.renlarex.chl.webmsg.GetPoolListResMsg;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class NetUtils {

    /**
     * Holds the connection opened by the latest postReqAndGetResWithJson call, so the finally
     * block in rockPostReqAndGetResWithJson can disconnect it even when the request threw; being
     * static, it is shared by every caller of this class.
     */
    private static HttpURLConnection urlConn;

    /**
     * Opens a new POST connection with 2-second connect and read timeouts and sends req. On status
     * 200 it returns the whole body, with a newline after each line; any other status returns
     * null. Exceptions such as a bad URL, a timeout or an I/O error propagate, and the caller
     * decides whether to retry.
     */
    private static String postReqAndGetResWithJson(String req, String urlPath, String logTag) throws Exception {
        String line;
        BufferedReader reader;
        StringBuilder sBuilder = new StringBuilder();
        URL url = new URL(urlPath);
        // Assigned to the static field rather than a local so the caller's finally can still
        // disconnect it when a later step here throws.
        urlConn = (HttpURLConnection) url.openConnection();
        urlConn.setConnectTimeout(2000);
        urlConn.setReadTimeout(2000);
        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setRequestMethod("POST");
        urlConn.setUseCaches(false);
        urlConn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        urlConn.connect();

        // Speak Json from request
        DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
        // The request is URL-encoded as UTF-8 before it is written, so the body sent is the
        // form-encoded text of the JSON (a space becomes + and { becomes %7B). writeBytes keeps
        // only the low byte of each char, which holds every character URLEncoder outputs because
        // that output is ASCII.
        out.writeBytes(URLEncoder.encode(req, "UTF-8"));
        out.flush();
        out.close();

        // Listen for the Json from response
        int responseCode = urlConn.getResponseCode();
        if (responseCode == 200) {
            Log.d(logTag, "got 200 OK from url: " + urlPath);
            reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "utf-8"));
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so a newline is added back; a body "a\r\nb" comes
                // back as "a\nb\n".
                sBuilder.append(line).append("\n");
            }
            reader.close();

            return sBuilder.toString();
        } else {
            Log.d(logTag, "got " + responseCode + " from url: " + urlPath);
            // A null returned here goes straight back to the caller of
            // rockPostReqAndGetResWithJson with no retry, because only exceptions lead to another
            // attempt.
            return null;
        }
    }

    /*
    * Tries up to 3 times; after a failure, waits until the network is available again.
    * Returns null if no response was got.
    * */
    public static String rockPostReqAndGetResWithJson(Context context, String jsonReq, String urlPath, ResultReceiver receiver, String logTag) {
        MaintainLog.add_log("web send : url - " + urlPath + "\r\n\treq - " + jsonReq);

        // One receiver is reused across retries. The got_broadcast_receiver flag keeps it
        // registered at most once at a time, since unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        ConnectivityStatusReceiver connectivityStatusReceiver = new ConnectivityStatusReceiver();
        for (int retry_count = 0; retry_count < 3; retry_count++) {
            try {
                return postReqAndGetResWithJson(jsonReq, urlPath, logTag);
            } catch (MalformedURLException e) {
                Log.d(logTag, "MalformedUrl: " + urlPath);
            } catch (Exception e) {
                // Every waiting caller synchronizes on the same singleton. wait() releases the
                // monitor, so several callers can be parked on it at once.
                LockSingleton lockObject = LockSingleton.getInstance();
                synchronized (lockObject) {
                    boolean got_broadcast_receiver = false;
                    // Connectivity is checked again after every wake-up. A spurious wake-up, an
                    // interrupt or a broadcast that is not a reconnection sends the loop around
                    // again, and the "no network" notice is sent once more on each pass.
                    while (!isConnectionAvailable(context)) {
                        networkStatusRemind(receiver, "网络不给力！请检查，联网正常后任务将继续进行。", SAConstant.networkNotAvail);
                        try {
                            if (got_broadcast_receiver == false) {
                                context.registerReceiver(connectivityStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                                got_broadcast_receiver = true;
                            }
                            // Blocks with no timeout until some thread calls notify or notifyAll
                            // on the lock object, or this thread is interrupted.
                            lockObject.wait();
                            if (isConnectionAvailable(context)) {
                                // On recovery the receiver is unregistered and the flag cleared
                                // here, so the check after the loop does not unregister it a
                                // second time.
                                context.unregisterReceiver(connectivityStatusReceiver);
                                got_broadcast_receiver = false;
                                networkStatusRemind(receiver, "网络恢复，任务继续，请稍候...", SAConstant.networkRecover);
                            }
                        } catch (InterruptedException e1) {
                            Log.d(logTag, "wait() interrupted! It's ok.");
                        }
                    }
                    // Unregisters when the loop ended without passing the recovery check after
                    // wait(), for example after an interrupt, or when connectivity came back
                    // between that check and the loop condition. If the network was already up on
                    // entry, the receiver was never registered.
                    if (got_broadcast_receiver)
                        context.unregisterReceiver(connectivityStatusReceiver);
                }
            } finally {
                // Also runs on a successful return, since finally runs before the value is handed
                // back; the response has already been read into a String by then.
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }
        }

        return null;
    }

    /**
     * A null receiver makes this a no-op. Unlike sendBackResult, it sets no OPR_TYPE and writes
     * nothing to MaintainLog.
     */
    private static void networkStatusRemind(ResultReceiver resultReceiver, String remind, int opr_result) {
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("OPR_RESULT", opr_result);
            bundle.putString("RESULT_DESCRIPTION", remind);
            resultReceiver.send(0, bundle);
        }
    }

    /**
     * True only when an active network exists and its state is CONNECTED. A missing
     * ConnectivityManager or no active network gives false, and states such as CONNECTING count as
     * unavailable.
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

        return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * With a null receiver it neither logs nor sends. A null description is logged as the text
     * "null" but stored as null in the bundle.
     */
    public static void sendBackResult(ResultReceiver resultReceiver, int oprType, int oprResult, String resDescription) {
        if (resultReceiver != null) {
            MaintainLog.add_log("web recv : " + oprType + "," + oprResult + "," + ((resDescription == null) ? "null" : resDescription));

            Bundle bundle = new Bundle();
            bundle.putInt("OPR_TYPE", oprType);
            bundle.putInt("OPR_RESULT", oprResult);
            bundle.putString("RESULT_DESCRIPTION", resDescription);
            resultReceiver.send(0, bundle);
        }
    }

    /**
     * Stores the current wall-clock time in milliseconds next to the session id, so a reader can
     * tell how long ago it was saved.
     */
    public static void writeSessionStatus(Context context, String sessionId) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putString("CUR_SESSION", sessionId);
        sharedPreferencesEditor.putLong("SESSION_GOT_TIME", System.currentTimeMillis());
        sharedPreferencesEditor.apply();
    }

    /**
     * When nothing has been stored, returns a SessionStatus with session "" and got time -1.
     */
    public static SessionStatus readSessionStatus(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE);
        String sessionId = sharedPreferences.getString("CUR_SESSION", "");
        long sessionGotTime = sharedPreferences.getLong("SESSION_GOT_TIME", -1);
        SessionStatus sessionStatus = new SessionStatus();
        sessionStatus.setSession(sessionId);
        sessionStatus.setSessionGotTime(sessionGotTime);
        return sessionStatus;
    }

    /**
     * The key combines shop and device, so each pair keeps its own pool; shop 3 and device 7 give
     * POOL_ID_3_7. readRecentPool returns -1 for a pair never written.
     */
    public static void writeRecentPool(Context context, int shop_id, int device_id, int pool_id) {
        SharedPreferences.Editor preferencesEdit = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
        preferencesEdit.putInt("POOL_ID_" + shop_id + "_" + device_id, pool_id);
        preferencesEdit.apply();
    }

    public static int readRecentPool(Context context, int shop_id, int device_id) {
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getInt("POOL_ID_" + shop_id + "_" + device_id, -1);
    }

    public static void writeUserPwd(Context context, String userID, String pwd, boolean rememberPwd) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putString("USER_ID", userID);
        sharedPreferencesEditor.putString("PASSWORD", pwd);
        sharedPreferencesEditor.putBoolean("REMEMBER_PWD", rememberPwd);
        sharedPreferencesEditor.apply();
    }

    public static String readUserId(Context context) {
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getString("USER_ID", "");
    }

    public static String readPwd(Context context) {
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getString("PASSWORD", "");
    }

    /**
     * Reads no preference and returns false on every call.
     */
    public static boolean readIsDoubleDevice(Context context) {
        return false;
    }

    public static boolean readRememberPwd(Context context) {
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getBoolean("REMEMBER_PWD", false);
    }

    public static boolean readAcceptPrivatePolicy(Context context) {
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getBoolean("ACCEPT_PRIVATE_POLICY", false);
    }

    public static void writeAcceptPrivatePolicy(Context context, boolean accepted) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putBoolean("ACCEPT_PRIVATE_POLICY", accepted);
        sharedPreferencesEditor.apply();
    }

    public static void writeBlePairedHint(Context context, boolean pairedHint) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putBoolean("BLE_PAIRED_HINT", pairedHint);
        sharedPreferencesEditor.apply();
    }

    public static boolean readBlePairedHint(Context context) {
        // Defaults to true when never written, unlike the other boolean flags here, which default
        // to false.
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getBoolean("BLE_PAIRED_HINT", true);
    }

    /**
     * A null or empty serial writes nothing, and the reader returns 0 for such a serial, the same
     * as its default for a key never written. Serial A1 with device type 2 uses
     * LATEST_UPLOADED_TIME_A1_2.
     */
    public static void writeLatestUploadTime(Context context, String sn, int deviceType, long time) {
        if (sn != null && sn.length() != 0) {
            SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
            sharedPreferencesEditor.putLong("LATEST_UPLOADED_TIME_" + sn + "_" + deviceType, time);
            sharedPreferencesEditor.apply();
        }
    }

    public static long readLatestUploadTime(Context context, String sn, int deviceType) {
        if (sn == null || sn.length() == 0) {
            return 0;
        }
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getLong("LATEST_UPLOADED_TIME_" + sn + "_" + deviceType, 0L);
    }

    /**
     * Writer and reader must build the same key string exactly; serial A1, device type 2 and
     * maintain type 5 give LATEST_MAINTAIM_TIME_A1_2_5. A null or empty serial is skipped here and
     * reads back as 0.
     */
    public static void writeLatestMaintainTime(Context context, String sn, int deviceType, int maintainType, long time) {
        if (sn != null && sn.length() != 0) {
            SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
            sharedPreferencesEditor.putLong("LATEST_MAINTAIM_TIME_" + sn + "_" + deviceType + "_" + maintainType, time);
            sharedPreferencesEditor.apply();
        }
    }

    public static long readLatestMaintainTime(Context context, String sn, int deviceType, int maintainType) {
        if (sn == null || sn.length() == 0) {
            return 0;
        }
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getLong("LATEST_MAINTAIM_TIME_" + sn + "_" + deviceType + "_" + maintainType, 0L);
    }

    /**
     * Saves the whole pool-list response as a fastjson string; readLatestPools parses it back into
     * the same class, or returns null when nothing has been saved.
     */
    public static void writeLatestPools(Context context, GetPoolListResMsg getPoolListResMsg) {
        SharedPreferences.Editor preferences = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
        preferences.putString("POOLS_STR", JSON.toJSONString(getPoolListResMsg));
        preferences.apply();
    }

    public static GetPoolListResMsg readLatestPools(Context context) {
        String poolsStr = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getString("POOLS_STR", null);
        if (poolsStr == null) {
            return null;
        }
        return JSON.parseObject(poolsStr, GetPoolListResMsg.class);
    }

    /**
     * Returns SAConstant.AM_NIT_STANDARD_NATIONAL when the key has never been written.
     */
    public static int readAmNitStandard(Context context) {
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getInt("AM_NIT_STANDARD_STR", SAConstant.AM_NIT_STANDARD_NATIONAL);
    }

    public static void writeCalMagDeviceType(Context context, int index) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putInt("CAL_MAG_DEVICE_VERSION_", index);
        sharedPreferencesEditor.apply();
    }

    /**
     * Checks the stored index against the length of the calmagDeviceType string array. An
     * out-of-range value, such as -1, or 4 when the array has 3 entries, is reset to 0 and written
     * back, so later reads return 0 without another correction. The unset default,
     * CAL_MAG_FRESHWATER_VERSION, passes through the same check.
     */
    public static int readCalMagDeviceType(Context context) {
        int index = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getInt("CAL_MAG_DEVICE_VERSION_", SAConstant.CAL_MAG_FRESHWATER_VERSION);
        if (index < 0 || index >= context.getResources().getStringArray(R.array.calmagDeviceType).length) {
            index = 0;
            writeCalMagDeviceType(context, index);
        }

        return index;
    }

    public static void writeAmDeviceType(Context context, int index) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putInt("AM_DEVICE_VERSION", index);
        sharedPreferencesEditor.apply();
    }

    /**
     * Unlike readCalMagDeviceType, the stored value is returned without any range check.
     */
    public static int readAmDeviceType(Context context) {
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getInt("AM_DEVICE_VERSION", SAConstant.AM_FRESHWATER_VERSION);
    }

    public static void writeSaltType(Context context, int index) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putInt("SALT_DEGREE", index);
        sharedPreferencesEditor.apply();
    }

    public static int readSaltType(Context context) {
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getInt("SALT_DEGREE", 0);
    }

    public static void writeAmDiluteType(Context context, int index) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putInt("AM_DILUTE_TYPE", index);
        sharedPreferencesEditor.apply();
    }

    public static int readAmDiluteType(Context context) {
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getInt("AM_DILUTE_TYPE", SAConstant.DILUTE_TYPE_NO_DILUTE);
    }

    public static void writeNitDiluteType(Context context, int index) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putInt("NIT_DILUTE_TYPE", index);
        sharedPreferencesEditor.apply();
    }

    public static int readNitDiluteType(Context context) {
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getInt("NIT_DILUTE_TYPE", SAConstant.DILUTE_TYPE_NO_DILUTE);
    }

    public static void writeShopName(Context context, String name) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putString("SHOP_NAME", name);
        sharedPreferencesEditor.apply();
    }

    public static String readShopName(Context context) {
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getString("SHOP_NAME", "");
    }

    public static void writeShopAddress(Context context, String address) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putString("SHOP_ADDRESS", address);
        sharedPreferencesEditor.apply();
    }

    public static String readShopAddress(Context context) {
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getString("SHOP_ADDRESS", "");
    }

    public static void writeShopContact(Context context, String contact) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putString("SHOP_CONTACT", contact);
        sharedPreferencesEditor.apply();
    }

    public static String readShopContact(Context context) {
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getString("SHOP_CONTACT", "");
    }

    public static void writeShopWelcome(Context context, String welcome) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putString("SHOP_WELCOME", welcome);
        sharedPreferencesEditor.apply();
    }

    /**
     * Returns a fixed thank-you greeting until a welcome text has been saved.
     */
    public static String readShopWelcome(Context context) {
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getString("SHOP_WELCOME", "谢谢惠顾，欢迎下次光临！");
    }

    public static void writeBlePrinter(Context context, String printerName) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putString("BLE_PRINTER_NAME", printerName);
        sharedPreferencesEditor.apply();
    }

    public static String readBlePrinter(Context context) {
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getString("BLE_PRINTER_NAME", "");
    }

    /**
     * deviceSn is not checked; a null serial is concatenated as "null", giving the key
     * DEVICE_FORMULA_null_ followed by the type.
     */
    public static void writeFormula(Context context, String deviceSn, int type, String formula) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putString("DEVICE_FORMULA_" + deviceSn + "_" + type, formula);
        sharedPreferencesEditor.apply();
    }

    public static String readFormula(Context context, String deviceSn, int type) {
        return context.getSharedPreferences("Fishery TAG", Context.MODE_PRIVATE).getString("DEVICE_FORMULA_" + deviceSn + "_" + type, "");
    }
}
