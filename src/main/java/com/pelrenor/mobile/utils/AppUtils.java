/*
 * Static helpers that read details of the host app from its PackageManager, load launcher icons at
 * the launcher's large-icon density, and start outside activities such as the Play Store page,
 * Facebook, Discord, Twitter or a browser. Package lookups and activity starts use the Application
 * held by the FunSDK singleton, while icon resources and the notification dialog use its current
 * Activity, so FunSDK must hold both before these methods run. Lookups catch their failures and
 * return a default value or the system default icon. Several launchers retry with a plain VIEW
 * intent when the target app is missing.
 */
package com.pelrenor.mobile.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.pelrenor.mobile.dialog.SDKAlertDialog;
import com.pelrenor.mobile.permissions.OnPermissionCallback;
import com.pelrenor.mobile.permissions.Permissions;
import com.dorratia.ninefuncdk.R;

import java.util.List;

public class AppUtils {

    /**
     * Returns the manifest versionCode; if the package lookup throws NameNotFoundException, the
     * initial value 1 is returned.
     */
    public static int getAppVersion() {
        PackageManager packageManager = FunSDK.getInstance().getApplication().getPackageManager();
        int appVersion = 1;
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(FunSDK.getInstance().getApplication().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            appVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtil.e("getApkVersion exception, return 0.0.0. error= " + e.getMessage());
        }
        return appVersion;
    }

    /**
     * Returns the manifest versionName, or "0.0.0" when the package lookup fails; a manifest
     * without versionName gives null, since PackageInfo leaves that field unset.
     */
    public static String getVersionName() {
        String version = "0.0.0";
        try {
            PackageManager packageManager = FunSDK.getInstance().getApplication().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(FunSDK.getInstance().getApplication().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtil.e("getApkVersion exception, return 0.0.0. error= " + e.getMessage());
        }
        return version;
    }

    /**
     * Returns the label the package manager shows for this app; any exception, including the cast
     * to String failing, yields "".
     */
    public static String getAppName() {
        Context context = FunSDK.getInstance().getApplication();
        String applicationName = "";
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            applicationName = ((String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applicationName;
    }

    /**
     * Loads the platform default app icon through getFullResIcon(Resources, int); every icon
     * lookup below falls back to it.
     */
    public static Drawable getFullResDefaultActivityIcon() {
        return getFullResIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    /**
     * Loads iconId from resources at the density the launcher uses for large icons, as reported by
     * the ActivityManager of FunSDK's current Activity; a missing resource or a null drawable
     * gives the system default icon instead.
     */
    public static Drawable getFullResIcon(Resources resources, int iconId) {
        Drawable d;
        try {
            d = resources.getDrawableForDensity(iconId, ((ActivityManager) FunSDK.getInstance().getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconDensity());
        } catch (Resources.NotFoundException e) {
            d = null;
        }
        return (d != null) ? d : getFullResDefaultActivityIcon();
    }


    /**
     * Instance overload that resolves another package's resources by name; a package that is not
     * found, or an iconId of 0, which means no icon, gives the system default icon.
     */
    public Drawable getFullResIcon(String packageName, int iconId) {
        Resources resources = null;
        try {
            resources = FunSDK.getInstance().getActivity().getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (resources != null) && (iconId != 0) ? this
                .getFullResIcon(resources, iconId) : getFullResDefaultActivityIcon();
    }

    /**
     * Uses the activity half of a resolved intent match and delegates to
     * getFullResIcon(ActivityInfo).
     */
    public Drawable getFullResIcon(ResolveInfo info) {
        return getFullResIcon(info.activityInfo);
    }

    /**
     * getIconResource gives the activity's own icon, or its application's icon when the activity
     * has none, and the icon is loaded from that application's resources; a missing package or an
     * id of 0 falls back to the system default icon.
     */
    public static Drawable getFullResIcon(ActivityInfo info) {
        Resources resources = null;
        try {
            resources = FunSDK.getInstance().getActivity().getPackageManager().getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (resources != null) {
            int iconId = info.getIconResource();
            if (iconId != 0) {
                return getFullResIcon(resources, iconId);
            }
        }
        return getFullResDefaultActivityIcon();
    }

    /**
     * Finds this app's launcher entry by querying every MAIN/LAUNCHER activity and keeping the one
     * whose package equals getApkPkgName(); if several entries match, the loop keeps the last.
     * With no match it returns the system default icon.
     */
    public static Drawable getAppIcon() {
        PackageManager packageManager = FunSDK.getInstance().getActivity().getPackageManager();
        String packageName = null;
        ResolveInfo appResolveInfo = null;
        Intent mainIntent = new Intent("android.intent.action.MAIN", null);
        mainIntent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            packageName = resolveInfo.activityInfo.packageName;
            if (packageName.equals(getApkPkgName())) {
                appResolveInfo = resolveInfo;
                LogUtil.i("getAppIcon packageName " + packageName);
                LogUtil.i("getAppIcon ResolveInfo info " + resolveInfo);
            }
        }
        return appResolveInfo != null ? getFullResIcon(appResolveInfo.activityInfo) : getFullResIcon(Resources.getSystem(),
                android.R.mipmap.sym_def_app_icon);
    }


    /**
     * Package name of the Application held by FunSDK; used to match launcher entries, read
     * manifest metadata and build the Play Store link.
     */
    public static String getApkPkgName() {
        return FunSDK.getInstance().getApplication().getPackageName();
    }


    /**
     * 从manifest中获取mate-data
     *
     * @param mKey key值
     * @return String类型
     */
    public static String getStringFromMateData(String mKey) {
        // A key absent from the metadata, a missing bundle or a failed lookup all yield "".
        String resultData = "";
        try {
            ApplicationInfo applicationInfo = FunSDK.getInstance().getApplication().getPackageManager()
                    .getApplicationInfo(FunSDK.getInstance().getApplication().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (null != bundle) {
                // Prepending the empty resultData leaves the value unchanged; getString with a
                // default gives "" when the key is absent or holds a value that is not a String.
                resultData = resultData + bundle.getString(mKey, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultData;
    }

    /**
     * 从manifest中获取mate-data
     *
     * @param mKey key值
     * @return int类型
     */
    public static int getIntFromMateData(String mKey) {
        // 0 is returned when the lookup throws, when there is no metadata bundle or when the key
        // is absent; Bundle.getInt also gives 0 for a key whose value is not an int.
        int resultData = 0;
        try {
            ApplicationInfo applicationInfo = FunSDK.getInstance().getApplication().getPackageManager()
                    .getApplicationInfo(FunSDK.getInstance().getApplication().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (null != bundle) {
                resultData = bundle.getInt(mKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultData;
    }

    /**
     * 启动google商店进行评价
     */
    public static void launchAppDetail(int starScore) {
        try {
            // Opens this app's details page in the Play Store app by pinning the intent to that
            // package; FLAG_ACTIVITY_NEW_TASK is required because the start uses the Application
            // context, not an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + AppUtils.getApkPkgName());
            intent.setPackage("com.android.vending");
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FunSDK.getInstance().getApplication().startActivity(intent);
            // The star score is saved only after startActivity returns, so if the store app is
            // missing, ActivityNotFoundException skips the save and is only logged.
            SPUtil.share("GOOGLE_SCORE_STARS", starScore);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w("launchAppDetail:" + e.getMessage());
        }
    }

    /**
     * 调用facebook的app打开粉丝页 或web网站 如果未安装facebook app默认使用浏览器打开网页
     *
     * @param pageUrl 粉丝页的统一资源定位
     * @param fbId    facebook 粉丝页ID
     */
    public static void openFacebookPage(String pageUrl, String fbId) {
        Context context = FunSDK.getInstance().getApplication();
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        String facebookUrl;
        // NEW_TASK is required to start from the Application context; the same three flags are
        // used again by startOutSideWeb.
        facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            // getApplicationInfo throws NameNotFoundException when the Facebook app is not
            // installed, which lands in the catch and opens pageUrl; an installed but disabled app
            // takes the else branch to the same URL.
            boolean isFacebookInstalled = context.getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled;
            if (isFacebookInstalled) {
                int versionCode = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
                // Facebook app versions at or above this versionCode get the facewebmodal link
                // that wraps the full page URL; older versions get a page link built from fbId.
                if (versionCode >= 3002850) {
                    facebookUrl = "fb://facewebmodal/f?href=" + pageUrl;
                } else {
                    facebookUrl = "fb://page/" + fbId;
                }
                facebookIntent.setData(Uri.parse(facebookUrl));
            } else {
                facebookIntent.setData(Uri.parse(pageUrl));
            }
            context.startActivity(facebookIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // The retry sits outside any try, so if nothing can handle pageUrl, the exception
            // reaches the caller.
            facebookIntent.setData(Uri.parse(pageUrl));
            context.startActivity(facebookIntent);
        }
    }

    public static void openFacebookHomePage(String facebookId) {
        // Appends the id to the facebook.com base address and also passes the id on, for the link
        // that older app versions use.
        String homePageUrl = "https://www.facebook.com/" + facebookId;
        openFacebookPage(homePageUrl, facebookId);
    }

    /**
     * 调用facebook的app打开粉丝群页面 或web网站 如果未安装facebook app默认使用浏览器打开网页
     */
    public static void openFacebookGroupPage(String fbFansPageUrl) {
        // Splitting on the groups prefix leaves the group id as element 1, with an empty element 0
        // when the prefix starts the string; a URL without the prefix gives a single element and
        // is only logged.
        String[] fbResult = fbFansPageUrl.split("https://www.facebook.com/groups/");
        try {
            if (fbResult.length >= 2) {
                openFacebookPage(fbFansPageUrl, fbResult[1]);
            } else {
                LogUtil.i("facebook fans group config error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开discord app的群
     */
    public static void openDiscordPage(String discordUrl) {
        // Tries the Discord app first by restricting the intent to its package; if it is missing,
        // ActivityNotFoundException triggers an unrestricted VIEW intent so any app that handles
        // the URL, such as a browser, can open it.
        Context context = FunSDK.getInstance().getApplication();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(discordUrl));
            intent.setPackage("com.discord");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(discordUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * 打开推特群
     */
    public static void openTwitterPage(String twitterFansPageUrl) {
        Context context = FunSDK.getInstance().getApplication();
        // No fallback: a URL that nothing handles throws ActivityNotFoundException to the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterFansPageUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 检查手机上是否安装了FaceBook
     *
     * @return 有安装返回true, 否则返回false
     */
    public static boolean isFacebookInstall() {
        // True only when the Facebook app is installed and enabled; a failed lookup counts as not
        // installed.
        Context context = FunSDK.getInstance().getApplication();
        try {
            return context.getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 外部网页
     */
    public static void startOutSideWeb(String url) {
        // Opens url in whichever app handles VIEW for it; nothing is caught, so an unhandled URL
        // throws to the caller.
        Context context = FunSDK.getInstance().getApplication();
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        webIntent.setData(Uri.parse(url));
        context.startActivity(webIntent);
    }

    /**
     * Returns without calling apiCallBack when the permission check already passes. Otherwise it
     * shows a dialog: the first listener passed only dismisses it, so apiCallBack is never called
     * on that path, while the second dismisses it and then requests the permission.
     */
    public static void requestNotificationPermission(final ApiCallBack<String> apiCallBack) {
        final Context context = FunSDK.getInstance().getActivity();
        if (Permissions.isGranted(context, "android.permission.NOTIFICATION_SERVICE")) {
            return;
        }
        String btnCancel = context.getString(R.string.fun_cancel);
        SDKAlertDialog.showDialog(context, "",
                context.getString(R.string.fun_opean_notification_permission), btnCancel,
                "", false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Permissions.with(context).permission("android.permission.NOTIFICATION_SERVICE")
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        // apiCallBack may be null, so each result, SUCCESS on
                                        // grant and FAIL on denial, is reported only when a
                                        // callback was given.
                                        if (apiCallBack != null) {
                                            apiCallBack.onFinished(Constants.StatusCode.SUCCESS, "");
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        if (apiCallBack != null) {
                                            apiCallBack.onFinished(Constants.StatusCode.FAIL, "");
                                        }
                                    }
                                });
                    }
                });

    }
}
