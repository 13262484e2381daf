package rotd.gp;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** JOBS 2: MainActivity inits the SDK, asks the version and starts the engine behind the launch image. */
public class StartTest extends AppTestBase {
    @Test
    public void startsEngineOnReleasePageAfterVersionRequest() throws Exception {
        startApp();
        assertTrue(engine.loadedUrl.contains("index_dis.html"));
        assertEquals(ComConst.HOST_RELEASE, ComConst.HOST_PATH);
        assertEquals(1, server.requests("/ver/get").size());
        // the launch image covers the root layout
        assertEquals(1, engine.getRootFrameLayout().getChildCount());
        assertFalse(engine.paused);
    }
}
