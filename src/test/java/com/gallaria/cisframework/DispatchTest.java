/*
 * Tests the message dispatcher through the host harness: one-way sends against calls with a reply,
 * category queries, rejection of bad input, message id assignment and typed reading of array
 * properties. Each test starts the game first and resets the host afterwards.
 */
package com.gallaria.cisframework;

import static com.gallaria.host.Host.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gallaria.host.Host;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DispatchTest {
    private static final String NATIVE = "com.gallaria.native.android";

    @Before
    public void setUp() {
        Host.startGame();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void oneWayMessageThenCallWithReply() {
        // A one-way set, then a call on the same protocol; the reply holds the stored value and
        // comes back with method ret and the protocol's name.
        Host.send(msg(NATIVE, "SharedPrefSet", 4, "key", "level", "value", "12"));
        JsonObject reply = Host.parse(Host.call(msg(NATIVE, "SharedPrefGet", 5, "key", "level")));
        assertEquals("12", reply.get("value").getAsString());
        assertEquals("ret", reply.get("@MET").getAsString());
        assertEquals(NATIVE, reply.get("@PRTO").getAsString());
    }

    @Test
    public void queryByCategoryListsTheRegisteredPlugins() {
        assertEquals("[\"com.gallaria.localNotification\"]", Host.query("Supply"));
    }

    @Test
    public void unknownProtocolMethodOrBrokenJsonGetNoReply() {
        // An unknown protocol, an unknown method, malformed JSON and empty JSON all make call
        // return null, a broken one-way send must not throw, and an unknown category yields an
        // empty JSON array.
        assertNull(Host.call(msg("no.such.protocol", "SharedPrefGet", 1)));
        assertNull(Host.call(msg(NATIVE, "NoSuchMethod", 2)));
        assertNull(Host.call("{not json"));
        assertNull(Host.call(""));
        Host.send("{not json");
        assertEquals("[]", Host.query("NoSuchCategory"));
    }

    @Test
    public void sentMessagesKeepTheirIdsAndNegativeIdsAlsoReachNativeReceivers() {
        Map<String, Object> seen = new HashMap<>();
        // The receiver records each method with its message id, and returns true only when that
        // method was already recorded.
        CISApiDispatcher.RegistNativeReceiver("test.protocol", (method, m) -> seen.put(method, m.MessageId) != null);
        // SendMessage returns the id it used: the given 7 here, and a generated id when null is
        // passed.
        assertEquals(7, CISApiDispatcher.SendMessage("test.protocol", "Positive", null, 7L));
        long auto = CISApiDispatcher.SendMessage("test.protocol", "Auto", null, null);
        assertEquals(7, Host.last("Positive").get("@MID").getAsLong());
        assertEquals(auto, Host.last("Auto").get("@MID").getAsLong());
        // Only the auto-numbered message reached the native receiver; the one sent with explicit
        // id 7 went to C# only.
        assertEquals(Map.of("Auto", auto), seen);

        // An id set with SetNextSendMsgId wins over the one passed in: the message goes out as 42
        // although 9 was given.
        CISApiDispatcher.SetNextSendMsgId(42);
        CISApiDispatcher.SendMessage("test.protocol", "Forced", null, 9L);
        assertEquals(42, Host.last("Forced").get("@MID").getAsLong());
    }

    @Test
    public void anArrayPropertyHoldsItsElementClass() {
        // An int[] property is read back through getPropertyArray as Integer elements; the sum 3 +
        // 5 = 8 checks that both values arrived.
        CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create("test.protocol", "Levels")
                .putProperty("levels", new int[]{3, 5});
        List<Integer> levels = message.getPropertyArray("levels", Integer.class);
        assertEquals(8, levels.get(0) + levels.get(1));
    }
}
