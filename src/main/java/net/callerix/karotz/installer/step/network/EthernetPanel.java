/*
 * Builds a static instructions panel: background images, an arrow and a label listing two options
 * from resource strings, wrapped in HTML so the <br /> tags put each option on its own line.
 */
package net.callerix.karotz.installer.step.network;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;

import net.callerix.karotz.installer.res.Rs;
import net.callerix.karotz.installer.step.StepCommonPanel;

public class EthernetPanel extends StepCommonPanel {

	public EthernetPanel() {
		setImage("/images/fenetre_medium.png", 250, 120);
		setImage("/images/lapin_2.png", 30, 113);
		setImage("/images/fleche_2.png", 30, 113);
		JLabel description = new JLabel();
		description.setText("<html>A- " + Rs.get("network.wifi") + "<br /><br />" + "B- " + Rs.get("network.ethernet") + "</html>");
		description.setOpaque(false);
		description.setFont(new Font("Trebuchet MS", Font.PLAIN, 18));
		description.setBounds(360, 160, 400, 150);
		add(description);
	}
	
	public Component add(Component component) {
		add(component, highestLayer()+1, 0);
		return component;
	}
}
