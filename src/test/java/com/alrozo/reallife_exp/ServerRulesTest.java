package com.alrozo.reallife_exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.GZipRequest;
import com.alrozo.reallife_exp.utils.Utils;
import com.android.volley.Request;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The replacement server's own rules (issue 6) where a job test would not show a fault, asked the way the app asks:
 * GZipRequest on the app's Volley queue, the query encrypted by Utils, the reply decrypted by Utils.
 */
public class ServerRulesTest extends AppTest {

    @Test
    public void semiPrivatePakNeedsItsSecretCode() throws Exception {
        int userID = signUp("code-" + System.nanoTime() + "@example.org").getJSONObject("result").getInt("UserID");
        String query = "UserID=" + userID + "&DeviceID=" + DeviceInfoUtils.getDeviceID(app) + "&PakID=202&TimeOffSet="
                + Utils.getGMTTime() + "&SecretCode=";

        JSONObject wrong = get(UrlConstant.urlPakDownload(), query + "RLX-2023");
        assertNotEquals(0, wrong.getJSONObject("error").getInt("code"));
        assertFalse(wrong.getJSONObject("error").getString("msg").isEmpty());
        assertFalse(wrong.has("result"));
        assertNotEquals(0, get(UrlConstant.urlPakDownload(), query).getJSONObject("error").getInt("code")); // no code

        JSONObject right = get(UrlConstant.urlPakDownload(), query + "RLX-2024");
        assertTrue(right.isNull("error"));
        assertEquals(202, right.getJSONObject("result").getJSONArray("PakVOs").getJSONObject(0).getInt("PakID"));
    }

    @Test
    public void secondSignUpWithTheSameEmailIsRefused() throws Exception {
        String email = "twice-" + System.nanoTime() + "@example.org";
        JSONObject first = signUp(email);
        assertTrue(first.isNull("error"));

        JSONObject second = signUp(email.toUpperCase());
        assertNotEquals(0, second.getJSONObject("error").getInt("code"));
        assertFalse(second.getJSONObject("error").getString("msg").isEmpty());
        assertEquals(1, server.getUsers().stream().filter(u -> u.email.equalsIgnoreCase(email)).count());
    }

    @Test
    public void requestThatDoesNotDecryptIsRefused() throws Exception {
        int users = server.getUsers().size();
        // Base64 of bytes that are not ciphertext under the shared key, in place of the encrypted query.
        String foreign = "QUJDREVGR0hJSktMTU5PUFFSU1RVVldYWVphYmNkZWZnaGlqa2xtbm9wcXJzdHV2";
        for (String bad : new String[]{foreign, "Network=1&EmailID=plain@example.org&Password=0f", ""}) {
            JSONObject reply = call(Request.Method.GET, UrlConstant.urlRegistration() + bad, null);
            assertNotEquals(bad, 0, reply.getJSONObject("error").getInt("code"));
        }
        assertEquals(users, server.getUsers().size());

        // An upload whose records do not decrypt is refused and nothing is stored.
        int stored = server.getNISInfos().size();
        String query = Utils.opensslEncryptData("UserID=0&DeviceID=" + DeviceInfoUtils.getDeviceID(app) + "&TimeOffSet=0", 1);
        JSONObject reply = call(Request.Method.POST, UrlConstant.urlBase() + "index.php/LifePakService/setNISInfo?" + query,
                Collections.singletonMap("responseSets", foreign));
        assertNotEquals(0, reply.getJSONObject("error").getInt("code"));
        assertFalse(reply.has("nisInfoIDs"));
        assertEquals(stored, server.getNISInfos().size());
    }

    private JSONObject signUp(String email) throws Exception {
        return get(UrlConstant.urlRegistration(), "Network=1&UserName=&EmailID=" + email + "&Password="
                + Utils.newEncryptMd5("Secret123") + "&DeviceID=" + DeviceInfoUtils.getDeviceID(app));
    }

    private static JSONObject get(String url, String query) throws Exception {
        return call(Request.Method.GET, url + Utils.opensslEncryptData(query, 1), null);
    }

    /** Sends one request as the app's services do and answers the decrypted JSON reply. */
    private static JSONObject call(int method, String url, Map<String, String> form) throws Exception {
        String[] reply = new String[1];
        Exception[] failure = new Exception[1];
        AppController.getInstance().addToRequestQueue(new GZipRequest(method, url, r -> reply[0] = r, e -> failure[0] = e) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }
        });
        waitFor("the server's reply", () -> reply[0] != null || failure[0] != null);
        if (failure[0] != null) throw failure[0];
        return new JSONObject(Utils.opensslDecryptData(reply[0]));
    }
}
