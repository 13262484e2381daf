package rotd.gp;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.pelrenor.mobile.dialog.FloatMenuDialog;
import com.pelrenor.mobile.dialog.LoginDialog;
import com.pelrenor.mobile.floatView.FloatView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** JOBS 17 (user_center) and 20, after a guest login. */
public class LoggedInTest extends AppTestBase {
    private void guestLogin() throws Exception {
        game("{\"key\":\"login\"}");
        LoginDialog chooser = waitForDialog(LoginDialog.class);
        view(chooser, "checkbox").performClick();
        view(chooser, "anonymous_btn").performClick();
        waitForSent("login", 1);
        settle();
    }

    private FloatMenuDialog shownCenter() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof FloatMenuDialog && d.isShowing()) return (FloatMenuDialog) d;
        }
        return null;
    }

    @Test
    public void userCenterOpensPersonalCenter() throws Exception {
        startApp();
        guestLogin();
        game("{\"key\":\"user_center\"}");
        assertTrue(((TextView) view(shownCenter(), "tv_name")).getText().toString().startsWith("guest"));
    }

    @Test
    public void pauseAndResumeReachEngineAndBothSdkLayers() throws Exception {
        startApp();
        guestLogin();
        View floatButton = FloatView.getInstance().getContentView();
        assertEquals(View.VISIBLE, floatButton.getVisibility());
        controller.pause();
        idle();
        assertTrue(engine.paused);
        assertEquals(View.GONE, floatButton.getVisibility());
        controller.resume();
        idle();
        assertFalse(engine.paused);
        assertEquals(View.VISIBLE, floatButton.getVisibility());
    }
}
