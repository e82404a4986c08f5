// Small working replacement for the Umeng common SDK's device facts (not served here): the
// device's ANDROID_ID and the Wi-Fi interface's MAC address, or Android's placeholder for it.
package com.umeng.commonsdk.statistics.common;

import android.content.Context;
import android.provider.Settings;

import java.net.NetworkInterface;

public class DeviceConfig {
    public static String getDeviceIdForGeneral(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMac(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address != null && address.length == 6)
                return String.format("%02x:%02x:%02x:%02x:%02x:%02x",
                        address[0], address[1], address[2], address[3], address[4], address[5]);
        } catch (Exception ignored) {
        }
        return "02:00:00:00:00:00";
    }
}
