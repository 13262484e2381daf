package com.pelrenor.mobile;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pelrenor.mobile.activity.LoginAndRegActivity;
import com.pelrenor.mobile.dialog.ForgetPwdDialog;
import com.pelrenor.mobile.dialog.LoginDialog;
import com.pelrenor.mobile.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** JOBS 5: the email account screen, every validation of its views, forgot password. */
public class AccountScreenTest extends ChannelTestBase {
    /**
     * Twenty-six characters, one more than the 25-character password maximum.
     */
    private static final String LONG = "abcdefghijklmnopqrstuvwxyz";

    private LoginAndRegActivity open() throws Exception {
        server.addAccount("ann@mail.com", "secret1");
        click(chooser(true), "account_btn");
        return started(LoginAndRegActivity.class);
    }

    /**
     * Children of fun_account_container: index 0 is the log-in form, 1 the register form.
     */
    private View form(LoginAndRegActivity screen, int index) {
        return ((ViewGroup) view(screen.getWindow().getDecorView(), "fun_account_container")).getChildAt(index);
    }

    /** Fills the form (a null field is left out), taps its button and gives the toast. */
    private String submit(View form, String button, String... fields) throws Exception {
        // Fields fill these ids in order: two fields set email and password, three also set the
        // confirm field. Ids beyond the given fields are not typed into and keep their text.
        String[] ids = {"edit_email", "edit_password", "edit_confirm_password"};
        for (int i = 0; i < fields.length; i++) type(form, ids[i], fields[i]);
        click(form, button);
        settle();
        return lastToast();
    }

    @Test
    public void backReturnsToChooserThenLogInRemembersPasswordAfterEveryCheck() throws Exception {
        LoginAndRegActivity screen = open();
        assertEquals("Log in", text(screen.getWindow().getDecorView(), "fun_login_tab"));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        click(waitForDialog(LoginDialog.class), "account_btn");
        View login = form(started(LoginAndRegActivity.class), 0);
        // The checks run in a fixed order before the server is asked: empty email, email format,
        // empty password, then a length of 6 to 25.
        assertEquals("Please enter your email.", submit(login, "login", ""));
        assertEquals("The email address is not valid.", submit(login, "login", "ann"));
        assertEquals("Please enter your password.", submit(login, "login", "ann@mail.com", ""));
        assertEquals("The password must be at least 6 characters.", submit(login, "login", "ann@mail.com", "12345"));
        assertEquals("The password must be at most 25 characters.", submit(login, "login", "ann@mail.com", LONG));
        // Only well-formed input reaches the server, which refuses secret2 with "wrong password".
        assertEquals("wrong password", submit(login, "login", "ann@mail.com", "secret2"));
        click(login, "chk1");
        // The email is sent with surrounding spaces, yet the email saved below has none. Ticking
        // chk1 first makes the next screen come up with the password filled in.
        submit(login, "login", " ann@mail.com ", "secret1");
        waitForSent("login", 1);
        assertTrue(((LoginAndRegActivity) login.getContext()).isFinishing());
        // A new screen must be filled from the remembered login and log in again without any
        // typing.
        View again = form(Robolectric.buildActivity(LoginAndRegActivity.class).setup().get(), 0);
        assertEquals("ann@mail.com", text(again, "edit_email"));
        assertEquals("secret1", text(again, "edit_password"));
        click(again, "login");
        waitFor(() -> ((LoginAndRegActivity) again.getContext()).isFinishing());
        assertEquals("ann@mail.com", SPUtil.getString("user_email"));
    }

    @Test
    public void registerChecksThenLogsInAtOnce() throws Exception {
        LoginAndRegActivity screen = open();
        click(screen.getWindow().getDecorView(), "fun_reg_tab");
        View reg = form(screen, 1);
        assertEquals(View.VISIBLE, reg.getVisibility());
        assertEquals("Please enter your email.", submit(reg, "login", ""));
        assertEquals("The email address is not valid.", submit(reg, "login", "bob"));
        assertEquals("Please enter your password.", submit(reg, "login", "bob@mail.com", "secret1", ""));
        assertEquals("The password must be at least 6 characters.", submit(reg, "login", "bob@mail.com", "secret1", "12345"));
        // With LONG in both password fields, the length check fires before the match check.
        assertEquals("The password must be at most 25 characters.", submit(reg, "login", "bob@mail.com", LONG, LONG));
        assertEquals("The two passwords do not match.", submit(reg, "login", "bob@mail.com", "secret1", "secret2"));
        // An email that already exists passes every form check and is refused by the server.
        assertEquals("the account already exists", submit(reg, "login", "ann@mail.com", "secret1", "secret1"));
        assertEquals("Registration successful.", submit(reg, "login", "bob@mail.com", "secret1", "secret1"));
        waitForSent("login", 1);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgotPasswordCountsDownAndResetsAfterEveryCheck() throws Exception {
        LoginAndRegActivity screen = open();
        click(form(screen, 0), "forget_password");
        // The forgot link finishes the account screen and opens the reset dialog instead.
        assertTrue(screen.isFinishing());
        View d = waitForDialog(ForgetPwdDialog.class).getWindow().getDecorView();
        assertEquals("Reset password", text(d, "title"));
        View code = view(d, "fun_get_email_code");
        assertEquals("Please enter your email.", submit(d, "fun_get_email_code", ""));
        assertEquals("The email address is not valid.", submit(d, "fun_get_email_code", "ann"));
        assertEquals("this email is not bound to any account", submit(d, "fun_get_email_code", "nobody@mail.com"));
        assertTrue(code.isEnabled());
        assertEquals("the code was sent to ann@mail.com", submit(d, "fun_get_email_code", "ann@mail.com"));
        assertFalse(code.isEnabled());
        // The code button shows the seconds left: 59 just after sending, 29 after 30 s of looper
        // time. Once 61 s in total have passed, it is enabled again with its label back.
        assertEquals("59", text(d, "fun_get_email_code"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("29", text(d, "fun_get_email_code"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(code.isEnabled());
        assertEquals("Get code", text(d, "fun_get_email_code"));
        String[] ids = {"edit_email", "edit_email_code", "edit_email_pwd", "edit_email_pwd_again"};
        // Each row is email, code, password, repeated password, expected toast. The real code is
        // read when the array is built, after a code was sent above.
        String[][] cases = {
                {"", "", "", "", "Please enter your email."},
                {"ann", "", "", "", "The email address is not valid."},
                {"ann@mail.com", "", "", "", "Please enter the verification code."},
                {"ann@mail.com", "1", "", "", "Please enter your password."},
                {"ann@mail.com", "1", "12345", "", "The password must be at least 6 characters."},
                {"ann@mail.com", "1", LONG, "", "The password must be at most 25 characters."},
                {"ann@mail.com", "1", "secret9", "", "Please enter the password again."},
                {"ann@mail.com", "1", "secret9", "12345", "The repeated password must be at least 6 characters."},
                {"ann@mail.com", "1", "secret9", LONG, "The repeated password must be at most 25 characters."},
                {"ann@mail.com", "1", "secret9", "secret8", "The two passwords do not match."},
                {"ann@mail.com", "x", "secret9", "secret9", "the code is wrong or has expired"},
                {"ann@mail.com", server.lastEmailCode(), "secret9", "secret9", "the password was reset"}};
        for (String[] c : cases) {
            for (int i = 0; i < 4; i++) type(d, ids[i], c[i]);
            click(d, "fun_ok");
            settle();
            // The failure message names the email and password of the failing row.
            assertEquals(c[0] + "/" + c[2], c[4], lastToast());
        }
        // A successful reset closes the dialog, leaving none on top.
        assertNull(topDialog());
    }
}
