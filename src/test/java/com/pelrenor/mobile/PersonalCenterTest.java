/*
 * Exercises the personal center that the user_center game request opens as a FloatMenuDialog. One
 * test logs in with email and password, then walks several parts of the center. These are the
 * community link, the top-up page with the session id in its URL, the service page and its
 * certificate warning, the refused email unbind, an Apple bind and unbind through the page script,
 * and an account switch. The other test logs in as a guest and drives the bind-email form through
 * each validation message until a bind succeeds. It then deletes the account. The helpers read the
 * newest sdk_passport.php action and count getprivkey requests.
 */
package com.pelrenor.mobile;

import android.app.AlertDialog;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.pelrenor.mobile.activity.LoginAndRegActivity;
import com.pelrenor.mobile.activity.WebPayActivity;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.dialog.BindEmailDialog;
import com.pelrenor.mobile.dialog.DeleteDialog;
import com.pelrenor.mobile.dialog.FloatMenuDialog;
import com.pelrenor.mobile.dialog.UnBindTipDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** JOBS 9: the personal center; bind and unbind counts; the bind email checks. */
public class PersonalCenterTest extends ChannelTestBase {

    /**
     * Asks the game for the center, waits for its dialog and returns the root view for id lookups.
     */
    private View center() throws Exception {
        game("{\"key\":\"user_center\"}");
        return waitForDialog(FloatMenuDialog.class).getWindow().getDecorView();
    }

    /**
     * Gives the do parameter of the newest sdk_passport.php request, which tells which account
     * action the last button sent.
     */
    private String lastDo() {
        List<Map<String, String>> all = server.requests("sdk_passport.php");
        return all.get(all.size() - 1).get("do");
    }

    /**
     * Counts key fetches, so a test can check that account deletion adds exactly one.
     */
    private long keyRequests() {
        return server.requests("sdk_passport.php").stream().filter(p -> "getprivkey".equals(p.get("do"))).count();
    }

    @Test
    public void linksPagesAppleBindUnbindAndSwitchAccount() throws Exception {
        server.addAccount("cat@mail.com", "secret1");
        click(chooser(true), "account_btn");
        View login = started(LoginAndRegActivity.class).getWindow().getDecorView();
        type(login, "edit_email", "cat@mail.com");
        type(login, "edit_password", "secret1");
        click(login, "login");
        waitForSent("login", 1);
        View c = center();
        assertEquals("cat@mail.com", text(c, "tv_name"));
        assertEquals("Official Community", text(c, "fun_person_center_item"));
        assertEquals(View.VISIBLE, view(c, "fun_official_community_facebook").getVisibility());
        assertEquals(View.GONE, view(c, "fun_official_community_twitter").getVisibility());
        click(c, "fun_official_community_facebook");
        // The Facebook community button hands Android an intent for the group link; the link is
        // not loaded inside the dialog.
        assertEquals("https://www.facebook.com/groups/dragonfans",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        click(c, "tv_official_recharge");
        assertEquals("Official Top-up", text(c, "fun_person_center_item"));
        assertEquals(View.VISIBLE, view(c, "fun_web_official_recharge").getVisibility());
        String recharge = lastUrl(c, "fun_web_official_recharge");
        assertTrue(recharge.startsWith(server.baseUrl() + "/page/recharge.php"));
        // The top-up URL must end with the current session id. On failure, the URL itself is the
        // message.
        assertTrue(recharge, recharge.endsWith("&phpsessid=" + BaseInfo.getInstance().getSessionObj().getSessionid()));
        click(c, "layout_kf_btn");
        WebView service = view(started(WebPayActivity.class).getWindow().getDecorView(), "fun_web_recharge");
        assertTrue(shadowOf(service).getLastLoadedUrl().startsWith(server.baseUrl() + "/page/service.php"));
        boolean[] cancelled = {false};
        // Feeds an untrusted-certificate error to the service page's WebViewClient, with a handler
        // that only records whether cancel was called.
        shadowOf(service).getWebViewClient().onReceivedSslError(service, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, server.baseUrl()));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // The warning offers no way to continue: its positive button is hidden, and tapping the
        // negative one must cancel the load.
        assertEquals(View.GONE, warning.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(cancelled[0]);
        click(c, "tv_account_bind");
        assertEquals("Bound", text(c, "fun_account_bind_email_btn"));
        click(c, "fun_account_bind_email_btn");
        // While email is the account's only sign-in method, unbinding it is refused with this
        // toast.
        assertEquals("This account needs at least one other sign-in method before this one can be unbound.", lastToast());
        click(c, "fun_account_bind_apple_btn");
        WebPayActivity page = started(WebPayActivity.class);
        WebPayActivity.JavascriptInterfaces js = (WebPayActivity.JavascriptInterfaces) bridge(page, "fun_web_recharge");
        // Binding Apple uses the same script call as Apple login, run on its own thread and
        // joined.
        Thread script = new Thread(() -> js.apple("{\"openid\":\"apple.cat\",\"third_email\":\"cat@icloud.com\",\"third_username\":\"cat\"}"));
        script.start();
        script.join();
        waitFor(() -> "Bound".equals(text(c, "fun_account_bind_apple_btn")));
        assertEquals("Binding successful.", lastToast());
        click(c, "fun_account_bind_apple_btn");
        UnBindTipDialog tip = waitForDialog(UnBindTipDialog.class);
        assertEquals("Unbind", text(tip.getWindow().getDecorView(), "fun_btn_confirm"));
        click(tip, "fun_btn_confirm");
        waitFor(() -> "Bind".equals(text(c, "fun_account_bind_apple_btn")));
        // Confirming the unbind sends unbind_login. The account switch below must then send
        // unlogin.
        assertEquals("unbind_login", lastDo());
        click(c, "layout_switch_btn");
        waitForSent("switchAccount", 1);
        assertEquals("unlogin", lastDo());
    }

    @Test
    public void guestBindsEmailAfterEveryCheckThenDeletesTheAccount() throws Exception {
        server.addAccount("dup@mail.com", "secret1");
        guestLogin();
        View c = center();
        click(c, "tv_account_bind");
        click(c, "fun_account_bind_email_btn");
        View d = waitForDialog(BindEmailDialog.class).getWindow().getDecorView();
        assertEquals("Bind", text(d, "bind_btn"));
        String[][] cases = {
                {"", "", "", "Please enter your email."},
                {"dan", "", "", "The email address is not valid."},
                {"dan@mail.com", "secret1", "", "Please enter your password."},
                {"dan@mail.com", "12345", "12345", "The password must be at least 6 characters."},
                {"dan@mail.com", "abcdefghijklmnopqrstuvwxyz", "secret1", "The password must be at most 25 characters."},
                {"dan@mail.com", "secret1", "secret2", "The two passwords do not match."},
                {"dup@mail.com", "secret1", "secret1", "this email account is bound to another account"},
                {"dan@mail.com", "secret1", "secret1", "Binding successful."}};
        String[] ids = {"edit_email", "edit_password", "edit_confirm_password"};
        for (String[] k : cases) {
            for (int i = 0; i < 3; i++) type(d, ids[i], k[i]);
            click(d, "bind_btn");
            settle();
            // On failure, the row's email is the message, so the failing case can be found.
            assertEquals(k[0], k[3], lastToast());
        }
        // After the bind succeeds, the center's root view is looked up again and not reused from
        // before.
        c = waitForDialog(FloatMenuDialog.class).getWindow().getDecorView();
        assertEquals("Bound", text(c, "fun_account_bind_email_btn"));
        click(c, "fun_account_bind_email_btn");
        assertEquals("This account needs at least one other sign-in method before this one can be unbound.", lastToast());
        click(c, "layout_delete_btn");
        DeleteDialog delete = waitForDialog(DeleteDialog.class);
        assertEquals("Delete", text(delete.getWindow().getDecorView(), "fun_good"));
        // Key requests are counted before the delete, so the single extra fetch it causes can be
        // checked.
        long keys = keyRequests();
        click(delete, "fun_good");
        // Deletion ends with the game being sent switchAccount.
        waitForSent("switchAccount", 1);
        assertEquals("The account has been deleted.", lastToast());
        assertEquals(keys + 1, keyRequests());
    }
}
