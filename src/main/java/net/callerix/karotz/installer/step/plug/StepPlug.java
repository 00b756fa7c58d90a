/*
 * Hosts the power and USB plug-in screens and shows one at a time. The power screen's previous
 * button leaves the step through the event bus, its next button swaps to the USB screen, and the
 * USB screen's previous button swaps back. Moving past the USB screen is handled by UsbPanel's own
 * next button.
 */
package net.callerix.karotz.installer.step.plug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.callerix.karotz.installer.step.StepCommonPanel;

import org.bushe.swing.event.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StepPlug extends StepCommonPanel {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    private PowerPanel powerPanel;
    private UsbPanel usbPanel;

    public StepPlug() {

        this.powerPanel = new PowerPanel();
        this.powerPanel.setVisible(false);
        this.add(this.powerPanel);
        this.setOpaque(false);

        this.usbPanel = new UsbPanel();
        this.usbPanel.setVisible(false);
        this.add(this.usbPanel);
        this.setOpaque(false);

        this.powerPanel.getButtonsPanel().getPreviousButtonOn().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Publishes on topic "step" so that the installer steps back.
                EventBus.publish("step", "previous");
            }
        });

        this.powerPanel.getButtonsPanel().getNextButtonOn().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                StepPlug.this.setActivePanel(StepPlug.this.usbPanel);
            }
        });

        this.usbPanel.getButtonsPanel().getPreviousButtonOn().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                StepPlug.this.setActivePanel(StepPlug.this.powerPanel);
            }
        });

        // Hides the host's own buttons so that only the active sub-panel's buttons can be clicked.
        this.getButtonsPanel().setVisible(false);

        // Starts on the power screen.
        this.setActivePanel(this.powerPanel);
    }

    /**
     * Shows only the panel passed in; any other panel, or null, hides both.
     */
    private void setActivePanel(final StepCommonPanel panel) {
        this.powerPanel.setVisible(this.powerPanel.equals(panel));
        this.usbPanel.setVisible(this.usbPanel.equals(panel));
    }

}
