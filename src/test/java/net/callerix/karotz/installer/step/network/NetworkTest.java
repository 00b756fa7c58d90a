/*
 * Tests how the network step detects the device's connection and what it sends afterwards. Each
 * test starts a Device that lists three networks, reports no MAC on eth0 and accepts reboot, and
 * it clears the shared record of "step" events. show builds StepNetwork on the event thread and
 * makes it visible, which starts detection; the is_connected, get_wifi_status and get_mac replies
 * then decide which screen appears. Success is seen as a single reboot followed by a "next" event.
 * stop hides the step before closing the device.
 */
package net.callerix.karotz.installer.step.network;

import static net.callerix.karotz.installer.Fixtures.KO;
import static net.callerix.karotz.installer.Fixtures.NETWORKS;
import static net.callerix.karotz.installer.Fixtures.OK;
import static net.callerix.karotz.installer.Fixtures.click;
import static net.callerix.karotz.installer.Fixtures.field;
import static net.callerix.karotz.installer.Fixtures.onEdt;
import static net.callerix.karotz.installer.Fixtures.steps;
import static net.callerix.karotz.installer.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import net.callerix.karotz.installer.Fixtures.Device;
import net.callerix.karotz.installer.res.Rs;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NetworkTest {

    /**
     * The status carries Far's address from NETWORKS, so the offer is expected to name Far.
     */
    static final String JOINED = "{\"response\":\"OK\",\"status\":\"00:00:00:00:00:02\"}";
    /**
     * A MAC reply stands for a cable on eth0, while KO means none.
     */
    static final String MAC = "{\"response\":\"OK\",\"mac\":\"02:00:00:00:00:01\"}";

    Device device;
    StepNetwork step;

    @Before
    public void start() throws Exception {
        // answer replaces any earlier reply for the same command, so each test overrides these
        // defaults as it needs.
        device = new Device().answer("get_networks", NETWORKS).answer("get_mac", KO).answer("reboot", OK);
        // steps is static and shared by all tests, so it is emptied here.
        steps.clear();
    }

    @After
    public void stop() throws Exception {
        // step stays null if a test failed before show.
        if (step != null) {
            onEdt(() -> {
                step.setVisible(false);
                return null;
            });
        }
        device.close();
    }

    /** Shows the network step as App does; detection starts */
    ConnectedPanel show() throws Exception {
        step = onEdt(StepNetwork::new);
        onEdt(() -> {
            step.setVisible(true);
            return null;
        });
        return field(step, "connectedPanel");
    }

    @Test
    public void job7DetectionOffersTheNetworkTheDeviceHasJoined() throws Exception {
        device.answer("is_connected", OK).answer("get_wifi_status", JOINED);
        ConnectedPanel connected = show();
        JCheckBox use = field(connected, "useThisConnection");
        // Detection ends with the box shown and already ticked.
        waitFor("the offer", () -> use.isVisible() && use.isSelected());
        assertTrue(connected.description.getText().contains("Far"));
        click(connected.getButtonsPanel().getNextButtonOn());
        waitFor("step 5", () -> steps.contains("next"));
        // Accepting the offer reboots exactly once.
        assertEquals(1, device.received("reboot").size());
    }

    @Test
    public void detectionTakesTheCableOrFallsBackToWifi() throws Exception {
        // a MAC on eth0: DHCP there, waited for until connected, then a reboot
        device.answer("get_mac", MAC).answer("set_ip", OK)
                .answer("is_connected", KO, OK);
        ConnectedPanel connected = show();
        waitFor("step 5", () -> steps.contains("next"));
        assertEquals("eth0", device.last("set_ip").path("interface").asText());
        // KO then OK: the step asked twice before it saw the cable connected.
        assertEquals(2, device.received("is_connected").size());
        assertEquals(1, device.received("reboot").size());
        WifiPanel wifi = field(step, "wifiPanel");

        // joined, but the box unticked: the Wi-Fi screen
        device.answer("get_mac", KO).answer("is_connected", OK).answer("get_wifi_status", JOINED);
        // Hiding and showing again restarts detection with the new replies.
        onEdt(() -> {
            step.setVisible(false);
            step.setVisible(true);
            return null;
        });
        JCheckBox use = field(connected, "useThisConnection");
        waitFor("the offer", () -> use.isVisible());
        // Unticking the offer makes Next go to the Wi-Fi screen instead.
        click(use);
        click(connected.getButtonsPanel().getNextButtonOn());
        waitFor("the Wi-Fi screen", () -> wifi.isVisible() && !connected.isVisible());

        // no current network: the Wi-Fi screen with the scanned list
        device.answer("is_connected", KO);
        onEdt(() -> {
            step.setVisible(false);
            step.setVisible(true);
            return null;
        });
        waitFor("the Wi-Fi screen", () -> wifi.isVisible() && !connected.isVisible());
        // Only two rows, because the network with an empty Name is left out.
        assertEquals(2, wifi.getNetworksTable().getRowCount());

        // a MAC on eth0, but the device does not answer the reboot: the Wi-Fi screen
        device.answer("get_mac", MAC).answer("is_connected", OK).raw("reboot", Arrays.asList(""));
        onEdt(() -> {
            step.setVisible(false);
            step.setVisible(true);
            return null;
        });
        waitFor("the Wi-Fi screen", () -> wifi.isVisible() && !connected.isVisible());
        assertEquals(2, device.received("reboot").size());
        // The total is two reboots, but still only the one "next" event from the first case.
        assertEquals(1, steps.size());
    }

    /** The Wi-Fi screen as the network step shows it when there is no current network */
    WifiPanel wifi() throws Exception {
        device.answer("is_connected", KO);
        show();
        WifiPanel wifi = field(step, "wifiPanel");
        // The list is filled asynchronously, so the wait also requires both rows.
        waitFor("the scanned list", () -> wifi.isVisible() && wifi.getNetworksTable().getRowCount() == 2);
        return wifi;
    }

    @Test
    public void job8WifiSetupSendsTheNetworkThenReboots() throws Exception {
        device.answer("set_wifi", OK).answer("set_ip", OK);
        WifiPanel wifi = wifi();
        JTable table = wifi.getNetworksTable();
        assertEquals("Home", table.getValueAt(0, 0));
        // Column 2 must show 80 for Home's quality 50 and 100 for Far's " 70 ".
        assertEquals(80, table.getValueAt(0, 2));
        assertEquals(100, table.getValueAt(1, 2));
        // Selects row 1 and calls the table's mouse listeners directly with one click, which must
        // copy Far and WEP into the form.
        onEdt(() -> {
            table.setRowSelectionInterval(1, 1);
            for (MouseListener listener : table.getMouseListeners()) {
                listener.mouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 20, 1, false));
            }
            return null;
        });
        assertEquals("Far", ((JTextField) field(wifi, "ssidField")).getText());
        assertEquals("WEP", ((JComboBox<?>) field(wifi, "security")).getSelectedItem());
        ((JPasswordField) field(wifi, "passwordField")).setText("secret key");
        click(wifi.getButtonsPanel().getNextButtonOn());
        waitFor("step 5", () -> steps.contains("next"));
        JsonNode wifiCommand = device.last("set_wifi");
        assertEquals("Far", wifiCommand.path("ssid").asText());
        assertEquals("secret key", wifiCommand.path("key").asText());
        // With DHCP left as it is, set_ip sends dhcp as true.
        assertTrue(device.last("set_ip").path("dhcp").asBoolean());
        assertEquals(1, device.received("reboot").size());
    }

    @Test
    public void wifiScreenStaticAddressAndRefusal() throws Exception {
        // the device's OK to set_ip counts in any case
        device.answer("set_wifi", KO).answer("set_ip", "{\"response\":\"ok\"}");
        WifiPanel wifi = wifi();
        JTextField ip = field(wifi, "ipStaticField");
        JTextField netmask = field(wifi, "netMaskField");
        JTextField gateway = field(wifi, "gatewayField");
        JTextField dns = field(wifi, "dnsField");
        assertFalse(ip.isVisible());
        // "old" is there to show that ticking DHCP clears the address field.
        ip.setText("old");
        // This click reveals all four static fields.
        click(wifi.getDhcp());
        assertTrue(ip.isVisible() && netmask.isVisible() && gateway.isVisible() && dns.isVisible());
        assertEquals("", ip.getText());
        ip.setText("10.0.0.2");
        netmask.setText("255.255.255.0");
        gateway.setText("10.0.0.1");
        dns.setText("10.0.0.53");
        ((JTextField) field(wifi, "ssidField")).setText("Home");

        // a refused set_wifi shows the error and goes no further
        JLabel description = field(wifi, "description");
        click(wifi.getButtonsPanel().getNextButtonOn());
        waitFor("the error", () -> Rs.get("wifiPanel.error").equals(description.getText()));
        // The error text turns red, and nothing after set_wifi is sent or published.
        assertEquals(Color.RED, description.getForeground());
        assertTrue(device.received("set_ip").isEmpty() && device.received("reboot").isEmpty() && steps.isEmpty());

        // Once set_wifi succeeds, the same click goes on and sends the static values typed
        // earlier.
        device.answer("set_wifi", OK);
        click(wifi.getButtonsPanel().getNextButtonOn());
        waitFor("step 5", () -> steps.contains("next"));
        JsonNode ipCommand = device.last("set_ip");
        assertEquals("10.0.0.2", ipCommand.path("ip").asText());
        assertEquals("10.0.0.53", ipCommand.path("nameserver").asText());
        assertEquals("10.0.0.1", ipCommand.path("gateway").asText());

        // Clicking again hides the static fields.
        click(wifi.getDhcp());
        assertFalse(ip.isVisible() || dns.isVisible());
    }
}
