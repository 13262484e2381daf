package com.pelrenor.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelrenor.mobile.dialog.BindingEmailTipDialog;
import com.pelrenor.mobile.dialog.LoginDialog;

import com.pelrenor.mobile.utils.DevicesUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import rotd.gp.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Channel SDK helpers: the login chooser, clicks and typing by id name, activities the app starts. */
public abstract class ChannelTestBase extends AppTestBase {

    /** A new process has seen no login tap yet. */
    @Before
    public void forgetLastLoginTap() {
        // The field is static, so a tap from an earlier test in the same JVM could make this
        // test's first login tap count as a double tap. Zero clears it.
        ReflectionHelpers.setStaticField(DevicesUtil.class, "mLastClickTime", 0L);
    }

    /** The game asks to log in; the chooser opens with the privacy box ticked as asked. */
    protected LoginDialog chooser(boolean agree) throws Exception {
        startApp();
        game("{\"key\":\"login\"}");
        LoginDialog dialog = waitForDialog(LoginDialog.class);
        // Leaving the box unticked lets a test check that the chooser refuses to log in without
        // consent.
        if (agree) click(dialog, "checkbox");
        return dialog;
    }

    /** A guest logs in; the bind-email tip that follows for an unbound guest is put away. */
    protected void guestLogin() throws Exception {
        click(chooser(true), "anonymous_btn");
        waitForSent("login", 1);
        click(waitForDialog(BindingEmailTipDialog.class), "fun_btn_cancel");
    }

    protected void click(Dialog dialog, String id) {
        click(dialog.getWindow().getDecorView(), id);
    }

    protected void click(View root, String id) {
        View v = view(root, id);
        assertNotNull("no view " + id, v);
        // idle() runs the main looper, so the work the click posts has finished before the caller
        // asserts.
        v.performClick();
        idle();
    }

    /**
     * The view must be a TextView. Unlike click, this does not idle, so typing posts nothing.
     */
    protected void type(View root, String id, String text) {
        ((TextView) view(root, id)).setText(text);
    }

    protected String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    /** Builds the activity the app asked Android to start, as Android would. */
    protected <T extends Activity> T started(Class<T> type) {
        // This takes the intent off the queue, so each call checks the next start. A start nobody
        // checks makes the following call fail its class check.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the activity's views exist when it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The script bridge a page of this activity's WebView would call. */
    protected Object bridge(Activity activity, String webViewId) {
        WebView web = view(activity.getWindow().getDecorView(), webViewId);
        // "AndroidOc" is the name the bridge is registered under in the WebView.
        return shadowOf(web).getJavascriptInterface("AndroidOc");
    }

    protected String lastUrl(View root, String webViewId) {
        return shadowOf((WebView) view(root, webViewId)).getLastLoadedUrl();
    }
}
