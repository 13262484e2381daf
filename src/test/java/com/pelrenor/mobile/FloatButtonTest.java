/*
 * Drives the float button through real touch events. With kf.hidewindow at 0, a guest login shows
 * the button. A short tap opens the personal center, a drag leaves the button against the right
 * screen edge, and checkMsg toggles the unread badge. With kf.hidewindow at 1, no button shows
 * after login. The helpers read a view's on-screen x, read the resource a background was built
 * from, and dispatch one touch at the current uptime before letting the main looper run.
 */
package com.pelrenor.mobile;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorratia.ninefuncdk.R;
import com.pelrenor.mobile.dialog.FloatMenuDialog;
import com.pelrenor.mobile.floatView.FloatView;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** JOBS 8: the float button. */
public class FloatButtonTest extends ChannelTestBase {
    @Test
    public void floatButtonOpensCenterDragsSnapsShrinksAndShowsBadge() throws Exception {
        server.set("kf.hidewindow", "0");
        guestLogin();
        FloatView floatView = FloatView.getInstance();
        assertTrue(floatView.isShowing());
        View button = view(floatView.getContentView(), "img_floatwindows");
        // Before any drag, the button starts flush with the left edge at x 0.
        assertEquals(0, x(button));
        touch(button, MotionEvent.ACTION_DOWN, 20, 100);
        // Moving only 2 by 1 pixels between down and up counts as a tap, so the center opens and
        // the button does not drag.
        touch(button, MotionEvent.ACTION_UP, 22, 101);
        Dialog center = waitForDialog(FloatMenuDialog.class);
        assertTrue(text(center.getWindow().getDecorView(), "tv_name").startsWith("guest"));
        center.dismiss();
        touch(button, MotionEvent.ACTION_DOWN, 20, 100);
        touch(button, MotionEvent.ACTION_MOVE, 250, 300);
        touch(button, MotionEvent.ACTION_UP, 250, 300);
        // After a release past the middle, the button lands flush with the right edge: its x plus
        // its width equals the screen width in pixels.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, x(button) + button.getWidth());
        // The edge image appears only some time after the release, so the test polls for it.
        waitFor(() -> background(button) == R.drawable.fun_toolbar_normalbtn_left);
        // A new touch brings back the full image at once, before any idle wait.
        touch(button, MotionEvent.ACTION_DOWN, 300, 300);
        assertEquals(R.drawable.fun_toolbar_normalbtn, background(button));
        View badge = view(floatView.getContentView(), "fun_floatwindows_msg_state");
        for (int count : new int[]{3, 0}) {
            // checkMsg runs on its own thread and is joined, then idle runs the main-thread work
            // it queued. A count of 3 must show the badge and a count of 0 must hide it.
            Thread script = new Thread(() -> floatView.checkMsg(count));
            script.start();
            script.join();
            idle();
            assertEquals(count > 0 ? View.VISIBLE : View.GONE, badge.getVisibility());
        }
    }

    @Test
    public void noFloatButtonWhenTheServerHidesIt() throws Exception {
        server.set("kf.hidewindow", "1");
        guestLogin();
        assertFalse(FloatView.getInstance().isShowing());
    }

    private int x(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[0];
    }

    private int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }
}
