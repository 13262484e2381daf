package rotd.gp;

import android.os.Build;

/**
 * Device fields sent to the game with the login message.
 */
public class DeviceUtils {

    /** 设备型号 */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** 系统 SDK 版本 */
    public static int getDeviceSDK() {
        // The API level as an int, e.g. 29. getDeviceAndroidVersion gives the release name, e.g.
        // "10".
        return Build.VERSION.SDK_INT;
    }

    /** 安卓版本 */
    public static String getDeviceAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 设备厂商 */
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }
}
