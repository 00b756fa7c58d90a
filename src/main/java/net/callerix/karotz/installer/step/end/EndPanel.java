/*
 * Builds a closing screen with two images, a title and a body text read from Rs under endPanel
 * keys; StepEnd shows it after the green choice and attaches its exit action to the next button.
 */
package net.callerix.karotz.installer.step.end;

import javax.swing.JLabel;

import net.callerix.karotz.installer.res.Rs;
import net.callerix.karotz.installer.step.StepCommonPanel;

public class EndPanel extends StepCommonPanel {

    public EndPanel() {
        this.setImage("/images/fenetre_large.png", 250, 120);
        this.setImage("/images/lapin_diode_verte.png", 30, 113);
        // Only the caption of the next button is set here; what a click does is wired by StepEnd.
        getButtonsPanel().getLabelNext().setText(Rs.get("endPanel.terminated"));

        final JLabel title = new JLabel(Rs.get("endPanel.title"));
        title.setOpaque(false);
        title.setBounds(353, 150, 380, 40);
        title.setFont(Rs.TITLE);
        add(title);

        final JLabel titleContent = new JLabel(Rs.get("endPanel.content"));
        titleContent.setOpaque(false);
        titleContent.setBounds(353, 190, 380, 250);
        titleContent.setFont(Rs.CONTENT);
        add(titleContent);
    }
}
