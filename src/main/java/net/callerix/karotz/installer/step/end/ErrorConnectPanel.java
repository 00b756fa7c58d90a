/*
 * Builds the screen reached when blue is chosen in StepChooseColor: a message text from Rs and a
 * next button whose caption is replaced and whose click ends the program.
 */
package net.callerix.karotz.installer.step.end;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

import net.callerix.karotz.installer.res.Rs;
import net.callerix.karotz.installer.step.StepCommonPanel;

public class ErrorConnectPanel extends StepCommonPanel {

    public ErrorConnectPanel() {
        this.setImage("/images/fenetre_large.png", 250, 120);
        this.setImage("/images/lapin_diode_bleue.png", 30, 113);
        getButtonsPanel().getLabelNext().setText(Rs.get("errorConnectPanel.terminated"));

        final JLabel titleContent = new JLabel(Rs.get("errorConnectPanel.content"));
        titleContent.setOpaque(false);
        titleContent.setBounds(353, 150, 380, 250);
        titleContent.setFont(Rs.CONTENT);
        add(titleContent);

        getButtonsPanel().getNextButtonOn().addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent ae) {
                // Ends the JVM with status 1, whereas StepEnd's shared exit action for the end and
                // other panels uses status 0.
                System.exit(1);
            }
        });
    }
}
