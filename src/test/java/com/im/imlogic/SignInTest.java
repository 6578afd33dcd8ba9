/*
 * Checks sign-in. A user the server accepts marks the config as signed in. An empty user ID fails
 * with -1, sends no request and leaves the flag false.
 */
package com.im.imlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends IMServerTest {

    @Test
    public void signsInAgainstTheServer() throws Exception {
        signIn("alice");
        assertTrue(LVIMSDK.sharedInstance().getConfig().isAppUserLoginSuccessed());
    }

    @Test
    public void refusesAnEmptyUserWithoutARequest() throws Exception {
        final int[] code = {1};
        // login refuses an empty user before reaching IMCore, so no request shows up in the log.
        List<String> sent = requestsDuring(() -> LVIMSDK.sharedInstance().login("", c -> code[0] = c));
        assertEquals(-1, code[0]);
        assertTrue(sent.isEmpty());
        assertFalse(LVIMSDK.sharedInstance().getConfig().isAppUserLoginSuccessed());
    }
}
