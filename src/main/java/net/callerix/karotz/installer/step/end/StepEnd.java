/*
 * Runs the last installer step as a small state machine over five child panels, with one visible
 * at a time. Activating the step shows WaitPanel, whose timeout moves on to StepChooseColor. The
 * chosen option then leads to ErrorConnectPanel, EndPanel or OtherPanel. The error panel's next
 * button exits with status 1, while the end and other panels share actionEnd, which opens a web
 * page and exits with status 0.
 */
package net.callerix.karotz.installer.step.end;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import net.callerix.karotz.installer.step.StepCommonPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class StepEnd extends StepCommonPanel {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private EndPanel endPanel;
    private OtherPanel otherPanel;
    private StepChooseColor stepChooseColor;
    private ErrorConnectPanel errorConnectPanel;
    private WaitPanel waitPanel;

    /**
     * Shared by EndPanel and OtherPanel. The browse call runs on its own thread so it does not
     * hold the event thread. The 500 ms sleep gives that thread a chance to launch the browser
     * before System.exit stops the whole JVM.
     */
    private final ActionListener actionEnd = new ActionListener() {

        public void actionPerformed(final ActionEvent actionEvent) {
            new Thread(){
                @Override
                public void run() {
                    try {
                        Desktop.getDesktop().browse(new URI("http://www.karotz.com/plug/finish"));
                    } catch (final Exception e) {
                        logger.error("", e);
                    }
                }
            }.start();
            try {
                Thread.sleep(500);
            } catch (final InterruptedException e) {
                logger.error("", e);
            }
            System.exit(0);
        }
    };


    public StepEnd() {

        stepChooseColor = new StepChooseColor();
        stepChooseColor.setActive(false);
        add(stepChooseColor);

        errorConnectPanel = new ErrorConnectPanel();
        errorConnectPanel.setVisible(false);
        add(errorConnectPanel);

        // WaitPanel fires this listener when its countdown ends while it is still visible.
        waitPanel = new WaitPanel(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
                setActivePanel(stepChooseColor);
            }
        });
        waitPanel.setVisible(false);
        waitPanel.getButtonsPanel().getNextButtonOn().addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
                setActivePanel(stepChooseColor);
            }
        });
        add(waitPanel);

        endPanel = new EndPanel();
        endPanel.setVisible(false);
        add(endPanel);
        endPanel.getButtonsPanel().getNextButtonOn().addActionListener(actionEnd);


        otherPanel = new OtherPanel();
        otherPanel.setVisible(false);
        add(otherPanel);
        setOpaque(false);
        otherPanel.getButtonsPanel().getNextButtonOn().addActionListener(actionEnd);

        // Each branch compares against a getSelection string. With no radio button selected the
        // result is null, so no branch matches and the chooser stays on screen.
        stepChooseColor.getButtonsPanel().getNextButtonOn().addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent ae) {
                if ("blue".equals(stepChooseColor.getSelection())){
                    setActivePanel(errorConnectPanel);
                }
                if ("green".equals(stepChooseColor.getSelection())){
                    setActivePanel(endPanel);
                }
                if ("other".equals(stepChooseColor.getSelection())){
                    setActivePanel(otherPanel);
                }
            }
        });

        // StepEnd's own button bar is hidden; navigation goes through the child panels' buttons.
        getButtonsPanel().setVisible(false);
    }

    /**
     * Showing the step always restarts at the wait panel, which starts a fresh countdown; hiding
     * only hides this container.
     */
    public void setActive(final boolean b) {
        super.setVisible(b);
        if (b){
            setActivePanel(waitPanel);
        }
    }

    /**
     * Makes the given panel visible and hides the other four; a panel outside these five leaves
     * all of them hidden.
     */
    private void setActivePanel(final StepCommonPanel panel){
        endPanel.setVisible(endPanel.equals(panel));
        otherPanel.setVisible(otherPanel.equals(panel));
        errorConnectPanel.setVisible(errorConnectPanel.equals(panel));
        stepChooseColor.setActive(stepChooseColor.equals(panel));
        waitPanel.setActive(waitPanel.equals(panel));
    }

}
