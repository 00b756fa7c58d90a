/*
 * Builds the screen StepEnd shows when the other option is chosen: two images, plus a title and
 * body text read from Rs under otherPanel keys. StepEnd attaches its shared exit action to this
 * panel's next button.
 */
package net.callerix.karotz.installer.step.end;

import javax.swing.JLabel;

import net.callerix.karotz.installer.res.Rs;
import net.callerix.karotz.installer.step.StepCommonPanel;

public class OtherPanel extends StepCommonPanel {

    public OtherPanel() {
        this.setImage("/images/fenetre_large.png", 250, 120);
        this.setImage("/images/lapin_1.png", 30, 113);
        getButtonsPanel().getLabelNext().setText(Rs.get("otherPanel.terminated"));

        final JLabel title = new JLabel(Rs.get("otherPanel.title"));
        title.setOpaque(false);
        title.setBounds(353, 150, 380, 40);
        title.setFont(Rs.TITLE);
        add(title);

        final JLabel titleContent = new JLabel(Rs.get("otherPanel.content"));
        titleContent.setOpaque(false);
        titleContent.setBounds(353, 190, 380, 250);
        // The body text uses Rs.MINI, where EndPanel uses Rs.CONTENT for the same 380 by 250 box.
        titleContent.setFont(Rs.MINI);
        add(titleContent);
    }
}
