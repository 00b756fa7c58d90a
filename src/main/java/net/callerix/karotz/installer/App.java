/*
 * Builds the installer's main window and moves the user through five step screens. All five step
 * panels sit at the same origin in one layered pane, and only visibility decides which one shows.
 * Step changes arrive as "next" or "previous" messages on the EventBus "step" topic. The counter
 * lives in StepPanel's static activeStep, which HelpPanel also reads to build its help link. main
 * sets the locale, takes an optional port name, shows the frame and adds an Alt+F1 window that
 * shows the log file.
 */
package net.callerix.karotz.installer;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JTextArea;

import net.callerix.karotz.installer.comm.KarotzComm;
import net.callerix.karotz.installer.res.Rs;
import net.callerix.karotz.installer.step.account.StepAccount;
import net.callerix.karotz.installer.step.end.StepEnd;
import net.callerix.karotz.installer.step.introduction.StepIntro;
import net.callerix.karotz.installer.step.network.StepNetwork;
import net.callerix.karotz.installer.step.plug.StepPlug;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventTopicSubscriber;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Define the main windows of the Karotz configuration application
 */
public class App extends JFrame implements EventTopicSubscriber<String> {
    private static final Logger logger = LoggerFactory.getLogger(App.class);

    /**
     * Holds the single window built in main.
     */
    private static App mainFrame;
    private InstallerPanel installerPanel;
    private StepPanel stepPanel;
    private HelpPanel helpPanel;

    // Steps 1 to 5
    private StepIntro stepIntro;
    private StepAccount stepAccount;
    private StepPlug stepPlug;
    private StepNetwork stepNetwork;
    private StepEnd stepEnd;

    public static final boolean DEBUG = false;

    public static String user;
    public static String password;

    private static final String VERSION = "V12";

    /**
     * Constructor
     * 
     * @param titre la chaîne contenant le titre de la fenêtre
     */
    public App(String titre) {
        super(titre);
        // The subscription is made before the panels below are assigned, so onEvent depends on
        // construction having finished.
        EventBus.subscribe("step", this);
        // With no layout manager, each child is placed only by its own setBounds call.
        setLayout(null);

        // ---------------
        // Add the background panel
        // ---------------
        installerPanel = new InstallerPanel();

        // ---------------
        // Add the steps panel status
        // ---------------
        stepPanel = new StepPanel();
        // StepPanel sizes itself to 300x95, so the step icons fill x 380 to 680 at the top of the
        // window.
        stepPanel.setBounds(380, 0, stepPanel.getWidth(), stepPanel.getHeight());
        installerPanel.add(stepPanel);

        // ---------------
        // Load step panels
        // ---------------
        stepIntro = new StepIntro();
        // InstallerPanel.add puts each component on highestLayer()+1, so panels added later are
        // drawn above earlier ones.
        stepIntro.setBounds(0, 0, stepIntro.getWidth(), stepIntro.getHeight());
        stepIntro.setVisible(true);
        installerPanel.add(stepIntro);

        stepAccount = new StepAccount();
        stepAccount.setBounds(0, 0, stepAccount.getWidth(), stepAccount.getHeight());
        stepAccount.setVisible(false);
        installerPanel.add(stepAccount);

        stepPlug = new StepPlug();
        stepPlug.setBounds(0, 0, stepPlug.getWidth(), stepPlug.getHeight());
        stepPlug.setVisible(false);
        installerPanel.add(stepPlug);

        stepNetwork = new StepNetwork();
        stepNetwork.setBounds(0, 0, stepNetwork.getWidth(), stepNetwork.getHeight());
        stepNetwork.setVisible(false);
        installerPanel.add(stepNetwork);

        stepEnd = new StepEnd();
        stepEnd.setBounds(0, 0, stepEnd.getWidth(), stepEnd.getHeight());
        stepEnd.setActive(false);
        installerPanel.add(stepEnd);

        add(installerPanel);
        // InstallerPanel sets its own size to 800x600, so the frame takes that size.
        setSize(installerPanel.getWidth(), installerPanel.getHeight());

        // ---------------
        // Add the help panel
        // ---------------
        helpPanel = new HelpPanel();
        // The help panel is added after the step panels, so it gets a higher layer and stays on
        // top of whichever step is shown.
        helpPanel.setBounds(710, 11, helpPanel.getWidth(), helpPanel.getHeight());
        installerPanel.add(helpPanel);

        // ---------------
        // Initialyse the first step
        // ---------------
        stepPanel.setActiveStep(1);

        // The StepPanel constructor hid this panel by setting step 0. setActiveStep(1) above
        // already made it visible again and showed the first "on" icon.
        stepPanel.setVisible(true);
    }

    /**
     * Returns the file's lines, each followed by the platform line separator. For example, "a\nb"
     * on Windows becomes "a\r\nb\r\n". On any IOException it logs the error and returns "", so the
     * debug window shows empty text.
     */
    private static String readFile(String path) {
        try (BufferedReader br = new BufferedReader(new FileReader(path))) {
            String line = null;
            StringBuilder sb = new StringBuilder();
            String ls = System.getProperty("line.separator");

            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append(ls);
            }

            return sb.toString();
        } catch (IOException ioe) {
            logger.warn("cannot read log file", ioe);
            return "";
        }
    }

    /**
     * Main
     * 
     * @param args arguments in command line
     */
    public static void main(String[] args) throws Exception {
        // This must run before new App, because ButtonsPanel field initializers already read
        // strings from Rs.
        Rs.setLocale(Locale.getDefault());
        System.out.println("tmpdir: " + System.getProperty("java.io.tmpdir"));
        String osName = System.getProperty("os.name");
        logger.info("VERSION: " + VERSION);
        logger.info(osName);
        // The first command-line argument, if given, is passed to KarotzComm as the port name. Any
        // further arguments are ignored.
        if (args.length > 0) {
            logger.info("com: " + args[0]);
            KarotzComm.setPortname(args[0]);
        }

        // Parameters initialisation
        ImageIcon image = new ImageIcon(App.class.getResource("/images/lapin_1.png"));
        mainFrame = new App("Karotz Configuration");

        mainFrame.setIconImage(image.getImage());

        mainFrame.setResizable(false);
        // Closing the main window ends the JVM. The debug frame keeps JFrame's default close
        // behaviour.
        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mainFrame.setVisible(true);

        // A single debug window is created once and reused. Each Alt+F1 press reloads its text.
        final JFrame debugFrame = new JFrame();
        final JTextArea description = new JTextArea();
        description.setEditable(false);
        debugFrame.setSize(640, 480);
        debugFrame.getContentPane().add(description);

        // Alt+F1 shows the log file in a debug window
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                // The modifiers must equal ALT_MASK exactly, so Alt+Shift+F1 does not match.
                // Key-pressed and key-released events both carry VK_F1, so each press can reload
                // the file twice.
                if (e.getKeyCode() == KeyEvent.VK_F1 && (e.getModifiers() == InputEvent.ALT_MASK)) {
                    description.setText(readFile(System.getProperty("java.io.tmpdir") + "/karotz_configuration.log"));
                    debugFrame.setVisible(true);
                    // Returning true consumes the event, so no other component receives it.
                    return true;
                }
                // Returning false lets every other key pass through normally.
                return false;
            }
        });

    }

    @Override
    public void onEvent(String topic, String data) {
        // "next" adds one to the step and "previous" subtracts one. For example, at step 2 a
        // "next" message sets step 3, and only stepPlug stays visible. Any other data on the topic
        // leaves the step unchanged and just reapplies visibility.
        if ("step".equals(topic)) {
            if ("next".equals(data)) {
                stepPanel.setActiveStep(stepPanel.getActiveStep() + 1);
            }
            if ("previous".equals(data)) {
                stepPanel.setActiveStep(stepPanel.getActiveStep() - 1);
            }
            stepIntro.setVisible(stepPanel.getActiveStep() == 1);
            stepAccount.setVisible(stepPanel.getActiveStep() == 2);
            stepPlug.setVisible(stepPanel.getActiveStep() == 3);
            stepNetwork.setVisible(stepPanel.getActiveStep() == 4);
            stepEnd.setActive(stepPanel.getActiveStep() == 5);
        }
    }

}
