package rotd.gp;

import android.os.Environment;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** JOBS 2: the version request's retries and the release/dev page choice. */
public class VersionTest extends AppTestBase {
    @Test
    public void refusedVersionRequestIsTriedFourTimesThenEngineNeverStarts() throws Exception {
        String url = ComConst.VERSION_URL;
        ComConst.VERSION_URL = url.replace("/ver/get", "/ver/gone");
        try {
            Phone.startProviders();
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> server.requests("/ver/gone").size() == 4);
            settle();
            assertEquals(4, server.requests("/ver/gone").size());
            assertNull(EgretNativeAndroid.current);
        } finally {
            ComConst.VERSION_URL = url;
        }
    }

    @Test
    public void localVersionAboveServerNativeLoadsDevPage() throws Exception {
        server.set("game.native", "0");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startApp();
        assertTrue(engine.loadedUrl.contains("index_dev.html"));
        assertEquals(ComConst.HOST_DEV, ComConst.HOST_PATH);
        assertTrue(UpdateProxy.rootPath.endsWith("/dev/"));
    }
}
