/*
 * Lays out the welcome screen's two images, title and text from Rs, each on its own layer.
 */
package net.callerix.karotz.installer.step.introduction;

import java.awt.Component;

import javax.swing.JLabel;

import net.callerix.karotz.installer.res.Rs;
import net.callerix.karotz.installer.step.StepCommonPanel;

/**
 * Opening screen. StepIntro attaches a listener to its next button that shows the licence panel.
 */
public class WelcomePanel extends StepCommonPanel {

    public WelcomePanel() {
        this.setImage("/images/fenetre_medium.png", 250, 120);
        this.setImage("/images/lapin_1.png", 30, 113);

        final JLabel titleLabel = new JLabel();
        titleLabel.setText(Rs.get("welcomePanel.title"));
        titleLabel.setOpaque(false);
        titleLabel.setBounds(353, 160, 380, 80);
        titleLabel.setFont(Rs.TITLE);
        // Goes through the overridden add below, so the title lands on a layer above both images.
        this.add(titleLabel);

        final JLabel textLabel = new JLabel();
        textLabel.setText(Rs.get("welcomePanel.label"));
        textLabel.setOpaque(false);
        textLabel.setBounds(353, 240, 380, 75);
        textLabel.setVerticalTextPosition(JLabel.CENTER);
        textLabel.setFont(Rs.CONTENT);
        this.add(textLabel);
    }

    @Override
    public Component add(final Component component) {
        // Same layering rule as ClufPanel: each component gets a layer one above the highest in
        // use, so the order of add calls decides what is drawn on top.
        this.add(component, Integer.valueOf(highestLayer() + 1), 0);
        return component;
    }
}
