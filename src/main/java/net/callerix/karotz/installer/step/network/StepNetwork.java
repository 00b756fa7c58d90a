/*
 * Hosts three network panels and shows one at a time. Showing the step activates the connected
 * panel, which starts its own probing. After that, "network" events switch panels: "connected"
 * returns to the connected panel and "none" shows the wifi panel. Events that arrive while the
 * step is hidden are ignored.
 */
package net.callerix.karotz.installer.step.network;

import net.callerix.karotz.installer.step.StepCommonPanel;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventTopicSubscriber;

public class StepNetwork extends StepCommonPanel implements EventTopicSubscriber<String> {

	private EthernetPanel ethernetPanel = new EthernetPanel();
	private WifiPanel wifiPanel;
	private ConnectedPanel connectedPanel;
	
	public StepNetwork() {
		ethernetPanel.setVisible(false);
		add(ethernetPanel);
		setOpaque(false);
		
		wifiPanel = new WifiPanel();
		wifiPanel.setVisible(false);
		add(wifiPanel);
		setOpaque(false);
		
		connectedPanel = new ConnectedPanel();
		connectedPanel.setVisible(false);
		add(connectedPanel);
		setOpaque(false);
		
		
		// Each child panel carries its own button bar, so the step's own bar is hidden.
		getButtonsPanel().setVisible(false);
		EventBus.subscribe("network", this);
	}
	
	/**
	 * Calls setVisible on every child, so the panels not chosen are hidden through their own
	 * overrides; for example, ConnectedPanel leaves its loading state.
	 */
	public void setActivePanel(StepCommonPanel panel) {
		ethernetPanel.setVisible(ethernetPanel.equals(panel));
		wifiPanel.setVisible(wifiPanel.equals(panel));
		connectedPanel.setVisible(connectedPanel.equals(panel));
	}
	
	@Override
	public void setVisible(boolean b) {
		if (b) {
			setActivePanel(connectedPanel); //First Panel shown is connection Panel
		} 
		super.setVisible(b);
	}
	
	@Override
	public void onEvent(String topic, String event) {
		if (! isVisible() ) return;
		if ("network".equals(topic)) {
			if ("connected".equals(event)) {
	    		setActivePanel(connectedPanel);
			}
			if ("none".equals(event)) {
				setActivePanel(wifiPanel);
			}
		}
		
	}
}
