/*
 * Tests the back key: back opens the exit dialog, cancel leaves the engine running, and confirm
 * must end the process. A real System.exit would end the test JVM. So a SecurityManager is
 * installed that allows every permission but turns any exit call into a SecurityException carrying
 * the status. The test catches it, checks the status is 0 and restores the previous manager.
 */
package com.dorratia;

import com.pelrenor.mobile.dialog.ExitDialog;

import java.security.Permission;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ExitTest extends LoginSteps {
    /** JOBS 19: back opens the exit dialog; cancel closes it; confirm exits the SDK, the engine and the process. */
    @Test
    public void backKeyAsksThenExits() throws Exception {
        startApp();
        activity.onBackPressed();
        view(waitForDialog(ExitDialog.class), "fun_exit_cancel").performClick();
        idle();
        assertFalse(topDialog() instanceof ExitDialog);
        assertFalse(engine.exited);

        activity.onBackPressed();
        ExitDialog dialog = waitForDialog(ExitDialog.class);
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            view(dialog, "fun_exit_sure").performClick();
            idle();
            // Reached only if the click finished without any exit call.
            fail("the process did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(engine.exited);
    }
}
