/*
 * Builds the introduction step from two child panels and switches between them through
 * setActivePanel, starting on the welcome screen. ClufPanel enables its next button only while the
 * licence box is ticked, so the event bus publish needs that box ticked first.
 */
package net.callerix.karotz.installer.step.introduction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.callerix.karotz.installer.step.StepCommonPanel;

import org.bushe.swing.event.EventBus;

/**
 * First step, made of the welcome panel and then the licence panel. Moving forward from the
 * welcome shows the licence; moving forward from the licence publishes "next" on the "step" topic.
 */
@SuppressWarnings("serial")
public class StepIntro extends StepCommonPanel {

    private WelcomePanel welcomePanel;
    private ClufPanel clufPanel;

    public StepIntro() {
        this.welcomePanel = new WelcomePanel();
        welcomePanel.setVisible(false);
        add(welcomePanel);
        setOpaque(false);

        clufPanel = new ClufPanel();
        clufPanel.setVisible(false);
        add(clufPanel);
        setOpaque(false);

        welcomePanel.getButtonsPanel().getNextButtonOn().removeAll();
        welcomePanel.getButtonsPanel().getNextButtonOn().addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
                setActivePanel(clufPanel);
            }
        });
        // Going back keeps the checkbox state, because the licence panel is only hidden and never
        // rebuilt.
        clufPanel.getButtonsPanel().getPreviousButtonOn().addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
                setActivePanel(welcomePanel);
            }
        });
        clufPanel.getButtonsPanel().getNextButtonOn().addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
                EventBus.publish("step", "next");
            }
        });
        // This container's own buttons are hidden; each child panel supplies its own.
        this.getButtonsPanel().setVisible(false);
        setActivePanel(welcomePanel);
    }

    /**
     * After each call exactly one of the two panels is visible, or neither if another panel is
     * passed.
     */
    private void setActivePanel(final StepCommonPanel panel){
        welcomePanel.setVisible(welcomePanel.equals(panel));
        clufPanel.setVisible(clufPanel.equals(panel));
    }

}
