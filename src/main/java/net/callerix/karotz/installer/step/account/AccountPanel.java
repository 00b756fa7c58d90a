/*
 * Account step where the user enters an email and password that are checked against a remote
 * install service. Pressing next disables the button and starts a SwingWorker. doInBackground
 * sends both fields as a GET query, reads the XML reply into KarotzAuth through a restricted
 * XStream, and returns "OK" or a localized error message. done, on the event thread, re-enables
 * the button and either shows the error box or publishes a "next" step event.
 */
package net.callerix.karotz.installer.step.account;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.callerix.karotz.installer.App;
import net.callerix.karotz.installer.res.Rs;
import net.callerix.karotz.installer.step.StepCommonPanel;
import net.callerix.karotz.installer.step.account.pojo.Authentication;
import net.callerix.karotz.installer.step.account.pojo.KarotzAuth;

import org.bushe.swing.event.EventBus;
import org.jdesktop.swingworker.SwingWorker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountPanel extends StepCommonPanel {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private JTextField emailField;
    private JPasswordField passwordField;
    /**
     * error holds the message text, and backgroundError is the small frame drawn behind it; done
     * always shows or hides both together.
     */
    private JLabel error;
    private JLabel backgroundError;

    public AccountPanel() {
        // Kept in a field so done can toggle it. It is added first, so it sits below the error
        // label added later.
        this.backgroundError = this.setImage("/images/fenetre_maxi_small.png", 270, 290);
        this.setImage("/images/fenetre_medium_plus.png", 270, 100);
        this.setImage("/images/lapin_1.png", 30, 113);

        final JLabel description = new JLabel(Rs.get("accountPanel.label"));
        description.setOpaque(false);
        description.setBounds(353, 135, 400, 110);
        description.setFont(Rs.CONTENT);
        this.add(description);

        final JLabel emailLabel = new JLabel(Rs.get("accountPanel.email.label"));
        emailLabel.setBounds(370, 235, 120, 20);
        emailLabel.setFont(Rs.CONTENT);
        this.add(emailLabel);

        this.emailField = new JTextField();
        this.emailField.setBounds(500, 237, 220, 20);
        this.add(this.emailField);

        final JLabel passwordLabel = new JLabel(Rs.get("accountPanel.email.password"));
        passwordLabel.setBounds(370, 260, 120, 20);
        passwordLabel.setFont(Rs.CONTENT);
        this.add(passwordLabel);

        this.passwordField = new JPasswordField();
        this.passwordField.setBounds(500, 262, 220, 20);
        this.add(this.passwordField);

        // Hidden until a check fails.
        this.backgroundError.setVisible(false);

        this.error = new JLabel();
        this.error.setFont(Rs.CONTENT);
        this.error.setForeground(Color.RED);
        this.error.setOpaque(false);
        this.error.setVisible(false);
        this.error.setBounds(353, 355, 400, 40);
        this.add(this.error);

        this.getButtonsPanel().setVisible(true);

        this.getButtonsPanel().getNextButtonOn().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Disabled so a second click cannot start another check while one is running; done
                // re-enables it in every outcome.
                AccountPanel.this.getButtonsPanel().getNextButtonOn().setEnabled(false);
                /**
                 * SwingWorker permet de travailler en background en gerant le rendu
                 * juste après (done)
                 */
                new SwingWorker<String, String>() {

                    // Runs off the event thread and always returns a String: "OK" for a known
                    // user, the auth error text for any other reply, or the network error text
                    // when anything throws.
                    protected String doInBackground() {
                        String id = null;
                        try {
                            // id is set to "0" and sent as the kid query parameter.
                            id = "0";
                            AccountPanel.this.logger.info(id);
                            final URL url = new URL("http://www.vendor.example/install?ulogin="
                                    + URLEncoder.encode(AccountPanel.this.emailField.getText(), "UTF-8") + "&upsw="
                                    + URLEncoder.encode(new String(AccountPanel.this.passwordField.getPassword()), "UTF-8") + "&kid="
                                    + URLEncoder.encode(id, "UTF-8"));
                            // No charset is given, so the reply is decoded with the platform
                            // default.
                            final BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                            final XStream xstream = new XStream();
                            // Every type is denied first, then nulls, primitives and the three
                            // listed classes are allowed again. Any other type named in the reply
                            // makes fromXML throw, which ends in the catch below.
                            xstream.addPermission(NoTypePermission.NONE);
                            xstream.addPermission(NullPermission.NULL);
                            xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
                            xstream.allowTypes(new Class[] { KarotzAuth.class, Authentication.class, String.class });
                            // These aliases map the root karotz_auth to KarotzAuth and its
                            // authentification child to the authentication field. version, user,
                            // kid and kpsw are read as XML attributes, not child elements.
                            xstream.alias("karotz_auth", KarotzAuth.class);
                            xstream.alias("authentification", Authentication.class);
                            xstream.aliasField("authentification", KarotzAuth.class, "authentication");
                            xstream.aliasAttribute(KarotzAuth.class, "version", "version");
                            xstream.aliasAttribute(Authentication.class, "user", "user");
                            xstream.aliasAttribute(Authentication.class, "kid", "kid");
                            xstream.aliasAttribute(Authentication.class, "kpsw", "kpsw");

                            final KarotzAuth karotzAuth = (KarotzAuth) xstream.fromXML(in);

                            // the full response carries kpsw, so only the version is logged
                            AccountPanel.this.logger.info("karotzAuth version: " + (karotzAuth != null ? karotzAuth.getVersion() : null));

                            if ((karotzAuth != null) && (karotzAuth.getAuthentication() != null)) {
                                AccountPanel.this.logger.info(karotzAuth.getAuthentication().getUser());
                            }
                            // Only the exact user value "known" counts as success. A null root, a
                            // missing authentification element or any other user value yields the
                            // auth error.
                            if ((karotzAuth != null) && (karotzAuth.getAuthentication() != null) && ("known".equals(karotzAuth.getAuthentication().getUser()))) {
                                // Copied into the static App fields only on success, and before
                                // done runs.
                                App.user = AccountPanel.this.emailField.getText();
                                App.password = new String(AccountPanel.this.passwordField.getPassword());
                                return "OK";
                            } else {
                                return Rs.get("accountPanel.error.auth");
                            }
                        } catch (final Exception e) {
                            AccountPanel.this.logger.error("", e);
                            return Rs.get("accountPanel.error.net");
                        }
                    }

                    protected void done() {
                        // Re-enabled first so the user can retry whatever the result.
                        AccountPanel.this.getButtonsPanel().getNextButtonOn().setEnabled(true);
                        // Starts empty, so if get() fails, result is not "OK" and the error box
                        // appears with empty text.
                        String result = "";
                        try {
                            result = get();
                        } catch (final InterruptedException e1) {
                            AccountPanel.this.logger.error("", e1);
                        } catch (final ExecutionException e1) {
                            AccountPanel.this.logger.error("", e1);
                        }
                        // Any result other than "OK" is itself the message to display.
                        if (!"OK".equals(result)) {
                            AccountPanel.this.backgroundError.setVisible(true);
                            AccountPanel.this.error.setVisible(true);
                            AccountPanel.this.error.setText(result);
                        } else {
                            // Publishes "next" on the "step" topic, the same topic StepAccount
                            // uses for "previous".
                            EventBus.publish("step", "next");
                            AccountPanel.this.backgroundError.setVisible(false);
                            AccountPanel.this.error.setVisible(false);
                        }
                    }
                }.execute();
            }
        });
    }

}
