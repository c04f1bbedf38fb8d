/*
 * Checks the init answer when Play Billing setup fails: with BILLING_UNAVAILABLE set for the test
 * billing client, the init route answers exactly once, with ret -101.
 */
package com.beltador.pcsdktp;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.Game;

import static org.junit.Assert.assertEquals;

/** The channel's init answer when GFApi cannot start Play Billing (GFApi starts once per process). */
@RunWith(RobolectricTestRunner.class)
public class OverseaInitFailTest {

    @Test
    public void billingDownAnswersMinus101Once() throws Exception {
        // Set before Game.start and init, because GFApi starts once per process and reads the
        // setup result only then.
        BillingClient.setSetupResultForTest(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "billing unavailable");
        Game.start();
        UnityPlayer.clearMessages();
        Game.call(Game.INIT, Game.initJson());
        List<JSONObject> init = Game.answers(Game.INIT);
        // A single answer shows the failure is not followed by a second, successful init answer.
        assertEquals(1, init.size());
        assertEquals(-101, init.get(0).getIntValue("ret"));
    }
}
