/*
 * Round-trips values through the "com.gallaria.protocol.verify" protocol, whose methods return
 * their arguments in the JSON reply. This checks that primitives, arrays, lists, maps, enums and
 * data models keep their values and shapes. Messages use id 3. Each test starts the game past
 * consent and resets the app statics afterwards.
 */
package com.gallaria.cisframework;

import static com.gallaria.host.Host.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallaria.host.Host;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProtocolVerifyTest {
    private static final String VERIFY = "com.gallaria.protocol.verify";

    @Before
    public void setUp() {
        Host.startGame();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private static JsonObject call(String method, Object... pairs) {
        return Host.parse(Host.call(msg(VERIFY, method, 3, pairs)));
    }

    @Test
    public void primitivesComplexValuesAndDataModelsComeBackAsSent() {
        // 9000000000 is beyond int range, so the long must not be narrowed, and 1.5 and 2.25 are
        // exact in binary, which allows a zero delta.
        JsonObject p = call("VerifyPrimitive", "intval", 7, "boolval", true, "floatval", 1.5, "doubleval", 2.25,
                "longval", 9000000000L, "strval", "cat");
        assertEquals(7, p.get("intval").getAsInt());
        assertTrue(p.get("boolval").getAsBoolean());
        assertEquals(1.5, p.get("floatval").getAsDouble(), 0);
        assertEquals(2.25, p.get("doubleval").getAsDouble(), 0);
        assertEquals(9000000000L, p.get("longval").getAsLong());
        assertEquals("cat", p.get("strval").getAsString());

        // Arrays and lists both come back as JSON arrays, so they are compared as their JSON text.
        JsonObject c = call("VerifyComplex", "intary", new int[]{1, 2}, "strary", new String[]{"a"},
                "intlist", List.of(3), "strlist", List.of("b", "c"), "hashtbl", Map.of("k", "v"));
        assertEquals("[1,2]", c.get("intary").toString());
        assertEquals("[\"a\"]", c.get("strary").toString());
        assertEquals("[3]", c.get("intlist").toString());
        assertEquals("[\"b\",\"c\"]", c.get("strlist").toString());
        assertEquals("{\"k\":\"v\"}", c.get("hashtbl").toString());

        // One map fills both the struct and the class parameter, and the enum -1 comes back as the
        // raw int.
        Map<String, Object> model = Map.of("fieldInt", 5, "fieldStr", "s", "vecary", new float[]{1f});
        JsonObject d = call("VerifyDataModel", "enumval", -1, "structval", model, "classval", model);
        assertEquals(-1, d.get("enumval").getAsInt());
        assertEquals(5, d.getAsJsonObject("structval").get("fieldInt").getAsInt());
        assertEquals("s", d.getAsJsonObject("classval").get("fieldStr").getAsString());
    }

    @Test
    public void apiResultCallsWrapWhatTheyGotAsSuccess() {
        // VerifyAPIResult wraps its data as a success result under "result".
        JsonObject r = call("VerifyAPIResult", "data", "payload").getAsJsonObject("result");
        assertTrue(r.get("success").getAsBoolean());
        assertEquals("payload", r.get("data").getAsString());

        // VerifyAPIResultT does the same for a data model, under "data" with the model nested in
        // its own "data".
        JsonObject t = call("VerifyAPIResultT", "data", Map.of("fieldInt", 8)).getAsJsonObject("data");
        assertTrue(t.get("success").getAsBoolean());
        assertEquals(8, t.getAsJsonObject("data").get("fieldInt").getAsInt());
    }

    @Test
    public void missingPrimitiveGivesNoReply() {
        // Leaving out the other primitive fields makes the call reply nothing (null) rather than
        // an error object.
        assertNull(Host.call(msg(VERIFY, "VerifyPrimitive", 3, "intval", 1)));
    }
}
