/*
 * Drives the real installer window end to end, one job per test, all sharing the single App frame
 * that start opens. The name-ascending order is required because each job leaves the window where
 * the next one begins: job4 moves from the welcome screen to sign-in, and job5 signs in from
 * there. start first brings up the local account service, which points the JVM's HTTP proxy at
 * itself, then installs Keys as the focus manager before App.main runs. Key presses go through
 * Keys rather than the real keyboard, and waits poll on the event thread.
 */
package net.callerix.karotz.installer;

import static net.callerix.karotz.installer.Fixtures.click;
import static net.callerix.karotz.installer.Fixtures.field;
import static net.callerix.karotz.installer.Fixtures.find;
import static net.callerix.karotz.installer.Fixtures.onEdt;
import static net.callerix.karotz.installer.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.DefaultKeyboardFocusManager;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.ServerSocket;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.callerix.karotz.installer.comm.KarotzComm;
import net.callerix.karotz.installer.res.Rs;
import net.callerix.karotz.installer.step.account.AccountPanel;
import net.callerix.karotz.installer.step.introduction.ClufPanel;
import net.callerix.karotz.installer.step.introduction.WelcomePanel;
import net.callerix.karotz.installer.step.plug.PowerPanel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.slf4j.LoggerFactory;

import com.sun.net.httpserver.HttpServer;

/** Jobs 1 to 5, one after the other in the window that App.main opens */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppTest {

    /** Hands the key events of the test to the dispatchers that App registers */
    static class Keys extends DefaultKeyboardFocusManager {
        /**
         * Offers the event to each registered dispatcher in order and stops at the first that
         * consumes it; false means none did, which makes job2's assertion fail.
         */
        boolean press(KeyEvent event) {
            for (KeyEventDispatcher dispatcher : getKeyEventDispatchers()) {
                if (dispatcher.dispatchKeyEvent(event)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Installed in start before App.main, so dispatchers added to the current focus manager during
     * startup land here, where press can reach them.
     */
    static final Keys keys = new Keys();
    static HttpServer account;
    static App app;

    @BeforeClass
    public static void start() throws Exception {
        // Must come first: account() sets http.proxyHost and http.proxyPort, so the sign-in
        // requests made by the window reach this server.
        account = Fixtures.account();
        KeyboardFocusManager.setCurrentKeyboardFocusManager(keys);
        // A port name no device answers on; job1 only checks that KarotzComm received it.
        App.main(new String[] { "/dev/ttyTEST0" });
        // Picks the App among all frames, the last one if there are several; app stays null if
        // main made none.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof App) {
                app = (App) frame;
            }
        }
    }

    @AfterClass
    public static void stop() {
        account.stop(0);
    }

    @Test
    public void job1StartOpensTheWindowOnTheWelcomeScreen() throws Exception {
        assertEquals("/dev/ttyTEST0", KarotzComm.getPortname());
        // Polled for up to 20 s on the event thread, because the window may appear after main
        // returns.
        waitFor("the window", () -> app.isShowing() && find(app, WelcomePanel.class) != null);
        assertEquals(new Dimension(800, 600), app.getSize());
        StepPanel stepBar = find(app, StepPanel.class);
        // The step bar lights step 1 with its on-icon and keeps step 2 on its off-icon.
        assertTrue(stepBar.onIconList.get(0).isVisible() && !stepBar.offIconList.get(0).isVisible());
        assertTrue(stepBar.offIconList.get(1).isVisible() && !stepBar.onIconList.get(1).isVisible());
        assertNotNull(find(app, HelpPanel.class));
        assertNull(find(app, ClufPanel.class));
    }

    @Test
    public void job2AltF1ShowsTheLogFile() throws Exception {
        // nanoTime makes the line unique, so a match cannot come from an earlier message.
        String line = "a line for the log window " + System.nanoTime();
        LoggerFactory.getLogger(AppTest.class).info(line);
        // Sent on the event thread through Keys; assertTrue requires that some dispatcher consumed
        // Alt+F1.
        assertTrue(onEdt(() -> keys.press(new KeyEvent(app, KeyEvent.KEY_PRESSED, 0, InputEvent.ALT_MASK, KeyEvent.VK_F1,
                KeyEvent.CHAR_UNDEFINED))));
        JFrame logWindow = null;
        // The log window is taken as any visible frame other than app; with several, the last one
        // wins.
        for (Frame frame : Frame.getFrames()) {
            if (frame != app && frame.isVisible()) {
                logWindow = (JFrame) frame;
            }
        }
        assertTrue(find(logWindow, JTextArea.class).getText().contains(line));
        // Hidden again so it no longer shows up among the visible frames.
        logWindow.setVisible(false);
    }

    @Test
    public void job3HelpFollowsTheCurrentStep() throws Exception {
        // the page asked for is the one of StepPanel.activeStep; no browser here to open it
        HelpPanel help = find(app, HelpPanel.class);
        assertTrue(help.helpLink.isVisible());
        assertEquals(1, help.helpLink.getActionListeners().length);
        assertEquals(1, StepPanel.activeStep);
    }

    @Test
    public void job4LicenceMustBeAcceptedBeforeSignIn() throws Exception {
        click(find(app, WelcomePanel.class).getButtonsPanel().getNextButtonOn());
        ClufPanel licence = find(app, ClufPanel.class);
        // The licence area must show exactly the localised licence text.
        assertEquals(Rs.get("clufPanel.cluf"), find(licence, JTextArea.class).getText());
        JButton next = licence.getButtonsPanel().getNextButtonOn();
        JCheckBox accept = find(licence, JCheckBox.class);
        // Next follows the checkbox both ways: off at first, on when ticked, off again when
        // unticked.
        assertFalse(next.isEnabled());
        click(accept);
        assertTrue(next.isEnabled());
        click(accept);
        assertFalse(next.isEnabled());
        // A third click ticks the box again, so Next is enabled when it is clicked.
        click(accept);
        click(next);
        waitFor("the sign-in step", () -> find(app, AccountPanel.class) != null);
        assertEquals(2, StepPanel.activeStep);
    }

    @Test
    public void job5SignInChecksTheAccount() throws Exception {
        AccountPanel panel = find(app, AccountPanel.class);
        JLabel error = field(panel, "error");
        ((JTextField) field(panel, "emailField")).setText("user@example.com");
        JPasswordField password = field(panel, "passwordField");
        JButton next = panel.getButtonsPanel().getNextButtonOn();

        // Saves the proxy port that account() set, so it is never null when restored.
        String port = System.getProperty("http.proxyPort");
        // Binds a free port and closes it at once, so nothing listens there and the request should
        // fail as a network error.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        password.setText("secret");
        click(next);
        waitFor("the network error", () -> Rs.get("accountPanel.error.net").equals(error.getText()) && error.isVisible());
        // Restores the port, so the next attempts reach the account service again.
        System.setProperty("http.proxyPort", port);

        // An unknown password makes the service answer user="unknown"; the step must stay at 2
        // with no user stored.
        password.setText("wrong");
        click(next);
        waitFor("the sign-in error", () -> Rs.get("accountPanel.error.auth").equals(error.getText()));
        assertEquals(2, StepPanel.activeStep);
        assertNull(App.user);

        // The known pair lets the window move to the power step and keep the credentials in App.
        password.setText("secret");
        click(next);
        waitFor("step 3", () -> find(app, PowerPanel.class) != null);
        assertEquals(3, StepPanel.activeStep);
        assertEquals("user@example.com", App.user);
        assertEquals("secret", App.password);
    }
}
