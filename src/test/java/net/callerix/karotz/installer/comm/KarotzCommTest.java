/*
 * Checks KarotzComm against a scripted device on a socat pty pair: each test gets a fresh Device
 * that sets the port, and the device is closed afterwards, disconnecting first if connected.
 * Replies are framed as a status line, a count of body lines and the body, and the tests look at
 * how that framing is read. They also check how network lists, MAC and Wi-Fi status replies are
 * interpreted, and which JSON set_wifi and set_ip send.
 */
package net.callerix.karotz.installer.comm;

import static net.callerix.karotz.installer.Fixtures.KO;
import static net.callerix.karotz.installer.Fixtures.NETWORKS;
import static net.callerix.karotz.installer.Fixtures.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

import net.callerix.karotz.installer.Fixtures;
import net.callerix.karotz.installer.Fixtures.Device;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KarotzCommTest {

    Device device;

    @Before
    public void start() throws Exception {
        device = new Device();
    }

    @After
    public void stop() throws Exception {
        device.close();
    }

    @Test
    public void job10OldFirmwareEndsTheProgram() throws Exception {
        // A bare ERROR line with no framing stands for firmware that lacks ping.
        device.raw("ping", Arrays.asList("ERROR\nanswear: unknown command\n"));
        // Run in a child JVM because this path ends the program; 0 rather than Fixtures' 3 shows
        // the program exited on its own, after exactly one ping with no retry.
        assertEquals(0, Fixtures.child("firmware", device.port));
        assertEquals(1, device.received("ping").size());
    }

    @Test
    public void execCommandJoinsTheBodyLinesAndTimesOut() throws Exception {
        // Two body lines padded with spaces, "  {"a":1  " and "}  ", are expected back trimmed and
        // joined with a newline.
        device.raw("test", Arrays.asList("status\n2\n  {\"a\":1  \n}  \n"));
        assertEquals("{\"a\":1\n}", KarotzComm.execCommand("{\"cmd\":\"test\"}", 5000));
        long start = System.currentTimeMillis();
        try {
            // No reply is set for "silent", so the device stays quiet; the 500 ms limit must raise
            // TimeoutException well within 3 s.
            KarotzComm.execCommand("{\"cmd\":\"silent\"}", 500);
            fail();
        } catch (TimeoutException e) {
            assertTrue(System.currentTimeMillis() - start < 3000);
        }
    }

    @Test
    public void readersOfTheDeviceReplies() throws Exception {
        // The first call gets the three-network list, every later call KO.
        device.answer("get_networks", NETWORKS, KO);
        List<Network> networks = KarotzComm.getNetworkList();
        // Only two of three come back: the entry with an empty Name is dropped, and Home and Far
        // keep their reply order, quality unsorted and untrimmed.
        assertEquals(2, networks.size());
        assertEquals("Home", networks.get(0).getName());
        assertEquals("00:00:00:00:00:02", networks.get(1).getAddress());
        assertEquals(" 70 ", networks.get(1).getQuality());
        // KO yields an empty list, not null.
        assertTrue(KarotzComm.getNetworkList().isEmpty());

        // A KO reply to get_mac is expected to give null.
        device.answer("get_mac", KO);
        assertNull(KarotzComm.getMac("eth0"));

        String notAssociated = "{\"response\":\"OK\",\"status\":\"Not-Associated\"}";
        // Two Not-Associated replies, then an address: the wait keeps polling and must return that
        // address after exactly three requests.
        device.answer("get_wifi_status", notAssociated, notAssociated, "{\"response\":\"OK\",\"status\":\"00:00:00:00:00:01\"}");
        assertEquals("00:00:00:00:00:01", KarotzComm.waitWifiStatus(10000));
        assertEquals(3, device.received("get_wifi_status").size());
    }

    @Test
    public void setNetworkAndStaticIpSendWhatTheDeviceReads() throws Exception {
        device.answer("set_wifi", OK).answer("set_ip", OK);
        // WEP is sent as lowercase "wep" with the key at top level and no settings object.
        KarotzComm.setNetwork("Net", "wep key", "WEP");
        JsonNode wep = device.last("set_wifi");
        assertEquals("wep", wep.path("encryption").asText());
        assertEquals("wep key", wep.path("key").asText());
        assertTrue(wep.path("settings").isMissingNode());

        // Each pair maps the chosen security to the expected proto: WPA2 to RSN and WPA to WPA.
        for (String[] wpa : new String[][] { { "WPA2", "RSN" }, { "WPA", "WPA" } }) {
            KarotzComm.setNetwork("Net", "long password", wpa[0]);
            JsonNode settings = device.last("set_wifi").path("settings");
            assertEquals(wpa[1], settings.path("proto").asText());
            // ssid and psk are expected wrapped in double quotes inside settings.
            assertEquals("\"Net\"", settings.path("ssid").asText());
            assertEquals("\"long password\"", settings.path("psk").asText());
            assertEquals("WPA-PSK", settings.path("key_mgmt").asText());
            assertTrue(device.last("set_wifi").path("key").isMissingNode());
        }

        // An open network with an empty password sends neither key nor settings.
        KarotzComm.setNetwork("Net", "", "Open");
        assertFalse(device.last("set_wifi").has("key") || device.last("set_wifi").has("settings"));

        // The call is expected to return the reply's response text, and dhcp goes out as the
        // string "false", not a JSON boolean.
        assertEquals("OK", KarotzComm.setStaticIp("10.0.0.2", "255.255.255.0", "10.0.0.53", "10.0.0.1"));
        JsonNode ip = device.last("set_ip");
        assertTrue(ip.path("dhcp").isTextual());
        assertEquals("false", ip.path("dhcp").asText());
        assertEquals("10.0.0.2", ip.path("ip").asText());
        assertEquals("255.255.255.0", ip.path("netmask").asText());
        assertEquals("10.0.0.53", ip.path("nameserver").asText());
        assertEquals("10.0.0.1", ip.path("gateway").asText());
    }
}
