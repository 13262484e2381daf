package start;

import android.Manifest;

import rotd.gp.MyApplication;

import static org.robolectric.Shadows.shadowOf;

/** The app as installed: Android grants the manifest's normal permissions at install, Robolectric does not. */
public class InstalledApplication extends MyApplication {
    @Override
    public void onCreate() {
        // Granted before super.onCreate, so the app's start-up already finds these permissions.
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK);
        super.onCreate();
    }
}
