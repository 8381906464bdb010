/*
 * Feeds hand-built JSON to BBADDataParser.parseListing and parse and checks the objects they
 * return. detail wraps one ad unit in the answer shape that parse reads. The tests cover a status
 * other than "1", an empty string, absent or blank fields, and an open_sk_url that BBCodeC encoded
 * under the key the unit names in sk.
 */
package com.jalnoren.bbmodule.plugin.babybusad.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnoren.bbmodule.utils.BBCodeC;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BBADDataParser's branches: the status, missing fields and the codec key that comes with an ad. */
@RunWith(RobolectricTestRunner.class)
public class BBADDataParserTest {

    /**
     * Builds {status:"1", data:[{startup:{show_rule:"1", data:[unit]}}]}; the other ad types are
     * left out, so their data stays null.
     */
    private static String detail(JSONObject unit) throws Exception {
        JSONObject group = new JSONObject().put("show_rule", "1").put("data", new JSONArray().put(unit));
        return new JSONObject().put("status", "1")
                .put("data", new JSONArray().put(new JSONObject().put("startup", group))).toString();
    }

    @Test
    public void statusNotOkGivesNothing() throws Exception {
        // Status "0" discards the data array even when it holds an item.
        assertTrue(BBADDataParser.parseListing("{\"status\":\"0\",\"data\":[{\"id\":1}]}").isEmpty());
        BBADWholeData whole = BBADDataParser.parse("{\"status\":\"0\"}");
        assertNull(whole.getStartup().getData());
        assertNull(whole.getShutdown().getData());
        // An empty string also yields an empty list, not an exception.
        assertTrue(BBADDataParser.parseListing("").isEmpty());
    }

    @Test
    public void missingFieldsKeepTheirDefaults() throws Exception {
        BBADListingUnitData item = BBADDataParser.parseListing("{\"status\":\"1\",\"data\":[{\"id\":7}]}").get(0);
        assertEquals(7, item.getId());
        assertNull(item.getAppKey());
        assertEquals(0, item.getCheckInstall());

        BBADWholeData whole = BBADDataParser.parse(detail(new JSONObject().put("ad_id", "5").put("open_url", "http://a/")
                .put("source", " ")));
        BBADUnitData unit = whole.getStartup().getData().get(0);
        assertEquals("5", unit.getAdID());
        assertEquals("http://a/", unit.getOpenUrl());
        assertEquals(0, unit.getSource());
        assertNull(whole.getVideo().getData());
    }

    @Test
    public void encodedLinkIsDecodedEvenWithoutUmKey() throws Exception {
        // BBCodeC.sk is the static key that encode uses; it is set to the same value the unit
        // carries in sk, so the parser can decode the link.
        BBCodeC.sk = "k1";
        String link = BBCodeC.encode("http://open/");
        BBADUnitData unit = BBADDataParser.parse(detail(new JSONObject().put("ad_id", "5").put("sk", "k1")
                .put("open_sk_url", link))).getStartup().getData().get(0);
        // The decoded link fills both openUrl and openSkUrl, while umKey stays empty because none
        // was given.
        assertEquals("http://open/", unit.getOpenUrl());
        assertEquals("http://open/", unit.getOpenSkUrl());
        assertEquals("", unit.getUmKey());
    }
}
