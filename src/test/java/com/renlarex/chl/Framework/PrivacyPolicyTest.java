/*
 * Starts the app with startApp(false), which opens the privacy-policy screen for a result, taps
 * one of its buttons and hands the result back. Accepting is stored and keeps the login screen;
 * rejecting finishes the main activity.
 */
package com.renlarex.chl.Framework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlarex.chl.AppTestBase;
import com.renlarex.chl.R;
import com.renlarex.chl.utils.NetUtils;

import org.junit.Test;

public class PrivacyPolicyTest extends AppTestBase {
    private static SAActivity answerPolicy(int button) {
        SAActivity main = startApp(false);
        PrivatePolicyActivity policy = startedForResult(main, PrivatePolicyActivity.class);
        policy.findViewById(button).performClick();
        // Without handing the result back, the main activity never sees the answer.
        returnResult(main, policy);
        return main;
    }

    @Test
    public void acceptIsStoredAndLoginStays() {
        SAActivity main = answerPolicy(R.id.accept_button);
        assertTrue(NetUtils.readAcceptPrivatePolicy(main));
        assertTrue(shown(main) instanceof LoginFragment);
        assertFalse(main.isFinishing());
    }

    @Test
    public void rejectClosesTheApp() {
        assertTrue(answerPolicy(R.id.reject_button).isFinishing());
    }
}
