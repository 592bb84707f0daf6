/*
 * Calls ApiConfig and JsonParser directly to pin three rules. The request signature is the MD5 of
 * the parameters in descending key order, with the client fields added and the quanpicha token
 * last. appendAuthParams adds access_token with the right separator and leaves finished URLs
 * alone. The reply envelope keeps obj in whatever JSON form it arrived. Only the URL test depends
 * on state: the token it saves on the application instance.
 */
package com.brabera.zaishengzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.data.json.CommonJson;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.json.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;

/** The request signature, the auth parameters on page URLs and the reply envelope. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void signIsMd5OfKeysInDescendingOrderAndAddsTheClientFields() {
        // The same two entries go into a and b in opposite orders, so equal signatures show that
        // insertion order does not matter.
        HashMap<String, String> a = new LinkedHashMap<>();
        a.put("phoneno", "x");
        a.put("access_token", "t1");
        HashMap<String, String> b = new LinkedHashMap<>();
        b.put("access_token", "t1");
        b.put("phoneno", "x");
        String sign = ApiConfig.sign(a);
        assertEquals(sign, ApiConfig.sign(b));
        // sign changes the map it is given, adding the client fields hewlettpackard, lnn and vc.
        assertTrue(a.containsKey("hewlettpackard") && a.containsKey("lnn") && a.containsKey("vc"));
        // The keys sort descending (vc, phoneno, lnn, hewlettpackard, access_token), each followed
        // by its value, and quanpicha with the static token comes after them rather than in sorted
        // place.
        String expected = "vc" + a.get("vc") + "phoneno" + "x" + "lnn" + a.get("lnn") + "hewlettpackard"
                + a.get("hewlettpackard") + "access_token" + "t1" + "quanpicha" + ApiConfig.getQuanpichaToken();
        assertEquals(ApiConfig.md5Utf8(expected), sign);
        // A changed value must change the signature.
        b.put("phoneno", "y");
        assertNotEquals(sign, ApiConfig.sign(b));
    }

    @Test
    public void appendAuthParamsPicksTheSeparatorAndKeepsCompleteUrls() {
        ZaishenghuoApplication.instance.saveToken("tok");
        // An empty URL gives null rather than a query string.
        assertNull(ApiConfig.appendAuthParams(""));
        assertTrue(ApiConfig.appendAuthParams("http://h/p.jsp").startsWith("http://h/p.jsp?access_token=tok&quanpicha="));
        assertTrue(ApiConfig.appendAuthParams("http://h/p.jsp?a=1").startsWith("http://h/p.jsp?a=1&access_token=tok&"));
        // A trailing ? already serves as the separator, so no & is put before access_token.
        assertTrue(ApiConfig.appendAuthParams("http://h/p.jsp?").startsWith("http://h/p.jsp?access_token=tok&"));
        // An access_token key left empty is filled with the token instead of being added a second
        // time.
        assertTrue(ApiConfig.appendAuthParams("http://h/p.jsp?access_token=").startsWith("http://h/p.jsp?access_token=tok&quanpicha="));
        String done = "http://h/p.jsp?access_token=tok&quanpicha=q&vc=1";
        // A URL that already carries the token and the other fields comes back unchanged.
        assertEquals(done, ApiConfig.appendAuthParams(done));
        // A null image path gives an empty string; a relative one is prefixed with baseUrl.
        assertEquals("", ApiConfig.resolveImageUrl(null, false));
        assertEquals(ApiConfig.baseUrl + "a.png", ApiConfig.resolveImageUrl("a.png", false));
    }

    @Test
    public void envelopeKeepsObjAsObjectArrayStringOrNumber() {
        BaseResultJson r = JsonParser.parseBaseResult("{\"success\":true,\"msg\":\"ok\",\"errorCode\":0,\"obj\":{\"url\":\"u\"}}");
        assertTrue(r.success && r.obj.isJsonObject());
        assertTrue(JsonParser.parseBaseResult("{\"success\":true,\"obj\":[1,2]}").obj.isJsonArray());
        assertEquals("s", JsonParser.parseBaseResult("{\"success\":true,\"obj\":\"s\"}").obj.getAsString());
        assertEquals(3, JsonParser.parseBaseResult("{\"success\":false,\"errorCode\":401,\"obj\":3}").obj.getAsInt());
        // Text that is not JSON gives null from parseBaseResult.
        assertNull(JsonParser.parseBaseResult("not json"));

        CommonJson c = JsonParser.parseCommon("{\"success\":true,\"errorCode\":0,\"obj\":{\"url\":\"u\",\"status\":\"1\"}}");
        assertTrue(c.success);
        // parseCommon lifts obj's url field onto CommonJson.url.
        assertEquals("u", c.url);
        // Unlike parseBaseResult, parseCommon turns unparsable text into a failed result with
        // errorCode -1 and the error_server message.
        CommonJson bad = JsonParser.parseCommon("<html>");
        assertFalse(bad.success);
        assertEquals(-1, bad.errorCode);
        assertEquals(ZaishenghuoApplication.instance.getString(R.string.error_server), bad.msg);
        // parseAs gives null for truncated JSON.
        assertNull(JsonParser.parseAs("[", CommonJson.class));
    }
}
