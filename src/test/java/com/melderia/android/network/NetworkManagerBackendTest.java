package com.melderia.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.melderia.android.AppDriver;
import com.melderia.android.ApplicationController;
import com.melderia.android.common.Information;
import com.melderia.android.model.SafeJSONObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * NetworkManager's requests as the app sends them, answered by the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerBackendTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.server().reset();
        Information.getInstance().setToken(null);
    }

    /** Posts as the app does and runs the main looper until Volley delivers: [status, json]. */
    private Object[] post(String api, JSONObject params) throws Exception {
        final Object[] answer = new Object[2];
        NetworkManager.post(ApplicationController.getInstance(), "test", api, params, new NetworkInterface() {
            public void onSuccess(JSONObject object) { answer[0] = "success"; answer[1] = object; }
            public void onFailure(JSONObject object) { answer[0] = "failure"; answer[1] = object; }
            public void onError(VolleyError error) { answer[0] = "error"; }
        });
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer from " + api, answer[0]);
        return answer;
    }

    private JSONObject device() throws Exception {
        SafeJSONObject params = new SafeJSONObject();
        params.put("adid", "NOT_SUPPORTED");
        params.put("idfv", "test-device");
        params.put("appShorterVersion", "1.0");
        params.put("appBundleVersion", "1");
        Object[] answer = post("/device", params);
        assertEquals("success", answer[0]);
        JSONObject json = (JSONObject) answer[1];
        Information.getInstance().setToken(json.getString("accessToken"));
        return json;
    }

    @Test
    public void deviceThenSignInThenUserInfoAnswersForThatUser() throws Exception {
        assertEquals(0, device().getInt("authStatus"));
        SafeJSONObject credentials = new SafeJSONObject();
        credentials.put("email", "viewer@example.com");
        credentials.put("password", "watch123");
        Object[] signIn = post("/user/authenticate", credentials);
        assertEquals("success", signIn[0]);

        Object[] info = post("/user/info", new SafeJSONObject());
        assertEquals("success", info[0]);
        assertEquals("viewer@example.com", ((JSONObject) info[1]).getJSONObject("user").getString("email"));
    }

    @Test
    public void wrongPasswordAndBadCouponFailWithAMessage() throws Exception {
        device();
        SafeJSONObject credentials = new SafeJSONObject();
        credentials.put("email", "viewer@example.com");
        credentials.put("password", "not-the-password");
        Object[] signIn = post("/user/authenticate", credentials);
        assertEquals("failure", signIn[0]);
        assertTrue(((JSONObject) signIn[1]).getString("errorMessage").length() > 0);

        credentials.put("password", "watch123");
        assertEquals("success", post("/user/authenticate", credentials)[0]);
        SafeJSONObject coupon = new SafeJSONObject();
        coupon.put("coupon", "NO-SUCH-CODE");
        Object[] redeem = post("/user/coupon", coupon);
        assertEquals("failure", redeem[0]);
        assertTrue(((JSONObject) redeem[1]).getString("errorMessage").length() > 0);
    }
}
