/*
 * Static helpers that gather device and environment facts: locale, identifiers, CPU, memory and
 * storage figures, battery, network addresses, root and emulator checks, plus two tap-throttling
 * checks. Values come from Android system services reached through FunSDK's Application, from
 * files under /proc and /sys, and from shell commands. Many readers catch their failures and
 * return a fallback such as null, 0, 1, "no" or "N/A". The static click timestamps are shared by
 * every caller in the process.
 */
package com.pelrenor.mobile.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelrenor.mobile.base.FunSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class DevicesUtil {
	/**
	 * Window, in milliseconds, within which isFastDoubleClick treats a call as a repeat.
	 */
	private static final long mIntervalTime = 1500;
	/**
	 * Time of the last call that isFastDoubleClick accepted; 0 until the first call.
	 */
	private static long mLastClickTime;
	/**
	 * Time of the previous isdoubleclick call; 0 means no call has happened yet.
	 */
	private static long firsttime;

	public static String getLocalLanguage() {
		Locale locale;
		// LocaleList exists from API 24, and its first entry is the user's top preference; older
		// releases use the default Locale.
		if (Build.VERSION.SDK_INT >= 24) {
			locale = LocaleList.getDefault().get(0);
		} else {
			locale = Locale.getDefault();
		}
		String lang = locale.getLanguage().toLowerCase() + "_" + locale.getCountry().toLowerCase();
		LogUtil.i("lang : " + lang);
		// The combined lang string is only logged; the returned code comes from
		// getLocalLanguageFormat.
		return getLocalLanguageFormat(locale.getLanguage().toLowerCase(), locale.getCountry().toLowerCase());
	}

	/**
	 * 格式化本地语言配置
	 */
	public static String getLocalLanguageFormat(String language, String country) {
		// Maps any input to one of three codes: Chinese with a country containing mo, hk or tw
		// gives zh_hk, other Chinese gives zh_cn, and every other language gives en_us; e.g.
		// ("zh","tw") gives zh_hk and ("ja","jp") gives en_us.
		String lang = "en_us";
		if (language.equals("zh")) {
			if (!country.contains("mo") && !country.contains("hk")
					&& !country.contains("tw")) {
				lang = "zh_cn";
			} else {
				lang = "zh_hk";
			}
		}
		return lang;
	}
	
	/**
	 * 获取Android ID
	 */
	public static String getAndroidId() {
		return Settings.System.getString(FunSDK.getInstance().getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	/**
	 * 获取唯一id：格式：UUID + “-” + timestamp
	 */
	public static String  getUniqueID() {
		// Created once and stored under FUN_UNIQUE_ID, so later calls return the stored value; an
		// empty stored value causes a new id to be made and stored.
		String uniqueID = SPUtil.getString("FUN_UNIQUE_ID");
		if (uniqueID.equals("")) {
			// Format: a random UUID, a hyphen, then the creation time in epoch milliseconds.
			uniqueID = UUID.randomUUID().toString() + "-" + System.currentTimeMillis();
			LogUtil.d("uniqueID: " + uniqueID);
			SPUtil.share("FUN_UNIQUE_ID", uniqueID);
		}
		return uniqueID;
	}
	/**
	 * 主动获取google广告ID
	 */
	public static void setGAID(final Context context) {
		// Starts the advertising-id lookup on a new thread and returns at once; any failure there
		// is only printed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					LogUtil.d("beging setGAID");
					AdvertisingIdClient.getGoogleAdId(context);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
	
	/**
	 * 防重复点击
	 */
	public static boolean isFastDoubleClick(Context context) {
        long nowTime = System.currentTimeMillis();
        // Only a false result updates mLastClickTime, so repeats are measured from the last
        // accepted tap; e.g. calls at 0, 1000 and 1600 ms give false, true, false.
        if (nowTime - mLastClickTime < mIntervalTime) {
            return true;
        }
        mLastClickTime = nowTime;
        return false;
    }

	/**
	 * Unlike isFastDoubleClick, every call after the first replaces firsttime, so the gap is
	 * always to the call just before; the first call only records the time and returns false.
	 * limittime is in seconds, e.g. with limittime 2, calls 1.5 s apart give true and calls 2.5 s
	 * apart give false.
	 */
	public static boolean isdoubleclick(int limittime)
	{
	    boolean is=false;
	    if(firsttime==0)
	    {
	        //第一次点击
	        firsttime=new Date().getTime();
	    }
	    else
	    {
	        //不是第一次点击
	        long thistime=new Date().getTime();//获取此次时间
	        long timeofdouble;//两次时间差
	        timeofdouble=thistime-firsttime;
	        //将此次时间设置为第一次时间
	        firsttime=thistime;
	        if(timeofdouble<=(limittime*1000)){
	            is = true;//连击
	        }

	    }
	    return is;

	}

	/***
	 * 隐藏弹出来的键盘
	 */
	public static void hideSoftInputForDialogFragment(View view,Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}


	/***
	 * 隐藏弹出来的键盘，返回键盘之前是否可见
	 */
	public static boolean checkInputMethodVisible(Activity activity,View view) {
		InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

		// hideSoftInputFromWindow returns true only when it actually hid the keyboard, so the
		// result doubles as a was-visible flag; flags of 0 do not limit the hide to a keyboard
		// that was shown implicitly.
		boolean wasVisible = inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		if (wasVisible){
			return true;
		}

		return false;
	}

	/**
	 * 得到cpu 的型号
	 */
	public static String getCpuName(){
    	String CPU ="no";
    	try (FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr))
		{
			// Only the first line of /proc/cpuinfo is read, and the text after its first colon and
			// whitespace is returned; an unreadable file, an empty line or a line without a colon
			// leaves "no".
			String text = br.readLine();
				if(!TextUtils.isEmpty(text)){
					String[] array=text.split(":\\s+", 2);
					CPU = array[1];
				}
        } catch (Exception e)
        {
			e.printStackTrace();
        }
    	return CPU;
    }

	/**
	 * 得到cpu 的核心数
	 */
	public static int getNumCpuCores() {
		try {
			File dir = new File("/sys/devices/system/cpu/");
			// Counts entries named cpu followed by digits, such as cpu0 or cpu7, which skips
			// siblings like cpufreq; any failure, including listFiles returning null, gives 1.
			File[] files = dir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					if(Pattern.matches("cpu[0-9]+", file.getName()))
						return true;
					return false;
				}
			});
			return files.length;
		}
		catch(Exception e) {
			e.printStackTrace();
			LogUtil.e("Failed to count number of cores, defaulting to 1" + e.toString());
			return 1;
		}
	}
	/**
	 * 获取手机总内存
	 */
    public static long getTotalMemory() {
	long memroySize = 0;
	try {
	   // /proc/meminfo文件的第一行
	   FileReader fileReader = new FileReader("/proc/meminfo");
	   BufferedReader reader = new BufferedReader(fileReader, 8192);
	   // 读取meminfo 第一行的总内存大小
	   String[] memroySizeArray = reader.readLine().split("\\s+");
	   memroySize = Integer.valueOf(memroySizeArray[1]).intValue();
	   reader.close();
	  } catch (IOException e) {
	  }

	 return memroySize;
	 }
	/**
	 * 本地区域代码
	 */
	public static String getCountryCode(){
		String countryCode = null;
		try {
			TelephonyManager tm = (TelephonyManager)FunSDK.getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			// Null when the telephony service lookup or the call throws; otherwise the SIM's
			// country code, upper-cased.
			countryCode = tm.getSimCountryIso().toUpperCase();//获取 SIM 卡提供的国家代码:cn,us
		}catch (Exception e){
			e.printStackTrace();
		}
		LogUtil.i("countryCode = " + countryCode);

	    return countryCode;
	}
	
    public static String getDeviceName() {
		String deviceName = null;
		try{
			Log.i("FUN_100", "device name , sdk : " + android.os.Build.VERSION.SDK_INT);
			// The device_name global setting is read only above API 25; older releases return
			// null.
			if(android.os.Build.VERSION.SDK_INT > 25 ) {
				deviceName = android.provider.Settings.Global.getString(FunSDK.getInstance().getApplication().getContentResolver(), "device_name");
				Log.i("FUN_100", "setting global deviceName : " + deviceName);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return deviceName;
	}

	/**
	 * 得到基带版本号
	 * 通过反射调用SystemProperties
	 */
	public static String getBaseBandVer(){
		String Version = "";
		try {
			// SystemProperties is a hidden platform class, so it is reached by reflection; get
			// returns "no message" when the baseband property is unset, and any reflection failure
			// leaves "".
			Class cl = Class.forName("android.os.SystemProperties");
			Object invoker = cl.newInstance();
			Method m = cl.getMethod("get", new Class[]{ String.class, String.class });
			Object result = m.invoke(invoker, new Object[]{"gsm.version.baseband", "no message"});
			Version = (String)result;
		}catch (Exception e){
			e.printStackTrace();
		}
		return Version;
	}
	/**
	 * 获取是否是有无光感功能，1 表示有
	 */
	public static int hasLightSensorManager(){
		SensorManager sensorManager = (SensorManager) FunSDK.getInstance().getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		// 1 when a default light sensor exists, else 0.
		return sensor != null ? 1 : 0;
	}

    public static long getTotalInternalMemorySize() {
		try {
			 File path = Environment.getDataDirectory();
			 StatFs stat = new StatFs(path.getPath());
			 long blockSize = stat.getBlockSize();
			 long totalBlocks = stat.getBlockCount();
			 // Total size of the data partition in KB: block count times block size, divided by
			 // 1024; e.g. 1,000,000 blocks of 4096 bytes gives 4,000,000 KB.
			 return (totalBlocks * blockSize) / 1024L;

		}catch (Exception e){
			e.printStackTrace();
		}
		return 0;
	}

	/**
	  * 存储 - 可用内部存储大小，返回KB单位
	  */
	 public static long getAvailableInternalMemorySize() {

		 try {
			 File path = Environment.getDataDirectory();
			 StatFs stat = new StatFs(path.getPath());
			 long blockSize = stat.getBlockSize();
			 long availableBlocks = stat.getAvailableBlocks();
			 // Same arithmetic as the total size, but counting only the blocks available to the
			 // app.
			 return (availableBlocks * blockSize) / 1024L;

		 }catch (Exception e){
			 e.printStackTrace();
		 }
		 return 0;
	 }
	 public static long getAvailMemory() {
		 Application  context   = FunSDK.getInstance().getApplication();
		 ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		 ActivityManager.MemoryInfo mi = new ActivityManager. MemoryInfo();
		 am.getMemoryInfo(mi);
		 // System-wide available RAM from ActivityManager, converted from bytes to KB.
		 return mi.availMem/1024 ;

	 }
	/**
	 * 最大CPU频率
	 */
	public static String getMaxCpuFreq() {
		String result = "N/A";
		        try {
		 // Reads cpu0's maximum frequency through cat; the sysfs value is in kHz.
		 String[] cmd = {"/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
		 ProcessBuilder bd = new ProcessBuilder(cmd);
		 Process pc  = bd.start();
		 InputStream is = pc.getInputStream();
		byte[] bytes =new byte[24];
		String sourceString ="";
		 while(is.read(bytes)!=-1){
			 sourceString += new String(bytes);
		}
		 is.close();
		 if (!TextUtils.isEmpty(sourceString)) {
	 		 // e.g. 1804800 kHz gives 1804.8, formatted as 1804.80; output that does not parse as
	 		 // a number leaves "N/A".
	 		 double frequencyKHz = Double.parseDouble(sourceString);
	 		 //得到单位是MHz的频率，而不是HZ的频率
				double frequence = frequencyKHz/1000.0;
				DecimalFormat df = new DecimalFormat("##0.00");
				result = df.format(frequence);
			}
		        }catch (Exception e){
					e.printStackTrace();
		        }

		return result.trim();
		 }

	/**
	 * 判断是否有ROOT权限
	 */
	public static boolean isRoot() {
		// Root is reported only when an su binary exists at one of two fixed paths and its ls -l
		// listing shows an execute or setuid flag.
		if (new File("/system/bin/su").exists() && isCanExecute("/system/bin/su")) {
			return true;
		} else if (new File("/system/xbin/su").exists() && isCanExecute("/system/xbin/su")) {
			return true;
		}
		return false;
	}

	private static boolean isCanExecute(String filePath) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("ls -l " + filePath);
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String str = in.readLine();
			if (str != null && str.length() >= 4) {
				// In ls -l output the fourth character is the owner's execute slot: x means
				// executable, and s means setuid plus executable.
				char flag = str.charAt(3);
				if (flag == 's' || flag == 'x')
					return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				// Destroying the process in finally releases it whether or not the read succeeded.
				process.destroy();
			}
		}
		return false;
	}

	/**
	 * 获取当前的电量
	 */
	public static int getBattery() {
		Integer battery =0;
		Application  context   = FunSDK.getInstance().getApplication();
		BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
		// Battery level as a percentage from BATTERY_PROPERTY_CAPACITY; isSimulator treats a value
		// of 0 or below as no battery.
		battery = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		return battery;
	}


	/**
	 * 获取本地DNS地址
	 */
	public static String getLocalDNS()
    {
        Process process = null;
        BufferedReader in = null;
        String dns = null;
        try
        {
            // Reads the net.dns1 system property through getprop; null when the command fails or
            // prints nothing.
            process = Runtime.getRuntime().exec("getprop net.dns1");
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            dns = in.readLine();
        } catch (IOException e)
        {
        }
        finally
        {
            try
            {
                if (in != null) in.close();
            } catch (IOException e)
            {
            }
            if (process != null) process.destroy();
        }
        return dns;
    }
	public static String getServerIp()
	{

		WifiManager wifiManager = (WifiManager) FunSDK.getInstance().getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// 获取DhcpInfo对象
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		// 获取DHCP服务器的IP地址
		int serverAddress = dhcpInfo.serverAddress;

		// serverAddress holds the IPv4 bytes lowest first, so the lowest byte becomes the first
		// dotted number and each shift by 8 reaches the next; masking with 0xFF also drops the
		// sign bits that >> copies into the top byte.
		String serverIp = ((serverAddress & 0xFF)
							+ "." + ((serverAddress >> 8) & 0xFF)
							+ "." + ((serverAddress >> 16) & 0xFF)
							+ "." + (serverAddress >> 24 & 0xFF));

		return serverIp;
	}
	/**
	 * 判断是否是模拟器
	 */
	public static boolean isSimulator() {
		// Reports an emulator when any check hits: no light sensor, a battery level of 0 or below,
		// root found by isRoot, or no camera-flash feature; the checks run in that order and stop
		// at the first hit.
		Context ctx = FunSDK.getInstance().getApplication();
		 SensorManager sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		 Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		 Intent dialIntent = new Intent();
		 dialIntent.setData(Uri.parse("tel:" + "123456"));//电话号码
		 dialIntent.setAction(Intent.ACTION_DIAL);

		 dialIntent.resolveActivity(ctx.getPackageManager());
		 if (sensor == null) {
            return true;
        }
		 if (getBattery() <= 0) {
			 return true;
		 }

		if (isRoot()) {
            return true;
        }

		PackageManager pm =ctx.getPackageManager();
		boolean isCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		if (!isCamera) {
			return true;
		}

		return false;
	}
	public static String getGoogleADId() {
		// Returns whatever SPUtil holds under FUN_GOOGLE_ADVERTISING_ID; no lookup is started
		// here.
		return SPUtil.getString("FUN_GOOGLE_ADVERTISING_ID");
	}


	/**
	 * 获取current的系统当前日期
	 * @return 日期格式为 yyyy-MM-dd HH:mm:ss.SSS
	 */
	public static String getCurrTime() {
		// A new formatter is made on each call and uses the default time zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date curDate = new Date(System.currentTimeMillis());  //获取当前时间
		return formatter.format(curDate);
	}

	public static String getCurrDate() {
		// Date only, in the same default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());  //获取当前时间
		return formatter.format(curDate);
	}
}
