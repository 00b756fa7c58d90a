/*
 * Lets the user choose a wifi network and IP settings and sends them to the device. The network
 * list arrives either on the "wifi" topic or from a NetUpdater scan. A scan runs on refresh, or
 * when the panel is shown before any list has arrived. The list fills a read-only table, and
 * clicking a row copies its SSID and security into the form. Next starts a NetSetter, which
 * applies the wifi settings, then DHCP or a static IP, reboots the device and publishes
 * "step"/"next" on "OK". setLoading swaps the form for a spinner while either worker runs, and
 * each worker field limits the panel to one running instance of its kind.
 */
package net.callerix.karotz.installer.step.network;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.callerix.karotz.installer.comm.KarotzComm;
import net.callerix.karotz.installer.comm.Network;
import net.callerix.karotz.installer.res.Rs;
import net.callerix.karotz.installer.step.StepCommonPanel;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventTopicSubscriber;
import org.jdesktop.swingworker.SwingWorker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiPanel extends StepCommonPanel implements EventTopicSubscriber<List<Network>> {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Receives lists from the "wifi" topic and replaces the table contents with them.
	 */
	@Override
	public void onEvent(String topic, List<Network> networkList) {
		setNetworkList(networkList);
	}

	/**
	 * The constructor replaces this instance before attaching the mouse listener.
	 */
	private JTable networksTable = new JTable();

	/**
	 * Null until the first scan; kept so refreshNetworks starts no second scan while one is
	 * running.
	 */
	private NetUpdater netUpdater = null;

	/**
	 * Null until the first Next; kept so netSet starts no second attempt while one is running.
	 */
	private NetSetter netSetter = null;

	private JLabel loader;
	private JScrollPane scrollPane;

	private JTextField ssidField;
	private JPasswordField passwordField;
	private JCheckBox dhcp;
	private JComboBox security;
	private JLabel dhcpLabel;
	
	private JLabel ipStaticLabel;
	private JTextField ipStaticField;
	private JLabel netMaskLabel;
	private JTextField netMaskField;
	private JLabel gatewayLabel;
	private JTextField gatewayField;
	private JLabel dnsLabel;
	private JTextField dnsField;
	
	/**
	 * Null until a list arrives; setVisible uses null to decide whether to scan. Its order matches
	 * the table rows, which lets the mouse listener index into it.
	 */
	private List<Network> networkList;
	private JButton refreshBtn;
	private JLabel loaderLabel;
	private JLabel description;
	
	public JTable getNetworksTable() {
		return networksTable;
	}

	public List<Network> getNetworkList() {
		return networkList;
	}
	
	public JCheckBox getDhcp() {
		return dhcp;
	}
	
	/**
	 * Reads the form fields from its background thread and reports progress text through publish.
	 * Exceptions become "ERROR", which done() treats like any other non-"OK" answer.
	 */
	class NetSetter extends SwingWorker<String, String> {
		protected String doInBackground() {
			try {
				// The password's char array is turned into a String. The cast holds because the
				// security combo is built from strings only.
				String response = KarotzComm.setNetwork(ssidField.getText(), new String(passwordField.getPassword()), (String) security.getSelectedItem());
				if ("OK".equalsIgnoreCase(response)) {
					// Half-second pauses separate the successive commands sent to the device.
					Thread.sleep(500L);
					//Configure Karotz IP address 
					if (dhcp.isSelected()) {
						response = KarotzComm.setDhcp();
					} else {
						// The arguments run IP, mask, DNS, gateway, which is not the order the
						// form shows them in.
						response = KarotzComm.setStaticIp(ipStaticField.getText(), netMaskField.getText(), dnsField.getText(), gatewayField.getText());
					}
					Thread.sleep(500L);
					// Send command to reboot
					KarotzComm.reboot();
					// The IP step's response is returned here. done() advances only when it is
					// "OK" in any case.
					return response;
				}
				if ("OK".equalsIgnoreCase(response)) {
					publish(Rs.get("wifiPanel.wifiConnected"));
					KarotzComm.waitConnected(4 * 60 * 1000);
				} 
				Thread.sleep(500L);
				return response;
			} catch (Exception e) {
				logger.error("Cannot connect to wifi: " + ssidField.getText(), e);
				return "ERROR";
			}
		}

		/**
		 * Shows only the newest message, since one call may receive several coalesced chunks.
		 */
		protected void process(List<String> chunks) {
			if (! chunks.isEmpty()) {
				loaderLabel.setText(chunks.get(chunks.size() - 1));
			}
		}

		/**
		 * Runs on the event thread. Loading is cleared before the result is checked, so the form
		 * is usable again after a failure. On "OK" the description returns to the welcome text in
		 * black, replacing any earlier red error, before advancing.
		 */
		protected void done() {
			try {
				String result = get();
				logger.info(result);
				setLoading(false);
				if ("OK".equalsIgnoreCase(result)) {
					description.setText(Rs.get("wifiPanel.welcome"));
					description.setForeground(Color.BLACK);
					EventBus.publish("step", "next");
				} else {
					description.setText(Rs.get("wifiPanel.error"));
					description.setForeground(Color.RED);
				}
			} catch (InterruptedException e) {
				logger.error("", e);
			} catch (ExecutionException e) {
				logger.error("", e);
			}
		}
	}

	/**
	 * A failed fetch yields an empty list instead of an exception, so the table is cleared and the
	 * spinner still goes away.
	 */
	class NetUpdater extends SwingWorker<List<Network>, Network> {
		@Override
		protected List<Network> doInBackground() throws Exception {
			List<Network> networkList = new ArrayList<Network>();
			try {
				networkList = KarotzComm.getNetworkList();
			} catch (Exception e) {
				logger.error("Cannot get network list", e);
			}
			return networkList;
		}

		/**
		 * setLoading(false) sits outside the try, so the spinner is removed even when get()
		 * throws.
		 */
		@Override
		protected void done() {
			try {
				List<Network> networkList = get();
				setNetworkList(networkList);
			} catch (Exception e) {
				logger.error("", e);
			}
			setLoading(false);
		}
	}

	/**
	 * Builds one row per network in list order: name, encryption and a strength score. The score
	 * is the trimmed quality parsed as an int, multiplied by 1.6, truncated and capped at 100. A
	 * quality that is not an integer throws NumberFormatException.
	 */
	public void setNetworkList(List<Network> networkList) {
		Object rowData[][] = new Object[networkList.size()][];
		
		int i = 0;
		for (Network network : networkList) {
			// For example, "50" gives 80, and "70" gives 112, which is then capped at 100.
			int quality = (int) (Integer.parseInt(network.getQuality().trim()) * 1.6);
			if (quality > 100) {
				quality = 100;
			}
			rowData[i] = new Object[3];
			
			rowData[i][0] = network.getName();
			rowData[i][1] = network.getEncryption();
			rowData[i][2] = quality;
			i = i + 1;
		}
		// Overrides isCellEditable so the table is read-only and clicks only select rows.
		TableModel tm = new DefaultTableModel(rowData, new Object[] { Rs.get("wifiPanel.ssid"), Rs.get("wifiPanel.encryption"), Rs.get("wifiPanel.strength") }) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		getNetworksTable().setModel(tm);
		// The list is stored after the model is replaced, keeping row indices aligned with list
		// indices for the mouse listener.
		this.networkList = networkList;
		setLoading(false);
	}

	private void setCurrentActive(Network network) {
		ssidField.setText(network.getName());
		security.setSelectedItem(network.getEncryption());
	}

	/**
	 * Subscribes to the "wifi" topic before any components exist, and wires Next to netSet.
	 */
	public WifiPanel() {
		EventBus.subscribe("wifi", this);
		
		getButtonsPanel().getNextButtonOn().removeAll();
		getButtonsPanel().getNextButtonOn().addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent actionEvent) {
	    		netSet();
	        }
	    });
		
		setImage("/images/fenetre_maxi_small.png", 250, 60);
		description = new JLabel();
		description.setText(Rs.get("wifiPanel.welcome"));
		description.setOpaque(false);
		description.setFont(Rs.CONTENT);
		description.setBounds(333, 100, 400, 80);
		add(description);
		setImage("/images/fenetre_medium_plus.png", 250, 150);
		setImage("/images/lapin_1.png", 30, 113);
		networksTable = new JTable();
		// Uses the selected row as an index into networkList; this works because the table is
		// never sorted. A null encryption is treated as "Open". For a non-editable JComboBox, a
		// value not among its four options leaves the current selection unchanged.
		networksTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int selectedRow = getNetworksTable().getSelectedRow();
				Network currentNetwork = getNetworkList().get(selectedRow);
				ssidField.setText(currentNetwork.getName());
				String encryption = currentNetwork.getEncryption();
				if (encryption == null) {
					encryption = "Open";
				}
				security.setSelectedItem(encryption);
			}
		});
		scrollPane = new JScrollPane(getNetworksTable());
		// Removing the horizontal bar leaves only vertical scrolling for long lists.
		scrollPane.setHorizontalScrollBar(null);
		scrollPane.setBounds(338, 223, 390, 130);
		scrollPane.setOpaque(false);
		
		scrollPane.getViewport().setOpaque(false);
		// Stays hidden until a list arrives and setLoading(false) reveals it.
		scrollPane.setVisible(false);
		add(scrollPane);

		JLabel networkLabel = new JLabel(Rs.get("wifiPanel.networkDetected"));
		networkLabel.setOpaque(false);
		networkLabel.setFont(Rs.MINI);
		networkLabel.setBounds(338, 193, 200, 25);
		add(networkLabel);

		refreshBtn = new JButton();
		refreshBtn.setBorder(null);
		refreshBtn.setFocusPainted(false);
		refreshBtn.setBorderPainted(false);
		refreshBtn.setContentAreaFilled(false);
		refreshBtn.setMargin(new Insets(0, 0, 0, 0));
		refreshBtn.setText(Rs.get("wifiPanel.refresh"));
		ImageIcon image = new ImageIcon(getClass().getResource("/images/BTN_rafraichir.png"));
		refreshBtn.setIcon(image);
		refreshBtn.setHorizontalTextPosition(SwingConstants.CENTER);
		refreshBtn.setHorizontalAlignment(SwingConstants.CENTER);
		// The button is sized to its icon, with the label text centred over the image.
		refreshBtn.setBounds(567, 194, image.getIconWidth(), image.getIconHeight());
		refreshBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		add(refreshBtn);
		
		refreshBtn.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent actionEvent) {
	    		refreshNetworks();
	        }
	    });

		loader = setJLabelWithImage("/images/ajax-loader.gif", 500, 245);
		loader.setVisible(false);
		loaderLabel = new JLabel();
		loaderLabel.setBounds(410, 320, 250, 50);
		loaderLabel.setVisible(false);
		loaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
		add(loaderLabel);

		// ROW 1
		JLabel ssidLabel = new JLabel(Rs.get("wifiPanel.ssid2"));
		ssidLabel.setBounds(325, 380, 145, 20);
		ssidLabel.setFont(Rs.MINI);
		add(ssidLabel);
		ssidField = new JTextField();
		ssidField.setBounds(445, 380, 110, 20);
		add(ssidField);

		// ROW 2
		JLabel passwordLabel = new JLabel(Rs.get("wifiPanel.password"));
		passwordLabel.setBounds(325, 405, 145, 20);
		passwordLabel.setFont(Rs.MINI);
		add(passwordLabel);
		passwordField = new JPasswordField();
		passwordField.setBounds(445, 405, 110, 20);
		add(passwordField);
		
		// ROW 3
		JLabel securityLabel = new JLabel(Rs.get("wifiPanel.encryption2"));
		securityLabel.setBounds(325, 429, 145, 20);
		securityLabel.setFont(Rs.MINI);
		add(securityLabel);
		security = new JComboBox(new Object[] { "Open", "WEP", "WPA", "WPA2" });
		security.setBounds(445, 429, 110, 25);
		add(security);
		
		// ROW 4 First Column
		dhcpLabel = new JLabel(Rs.get("wifiPanel.autoconfig"));
		dhcpLabel.setBounds(325, 455, 145, 20);
		dhcpLabel.setFont(Rs.MINI);
		add(dhcpLabel);
		dhcp = new JCheckBox();
		dhcp.setText(null);
		dhcp.setBounds(442, 457, 25, 25);
		// DHCP starts checked, which is why the static IP labels and fields below start hidden.
		dhcp.setSelected(true);
		add(dhcp);
		
		// The listener refers to fields created further down; this works because it can only fire
		// after the constructor has finished. Unchecking DHCP reveals the static fields and
		// empties them, so no values from an earlier attempt remain.
		dhcp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				dhcpActionPerformed(getDhcp().isSelected());
			}

			private void dhcpActionPerformed(boolean isSelected) {
				ipStaticLabel.setVisible(! isSelected);
				ipStaticField.setVisible(! isSelected);
				netMaskLabel.setVisible(! isSelected);
				netMaskField.setVisible(! isSelected);
				gatewayLabel.setVisible(! isSelected);
				gatewayField.setVisible(! isSelected);
				dnsLabel.setVisible(! isSelected);
				dnsField.setVisible(! isSelected);

				if (! isSelected) {
					ipStaticField.setText("");
					netMaskField.setText("");
					gatewayField.setText("");
					dnsField.setText("");
				}
			}
		});
		
		// ROW 1 Second Column
		ipStaticLabel = new JLabel(Rs.get("wifiPanel.ipStatic"));
		ipStaticLabel.setBounds(565, 380, 110, 20);
		ipStaticLabel.setFont(Rs.MINI);
		ipStaticLabel.setVisible(false);
		add(ipStaticLabel);
		ipStaticField = new JTextField();
		ipStaticField.setBounds(652, 380, 110, 20);
		ipStaticField.setVisible(false);
		add(ipStaticField);
		
		// ROW 2 Second Column
		netMaskLabel = new JLabel(Rs.get("wifiPanel.netMask"));
		netMaskLabel.setBounds(565, 405, 110, 20);
		netMaskLabel.setFont(Rs.MINI);
		netMaskLabel.setVisible(false);
		add(netMaskLabel);
		netMaskField = new JTextField();
		netMaskField.setBounds(652, 405, 110, 20);
		netMaskField.setVisible(false);
		add(netMaskField);
		
		// ROW 3 Second Column
		gatewayLabel = new JLabel(Rs.get("wifiPanel.gateway"));
		gatewayLabel.setBounds(565, 430, 110, 20);
		gatewayLabel.setFont(Rs.MINI);
		gatewayLabel.setVisible(false);
		add(gatewayLabel);
		gatewayField = new JTextField();
		gatewayField.setBounds(652, 430, 110, 20);
		gatewayField.setVisible(false);
		add(gatewayField);
		
		// ROW 4 Second Column
		dnsLabel = new JLabel(Rs.get("wifiPanel.dns"));
		dnsLabel.setBounds(565, 455, 110, 20);
		dnsLabel.setFont(Rs.MINI);
		dnsLabel.setVisible(false);
		add(dnsLabel);
		dnsField = new JTextField();
		dnsField.setBounds(652, 455, 110, 20);
		dnsField.setVisible(false);
		add(dnsField);
	}

	/**
	 * Hides the table and disables the form, refresh button and button bar while the spinner and
	 * its text are shown; false reverses every change.
	 */
	public void setLoading(boolean loading) {
		getNetworksTable().setVisible(!loading);
		scrollPane.setVisible(!loading);
		refreshBtn.setEnabled(!loading);
		getButtonsPanel().setEnabled(!loading);
		loader.setVisible(loading);
		loaderLabel.setVisible(loading);
		ssidField.setEnabled(! loading);
		passwordField.setEnabled(! loading);
		dhcp.setEnabled(! loading);
		security.setEnabled(! loading);
		ipStaticField.setEnabled(! loading);
		netMaskField.setEnabled(! loading);
		gatewayField.setEnabled(! loading);
		dnsField.setEnabled(! loading);
	}

	/**
	 * The SSID and password are cleared even when a scan is already running and no new one starts.
	 */
	public void refreshNetworks() {
		ssidField.setText("");
		passwordField.setText("");

		if ((netUpdater == null) || (netUpdater.isDone())) {
			setLoading(true);
			netUpdater = new NetUpdater();
			netUpdater.execute();
		}
	}

	/**
	 * The spinner text is reset to the connecting message on every call, even when an attempt is
	 * already running and no new one starts.
	 */
	public void netSet() {
		loaderLabel.setText(Rs.get("wifiPanel.connection"));
		
		if ((netSetter == null) || (netSetter.isDone())) {
			setLoading(true);
			netSetter = new NetSetter();
			netSetter.execute();
		}
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		// A scan runs only when no list has arrived yet. For example, when ConnectedPanel's fetch
		// failed, it published nothing and the list stays null.
		if (b && getNetworkList() == null) {
			refreshNetworks();
		}
	}

	/**
	 * Places each component one layer above the highest layer in use, so later components paint
	 * over the background images.
	 */
	public Component add(Component component) {
		add(component, highestLayer()+1, 0);
		return component;
	}
}
