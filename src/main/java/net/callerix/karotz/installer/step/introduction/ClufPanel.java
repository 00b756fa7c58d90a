/*
 * Shows the licence text from Rs in a scrollable, wrapped, read-only area, with a checkbox that
 * gates the next button. Next is enabled only while the box is ticked. The checkbox listener and
 * the setVisible override both keep the button in sync with the box.
 */
package net.callerix.karotz.installer.step.introduction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.callerix.karotz.installer.res.Rs;
import net.callerix.karotz.installer.step.StepCommonPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClufPanel extends StepCommonPanel {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private JCheckBox readCheck;

    public ClufPanel() {
        this.setImage("/images/fenetre_large.png", 250, 120);
        this.setImage("/images/lapin_1.png", 30, 113);

        final JTextArea licenseText = new JTextArea();
        licenseText.setText(Rs.get("clufPanel.cluf"));
        licenseText.setOpaque(false);
        licenseText.setLineWrap(true);
        licenseText.setEditable(false);
        licenseText.setFont(Rs.MINI);

        final JScrollPane scrollPane = new JScrollPane(licenseText);
        // Lines wrap, so no horizontal bar is needed. The pane, viewport and border are cleared so
        // the background image shows through.
        scrollPane.setHorizontalScrollBar(null);
        scrollPane.setBounds(343, 150, 400, 260);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(null);
        add(scrollPane);

        readCheck = new JCheckBox();
        readCheck.setText(Rs.get("clufPanel.accept"));
        readCheck.setFont(Rs.CONTENT);
        readCheck.setOpaque(false);
        readCheck.setBounds(343, 420, 150, 30);
        readCheck.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
                getButtonsPanel().getNextButtonOn().setEnabled(readCheck.isSelected());
            }
        });
        add(readCheck);
    }

    @Override
    public void setVisible(final boolean b) {
        // Re-syncs next on every show or hide, so returning from the welcome panel keeps the
        // button matching the checkbox; an unticked box leaves next disabled.
        getButtonsPanel().getNextButtonOn().setEnabled(readCheck.isSelected());
        super.setVisible(b);
    }

    @Override
    public Component add(final Component component) {
        // Puts each new component one layer above the current highest, so later additions draw
        // over earlier ones such as the background images.
        this.add(component, Integer.valueOf(highestLayer() + 1), 0);
        return component;
    }
}
