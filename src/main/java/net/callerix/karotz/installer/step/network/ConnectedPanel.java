/*
 * Decides, each time it is shown, how the device gets onto the network. If KarotzComm reports an
 * eth0 MAC, a background worker switches eth0 to DHCP, waits for a connection and reboots. On
 * success it publishes "step"/"next"; otherwise it publishes "network"/"none". Without a MAC, a
 * worker fetches the wifi list, publishes it on the "wifi" topic and looks for the device's
 * current wifi network. With no match it publishes "network"/"none". With a match the panel shows
 * that network and a checkbox, and on Next the checkbox chooses between rebooting and advancing,
 * or going to wifi setup.
 */
package net.callerix.karotz.installer.step.network;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.callerix.karotz.installer.comm.KarotzComm;
import net.callerix.karotz.installer.comm.Network;
import net.callerix.karotz.installer.res.Rs;
import net.callerix.karotz.installer.step.StepCommonPanel;

import org.bushe.swing.event.EventBus;
import org.jdesktop.swingworker.SwingWorker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectedPanel extends StepCommonPanel {
	
	private final Logger logger = LoggerFactory.getLogger(getClass());
	JLabel description = new JLabel();
	private JLabel loader;
	/**
	 * Network whose address matched the device's wifi status. It is reset to null before each
	 * lookup, and if it is still null afterwards, done() sends the user to wifi setup.
	 */
	private Network network = null;
	
	private JCheckBox useThisConnection;
	private JLabel loaderLabel;
	
	/**
	 * Stores the matched network and shows its name between two resource strings. The lookup
	 * worker calls this from its background thread.
	 */
	public void setNetwork(Network network) {
		this.network = network;
		description.setText(Rs.get("connectedPanel.networkSelectedStart") + network.getName() + Rs.get("connectedPanel.networkSelectedEnd"));
	}
	
	public ConnectedPanel() {
		setImage("/images/fenetre_medium.png", 250, 120);
		setImage("/images/lapin_1.png", 30, 113);
		description.setOpaque(false);
		description.setFont(Rs.CONTENT);
		description.setBounds(353, 160, 380, 130);
		add(description);

		loader = setJLabelWithImage("/images/ajax-loader.gif", 500, 180);
		loader.setVisible(false);
		loaderLabel = new JLabel();
		loaderLabel.setBounds(410, 255, 250, 20);
		loaderLabel.setText(Rs.get("wifiPanel.connection"));
		loaderLabel.setVisible(false);
		loaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
		add(loaderLabel);
		
		//Add checkbox to let the user configure the KarotZ with this connection
		useThisConnection = new JCheckBox();
		useThisConnection.setOpaque(false);
		useThisConnection.setFont(Rs.MINI);
		useThisConnection.setText(Rs.get("connectedPanel.useThisConnection"));
		useThisConnection.setBounds(360, 220, 400, 150);
		useThisConnection.setVisible(false);
		useThisConnection.setSelected(true);
		add(useThisConnection);
		
		getButtonsPanel().getNextButtonOn().removeAll();
		getButtonsPanel().getNextButtonOn().addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent actionEvent) {
	    		// Checked: reboot in the background, then advance once the reboot call returns or
	    		// throws, because done() never inspects the result. Unchecked: "network"/"none"
	    		// makes the parent step show the wifi panel.
	    		if (useThisConnection.isSelected()) {
	    			new SwingWorker() {
						@Override
						protected Object doInBackground() throws Exception {
							return KarotzComm.reboot();
						}
						
						protected void done() {
							EventBus.publish("step", "next");
						}
					}.execute();
	    		} else {
	    			EventBus.publish("network", "none");
	    		}
	        }
	    });
	}
	
	/**
	 * Swaps the description and checkbox for the spinner and disables Next while loading. Leaving
	 * loading re-checks the checkbox, so after each lookup the found network is offered as the
	 * default choice.
	 */
	public void setLoading(boolean loading) {
		description.setVisible(! loading);
		useThisConnection.setVisible(! loading);
		useThisConnection.setSelected(! loading);
		getButtonsPanel().getNextButtonOn().setEnabled(! loading);
		loader.setVisible(loading);
		loaderLabel.setVisible(loading);
	}
	
	/**
	 * Places each component one layer above the highest layer in use, so later components paint
	 * over earlier ones such as the background images.
	 */
	public Component add(Component component) {
		add(component, highestLayer()+1, 0);
		return component;
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		// Showing the panel enters loading and hiding it leaves loading. The wired branch never
		// clears loading itself, because it always ends by advancing or handing over to wifi.
		setLoading(b);
		if (! b) return;
		
		boolean useIp = false;
		try {
			// Runs on the calling thread. Any exception leaves useIp false, which falls back to
			// the wifi lookup below.
			String eth0Mac = KarotzComm.getMac("eth0");
			logger.debug("eth0 mac: " + eth0Mac);
			useIp = eth0Mac != null;
		} catch (Exception e) {
			logger.error("", e);
		}
		
		if(useIp) {			
			new SwingWorker<Boolean, Boolean>() {
				@Override
				protected Boolean doInBackground() throws Exception {
					KarotzComm.setDhcp("eth0");
					try {
						// 2 * 60 * 1000 = 120000. A failure in the wait or the reboot is caught
						// below and returns false instead of advancing.
						KarotzComm.waitConnected(2 * 60 * 1000);
						KarotzComm.reboot();
						return true;
					} catch (Exception e) {
						logger.error("cannot connect with DHCP and eth0", e);
					}
					return false;
				}
	
				@Override
				protected void done() {
					try {
						Boolean connected = get();
						if (connected) {
							EventBus.publish("step", "next");
							return;
						}
						
					} catch (InterruptedException e) {
						logger.error("", e);
					} catch (ExecutionException e) {
						logger.error("", e);
					}
					// The wired set-up failed: hand over to the wifi panel.
					EventBus.publish("network", "none");
				}
			}.execute(); 
			
			
		} else {
			network = null;
			new SwingWorker<List<Network>, Network>() {  
				@Override
				protected List<Network> doInBackground() throws Exception {
					List<Network> networkList = KarotzComm.getNetworkList();
					// Addresses are compared ignoring case. If several networks match, the last
					// one in the list wins.
					if (KarotzComm.isKarotzConnected()) {
						String address = KarotzComm.getWifiStatus();
						for (Network network : networkList) {
							if (address.equalsIgnoreCase(network.getAddress())) {
								setNetwork(network);
							}
						}
					}
					return networkList;
				}
				
				@Override
				protected void done() {
					try {
						List<Network> networkList = get();
						// The list is published whether or not a current network matched. If get()
						// fails, nothing is published and network stays null, so the wifi panel,
						// having no list yet, scans for itself.
						EventBus.publish("wifi", networkList);
					} catch (Exception e) {
						logger.error("Cannot get network list", e);
					}
					if (network == null) {
						EventBus.publish("network", "none");
					}
					setLoading(false);
				}
			}.execute();
		}
	}
}
