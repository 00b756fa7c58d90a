/*
 * Builds the first plug-in screen: three window images stacked down the right, each overlaid with
 * a localized instruction label, and a rabbit picture on the left. Every component passed to add
 * goes into a new top layer.
 */
package net.callerix.karotz.installer.step.plug;

import java.awt.Component;

import javax.swing.JLabel;

import net.callerix.karotz.installer.res.Rs;
import net.callerix.karotz.installer.step.StepCommonPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PowerPanel extends StepCommonPanel {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	public PowerPanel() {

		// Each label sits 83 pixels right of and 50 pixels below its window image, so the image at
		// (250, 80) holds the label at (333, 130), and likewise 230/280 and 360/410.
		this.setImage("/images/fenetre_maxi_small.png", 250, 80);
		this.setImage("/images/fenetre_maxi_small.png", 250, 230);
		this.setImage("/images/fenetre_maxi_small.png", 250, 360);
		this.setImage("/images/lapin_6.png", 0, 113);

		JLabel powerLabel = new JLabel();
		powerLabel.setText(Rs.get("powerPaner.powerLabel"));
		powerLabel.setOpaque(false);
		powerLabel.setFont(Rs.CONTENT);
		powerLabel.setBounds(333, 130, 400, 60);
		this.add(powerLabel);

		JLabel soundLabel = new JLabel();
		soundLabel.setText(Rs.get("powerPanel.soundLabel"));
		soundLabel.setOpaque(false);
		soundLabel.setFont(Rs.CONTENT);
		soundLabel.setBounds(333, 280, 400, 60);
		this.add(soundLabel);

		JLabel ledLabel = new JLabel();
		ledLabel.setText(Rs.get("powerPanel.ledLabel"));
		ledLabel.setOpaque(false);
		ledLabel.setFont(Rs.CONTENT);
		ledLabel.setBounds(333, 410, 400, 60);
		this.add(ledLabel);

	}

	@Override
	public Component add(final Component component) {
		// Puts the component in a layer one above the current highest, at position 0, so anything
		// added later paints over everything added before it.
		this.add(component, this.highestLayer() + 1, 0);
		return component;
	}
}
