package rotd.gp;

import android.os.Environment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** JOBS 15: cache_setup, res_update, clean, sendToSave and the write-failure limit. */
public class ResourceCacheTest extends AppTestBase {
    private static final String RES = "resource/default.res.json";

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private File cached(String name) {
        return new File(UpdateProxy.rootPath + name);
    }

    private File put(String name, String text) throws Exception {
        File f = cached(name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    private byte[] served() throws Exception {
        return Files.readAllBytes(Paths.get("stubs/res/res/" + RES));
    }

    private void resUpdate(String url) {
        game("{\"key\":\"res_update\",\"data\":{\"url\":\"" + url + "\"}}");
    }

    @Test
    public void cacheSetupDownloadsMissingFileAndDropsOldNativeMd5() throws Exception {
        startApp();
        File md5 = put("resource/native_md5_1.json", "{}");
        game("{\"key\":\"cache_setup\",\"data\":{\"filename\":\"default.res.json\"}}");
        waitForSent("cache_setup", 1);
        assertEquals(1, sent("cache_setup").get(0).getInt("r"));
        assertArrayEquals(served(), Files.readAllBytes(cached(RES).toPath()));
        assertFalse(md5.exists());
    }

    @Test
    public void cacheSetupHitRepliesAtOnceWithoutDownload() throws Exception {
        startApp();
        File md5 = put("resource/native_md5_1.json", "{}");
        put(RES, "old");
        game("{\"key\":\"cache_setup\",\"data\":{\"filename\":\"default.res.json\"}}");
        assertEquals(1, sent("cache_setup").get(0).getInt("r"));
        assertTrue(md5.exists());
        assertEquals("old", new String(Files.readAllBytes(cached(RES).toPath()), "UTF-8"));
    }

    @Test
    public void resUpdateDownloadsRelativeToHostAndReportsMissingFile() throws Exception {
        startApp();
        resUpdate(ComConst.HOST_PATH + RES);
        waitForSent("res_update", 1);
        resUpdate("resource/none.json");
        waitForSent("res_update", 2);
        JSONObject ok = sent("res_update").get(0), missing = sent("res_update").get(1);
        assertEquals(RES, ok.getString("url"));
        assertEquals(1, ok.getInt("r"));
        assertArrayEquals(served(), Files.readAllBytes(cached(RES).toPath()));
        assertEquals("resource/none.json", missing.getString("url"));
        assertEquals(0, missing.getInt("r"));
        assertFalse(cached("resource/none.json").exists());
    }

    @Test
    public void sendToSaveWritesLocalMd5AndCleanEmptiesCache() throws Exception {
        startApp();
        engine.callFromGame(GameSdkUtils.SEND_TO_SAVE, "{\"a\":\"1\"}");
        File local = cached("resource/local_md5.json");
        waitFor(() -> local.length() == 9);
        assertEquals("{\"a\":\"1\"}", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
        game("{\"key\":\"clean\"}");
        assertEquals("OK!", sent("clean").get(0).getString("clean"));
        assertEquals(0, new File(UpdateProxy.rootPath).list().length);
    }

    @Test
    public void fiveFailedWritesTurnCachingOff() throws Exception {
        startApp();
        put(RES + "/block", "x");
        for (int i = 1; i <= 5; i++) {
            assertEquals(0, sent("cache_change").size());
            resUpdate(RES);
            waitForSent("res_update", i);
            assertEquals(0, sent("res_update").get(i - 1).getInt("r"));
        }
        assertEquals(0, sent("cache_change").get(0).getInt("r"));
        cached(RES + "/block").delete();
        resUpdate(RES);
        assertEquals(0, sent("res_update").get(5).getInt("r"));
    }

    @Test
    public void withoutExternalStorageUpdatesAreRefused() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        startApp();
        resUpdate(RES);
        assertEquals(0, sent("res_update").get(0).getInt("r"));
    }

    @Test
    public void secondDownloadOfSameUrlInFlightGetsNoReply() throws Exception {
        startApp();
        List<Socket> held = new CopyOnWriteArrayList<>();
        try (ServerSocket silent = new ServerSocket(0)) {
            new Thread(() -> {
                try {
                    while (true) held.add(silent.accept());
                } catch (IOException closed) {
                }
            }).start();
            ComConst.HOST_PATH = "http://127.0.0.1:" + silent.getLocalPort() + "/res/";
            resUpdate(RES);
            resUpdate(RES);
            settle();
            assertEquals(1, held.size());
            assertTrue(sent("res_update").isEmpty());
        }
        held.get(0).close();
        waitForSent("res_update", 1);
        settle();
        assertEquals(1, sent("res_update").size());
    }
}
