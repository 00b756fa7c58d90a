package net.callerix.karotz.installer.step.plug;

import static net.callerix.karotz.installer.Fixtures.KO;
import static net.callerix.karotz.installer.Fixtures.OK;
import static net.callerix.karotz.installer.Fixtures.click;
import static net.callerix.karotz.installer.Fixtures.field;
import static net.callerix.karotz.installer.Fixtures.onEdt;
import static net.callerix.karotz.installer.Fixtures.steps;
import static net.callerix.karotz.installer.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JLabel;

import net.callerix.karotz.installer.App;
import net.callerix.karotz.installer.Fixtures;
import net.callerix.karotz.installer.Fixtures.Device;
import net.callerix.karotz.installer.res.Rs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class PlugTest {

    HttpServer account;
    Device device;
    UsbPanel usb;

    @Before
    public void start() throws Exception {
        account = Fixtures.account();
        device = new Device().answer("get_id", "{\"response\":\"OK\",\"id\":\"0a1b2c\"}").answer("set_pass", OK);
        App.user = "user@example.com";
        App.password = "secret";
        steps.clear();
        StepPlug plug = onEdt(StepPlug::new);
        click(((PowerPanel) field(plug, "powerPanel")).getButtonsPanel().getNextButtonOn());
        usb = field(plug, "usbPanel");
        assertTrue(usb.isVisible());
    }

    @After
    public void stop() throws Exception {
        device.close();
        account.stop(0);
    }

    @Test
    public void job6NextOnTheUsbScreenPairsTheDevice() throws Exception {
        click(usb.getButtonsPanel().getNextButtonOn());
        waitFor("step 4", () -> steps.contains("next"));
        assertTrue(Fixtures.lastQuery.endsWith("&kid=0a1b2c&force=true"));
        assertEquals(Fixtures.KPSW, device.last("set_pass").path("pwd").asText());
    }

    @Test
    public void pairingFailuresShowTheError() throws Exception {
        JLabel error = field(usb, "error");
        device.answer("set_pass", KO);
        click(usb.getButtonsPanel().getNextButtonOn());
        waitFor("the error", () -> error.isVisible() && usb.getButtonsPanel().getNextButtonOn().isEnabled());
        assertEquals(Rs.get("usbPanel.error"), error.getText());

        // an unknown account gets no device password
        App.password = "wrong";
        click(usb.getButtonsPanel().getNextButtonOn());
        waitFor("the password error", () -> error.isVisible() && Rs.get("usbPanel.error.net").equals(error.getText()));
        assertEquals(1, device.received("set_pass").size());
        assertTrue(steps.isEmpty());
    }

    @Test
    public void windowsXpAndOsXGetTheirWarning() throws Exception {
        assertNull(((JLabel) field(usb, "warningXP")).getParent());
        String os = System.getProperty("os.name");
        try {
            System.setProperty("os.name", "Windows XP");
            UsbPanel xp = new UsbPanel();
            assertSame(xp, ((JLabel) field(xp, "warningXP")).getParent());
            System.setProperty("os.name", "Mac OS X");
            UsbPanel osx = new UsbPanel();
            assertSame(osx, ((JLabel) field(osx, "warningOSX")).getParent());
            assertTrue(((JLabel) field(osx, "backgroundError")).isVisible());
        } finally {
            System.setProperty("os.name", os);
        }
    }
}
