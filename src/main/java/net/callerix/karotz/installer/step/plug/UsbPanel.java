/*
 * Shows the USB connection screen and, when next is pressed, pairs the connected rabbit with the
 * user's online account. A background SwingWorker connects over USB, reads the rabbit's id, and
 * sends it with the stored login and password to the install service. It then parses the XML reply
 * and writes the returned password back to the rabbit. Its done method re-enables the button, then
 * either shows the error label or publishes "next" on the "step" topic.
 */
package net.callerix.karotz.installer.step.plug;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

import javax.swing.JLabel;

import net.callerix.karotz.installer.App;
import net.callerix.karotz.installer.comm.KarotzComm;
import net.callerix.karotz.installer.res.Rs;
import net.callerix.karotz.installer.step.StepCommonPanel;
import net.callerix.karotz.installer.step.account.pojo.Authentication;
import net.callerix.karotz.installer.step.account.pojo.KarotzAuth;

import org.bushe.swing.event.EventBus;
import org.jdesktop.swingworker.SwingWorker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbPanel extends StepCommonPanel {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	private JLabel loader;
	private JLabel backgroundError;
	private JLabel error;
	private JLabel loaderLabel;
	private JLabel warningXP;
	private JLabel warningOSX;

	public UsbPanel() {

		this.setImage("/images/fenetre_maxi_small.png", 250, 120);
		this.setImage("/images/fenetre_maxi_small.png", 250, 230);
		this.setImage("/images/bloc_option.png", 300, 400);
		this.backgroundError = this.setImage("/images/warning.png", 210, 500);
		this.setImage("/images/lapin_51.png", 0, 113);

		// The loader shares the bottom strip with the warnings and the error label and is shown
		// only while an attempt runs.
		this.loader = this.setImage("/images/ajax-search.gif", 250, 505);
		this.loader.setVisible(false);

		// ajout du text du loader
		this.loaderLabel = new JLabel();
		this.loaderLabel.setBounds(285, 520, 200, 20);
		this.loaderLabel.setText(Rs.get("usbPanel.waitKarotz"));

		// invisible par défaut
		this.loaderLabel.setVisible(false);
		this.add(this.loaderLabel);

		JLabel miniUsbLabel = new JLabel();
		miniUsbLabel.setText(Rs.get("usbPanel.miniUsbLabel"));
		miniUsbLabel.setOpaque(false);
		miniUsbLabel.setFont(Rs.CONTENT);
		miniUsbLabel.setBounds(333, 170, 400, 60);
		this.add(miniUsbLabel);

		JLabel usbLabel = new JLabel();
		usbLabel.setText(Rs.get("usbPanel.usbLabel"));
		usbLabel.setOpaque(false);
		usbLabel.setFont(Rs.CONTENT);
		usbLabel.setBounds(333, 280, 400, 60);
		this.add(usbLabel);

		// ajout du label ethernet
		JLabel ethernetLabel = new JLabel(Rs.get("usbPanel.ethernet"));
		ethernetLabel.setOpaque(false);
		ethernetLabel.setBounds(450, 400, 290, 60);
		ethernetLabel.setFont(Rs.MINI);

		ethernetLabel.setVisible(true);
		this.add(ethernetLabel);

		// image d'erreur masquée par défaut
		this.backgroundError.setVisible(false);

		// Ajout du label d'erreur
		this.error = new JLabel(Rs.get("usbPanel.error"));
		this.error.setOpaque(false);
		this.error.setBounds(220, 490, 300, 60);
		this.error.setFont(Rs.MINI);
		this.error.setForeground(Color.RED);
		this.error.setVisible(false);
		this.add(this.error);

		// label d'avertissement lié à Windows Xp
		this.warningXP = new JLabel(Rs.get("usbPanel.warningXP"));
		this.warningXP.setOpaque(false);
		this.warningXP.setBounds(220, 495, 300, 60);
		this.warningXP.setFont(Rs.MINI);
		this.warningXP.setVisible(true);

		// label d'avertissement lié à OSX
		this.warningOSX = new JLabel(Rs.get("usbPanel.warningOSX"));
		this.warningOSX.setOpaque(false);
		this.warningOSX.setBounds(220, 495, 300, 60);
		this.warningOSX.setFont(Rs.MINI);
		this.warningOSX.setVisible(true);

		// determination de l'OS pour afficher un avertissement
		String os = System.getProperty("os.name");

		this.logger.info("OS: " + os);

		// test de l'OS
		if (os.contains("Windows XP")) {
			this.backgroundError.setVisible(true);
			this.add(this.warningXP);
		} else if (os.contains("Mac OS X")) {
			this.backgroundError.setVisible(true);
			this.add(this.warningOSX);
		}

		this.getButtonsPanel().getNextButtonOn().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				UsbPanel.this.setLoading(true);
				// Disabling next keeps a second click from starting a parallel attempt until done
				// re-enables it.
				UsbPanel.this.getButtonsPanel().getNextButtonOn().setEnabled(false);

				SwingWorker<Boolean, Boolean> sw = new SwingWorker<Boolean, Boolean>() {

					@Override
					protected Boolean doInBackground() throws Exception {

						// If the USB connection fails, the worker returns false at once, and done
						// reports this as an error.
						boolean result = KarotzComm.connectKarotz();
						if (result) {
							Thread.sleep(1000);

							String id = KarotzComm.getId();

							UsbPanel.this.logger.info(id);
							// Each value is URL-encoded as UTF-8, so a login such as "a b&c" is
							// sent as "a+b%26c" and cannot break the query string.
							URL url = new URL("http://www.karotz.com/install?ulogin=" + URLEncoder.encode(App.user, "UTF-8") + "&upsw=" + URLEncoder.encode(App.password, "UTF-8") + "&kid=" + URLEncoder.encode(id, "UTF-8") + "&force=true");

							BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

							XStream xstream = new XStream();
							// Clears every allowed type, then permits only null, primitives and
							// the three reply classes, so any other class named in the XML is
							// rejected instead of instantiated.
							xstream.addPermission(NoTypePermission.NONE);
							xstream.addPermission(NullPermission.NULL);
							xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
							xstream.allowTypes(new Class[] { KarotzAuth.class, Authentication.class, String.class });
							// Maps the reply's element names onto the classes and the field
							// authentication onto the element authentification. version, user, kid
							// and kpsw are read as XML attributes.
							xstream.alias("karotz_auth", KarotzAuth.class);
							xstream.alias("authentification", Authentication.class);
							xstream.aliasField("authentification", KarotzAuth.class, "authentication");
							xstream.aliasAttribute(KarotzAuth.class, "version", "version");
							xstream.aliasAttribute(Authentication.class, "user", "user");
							xstream.aliasAttribute(Authentication.class, "kid", "kid");
							xstream.aliasAttribute(Authentication.class, "kpsw", "kpsw");
							KarotzAuth karotzAuth = (KarotzAuth) xstream.fromXML(in);

							UsbPanel.this.logger.info("karotzAuth: " + karotzAuth);

							// Only a reply with a kpsw value is written to the rabbit, and success
							// then means setPass answered exactly "OK". Any other reply switches
							// the error text to the network message and returns false.
							if (karotzAuth != null && karotzAuth.getAuthentication() != null && karotzAuth.getAuthentication().getKpsw() != null) {
								String res = KarotzComm.setPass(karotzAuth.getAuthentication().getKpsw());
								return "OK".equals(res);
							} else {
								UsbPanel.this.error.setText(Rs.get("usbPanel.error.net"));
							}

							return false;
						}

						return result;
					}

					@Override
					protected void done() {

						UsbPanel.this.getButtonsPanel().getNextButtonOn().setEnabled(true);
						UsbPanel.this.setLoading(false);
						boolean result = false;
						try {
							// An exception thrown in doInBackground arrives here as an
							// ExecutionException. It is logged and leaves result false, so the
							// error is shown.
							result = this.get();
						} catch (InterruptedException e) {
							UsbPanel.this.logger.error("", e);
						} catch (ExecutionException e) {
							UsbPanel.this.logger.error("", e);
						}
						// On failure the backdrop and the error label reappear and the panel stays
						// on this screen.
						if (!result) {
							UsbPanel.this.backgroundError.setVisible(true);
							UsbPanel.this.error.setVisible(true);
						} else {
							EventBus.publish("step", "next");
						}

					}
				};

				sw.execute();

			}
		});
	}

	/**
	 * Called with true before each attempt and with false after it. Both calls hide the OS
	 * warnings, and nothing in this class shows them again, while only the loader and its text
	 * follow the flag.
	 */
	private void setLoading(boolean load) {

		this.warningXP.setVisible(false);
		this.warningOSX.setVisible(false);
		this.backgroundError.setVisible(false);
		this.error.setVisible(false);
		this.loader.setVisible(load);
		this.loaderLabel.setVisible(load);

	}

	@Override
	public Component add(final Component component) {
		// Each component goes into a new layer above the highest existing one.
		this.add(component, this.highestLayer() + 1, 0);
		return component;
	}
}
