/*
 * Builds device identifier strings from the IMEI, the Wi-Fi MAC address, build fields and
 * Constant.currentVersion. getPushToken returns a saved token or builds and saves a new one in
 * PushTokenPref_, so later calls return the same value. getDeviceInfo joins model, OS release,
 * MAC, IMEI and version into one colon-separated line, getting the MAC from getWiFiMacAdd.
 * getDeviceInfo_YM returns JSON with "mac" and a device_id that falls back from IMEI to MAC to
 * ANDROID_ID. Reading the IMEI and MAC needs the phone-state and Wi-Fi-state permissions.
 */
package com.mellenor.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mellenor.Constant;

import java.util.UUID;

import org.json.JSONObject;

public class DeviceUtils {

    /**
     * 获取推送 token
     * 如果获取不到就自动生成
     * @return
     */
    public static String getPushToken(Context mContext) {
        // A null context yields null, and nothing is saved.
        if (mContext == null) {
            return null;
        } else {
            //获取保存的 token
            PushTokenPref_ pushTokenPref = new PushTokenPref_(mContext);
            // Once a token has been saved it is returned unchanged on every later call.
            String token = pushTokenPref.pushToken().get();
            if (!TextUtils.isEmpty(token)) {
                return token;
            }

            //如果 token 为空，生成新的 token 并保存
            StringBuilder sb = new StringBuilder();
            //获取imei号
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // If getDeviceId returns null, StringBuilder.append writes the text "null" into the
            // token.
            String imei = tm.getDeviceId();
            //生成随机码
            UUID uuid = UUID.randomUUID();
            // Removing the dashes leaves 32 hex characters.
            String uuidStr = uuid.toString().replaceAll("-", "");

            sb.append("AD")
                    .append("_").append(imei)
                    .append("_").append(Constant.currentVersion)
                    .append("_").append(uuidStr);
            // Keeps the first 40 characters. For example, a 15-digit IMEI and version 1 give "AD_"
            // (3) + 15 + "_" + "1" + "_" = 21 characters, then 32 hex characters, 53 in all; the
            // token keeps only the first 19 hex characters.
            String newToken = sb.substring(0, 40);
            // apply writes the preference asynchronously, but the new value is returned at once.
            pushTokenPref.edit().pushToken().put(newToken).apply();
            return newToken;
        }
    }

    /**
     *
     * 格式 AD:Device_XXX:OS_X:MAC_XXXXXXXXXXXX:IDFA_:3G_XXXX:Ver_X
     *
     * @param mContext
     * @return
     */
    public static String getDeviceInfo(Context mContext) {
        // Unlike getPushToken, there is no null-context check here.
        StringBuilder sb = new StringBuilder();
        String device_model = android.os.Build.MODEL;
        String version_release = Build.VERSION.RELEASE;
        String mac_address = getWiFiMacAdd(mContext);
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();

        sb.append("AD")
                .append(":Device_").append(device_model)
                .append(":OS_").append(version_release)
                .append(":MAC_").append(mac_address)
                .append(":IDFA_")
                .append(":3G_").append(imei)
                .append(":Ver_").append(Constant.currentVersion);
        String deviceInfo = sb.toString();
        // Removes spaces from every part. For example, a model "ABC 1" with release "9" starts the
        // string "AD:Device_ABC1:OS_9". IDFA is always left empty.
        return deviceInfo.replaceAll(" ", "");
    }

    
    /**
     * 获取wifi的物理地址
     * @param mContext
     * @return
     */
    public static String getWiFiMacAdd(Context mContext) {
        // A null context gives an empty string, not null.
        String macAddress = "";
        if (mContext == null) {
            return macAddress;
        } else {
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            macAddress = info.getMacAddress();

            return macAddress;
        }
    }

    /**
     * {
         "mac":"xxxx",
         "device_id":"xxxx"
     }
     * @return
     */
    public static String getDeviceInfo_YM(Context mContext) {
        // Any exception, including a missing service, is printed and turns into a null result.
        String deviceInfo = null;
        try {
            JSONObject mOptions = new JSONObject();
            // imei
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();

            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String mac_address = info.getMacAddress();
            //put of mac
            mOptions.put("mac", mac_address);

            //put of device_id
            if (TextUtils.isEmpty(device_id)) {
                // Fallback order for device_id: IMEI first, then the MAC, then ANDROID_ID. For
                // example, with no IMEI and a MAC "aa", device_id is "aa".
                device_id = mac_address;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            mOptions.put("device_id", device_id);
            deviceInfo = mOptions.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceInfo;
    }
}
