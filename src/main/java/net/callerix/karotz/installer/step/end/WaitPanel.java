/*
 * Shows a progress bar that fills over a countdown of TIMEOUT seconds, then hands control back
 * through the listener given to the constructor. Each setActive(true) starts a SwingWorker that
 * ticks once per second in the background and pushes progress to the bar on the event thread.
 */
package net.callerix.karotz.installer.step.end;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import net.callerix.karotz.installer.res.Rs;
import net.callerix.karotz.installer.step.StepCommonPanel;

@SuppressWarnings("serial")
public class WaitPanel extends StepCommonPanel {

    /**
     * Countdown length in seconds and also the progress bar's maximum, so one tick equals one bar
     * unit.
     */
    private static final int TIMEOUT = 180;
    JProgressBar progressBar;
    final ActionListener actionListener;

    public WaitPanel(final ActionListener actionListener) {
        this.actionListener = actionListener;

        final JLabel bg = setImage("/images/fenetre_small_sans_fleche.png", 250, 280);
        setImage("/images/lapin_1.png", 30, 113);


        progressBar = new JProgressBar(0, TIMEOUT);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        progressBar.setBounds(340, 350, 380,20);
        add(progressBar);

        final JLabel title = new JLabel(Rs.get("wait.title"));
        title.setOpaque(false);
        title.setBounds(bg.getX(), 310, bg.getWidth(), 40);
        title.setFont(Rs.CONTENT);
        title.setHorizontalAlignment(JLabel.CENTER);
        add(title);

        getButtonsPanel().setVisible(false);
    }

    /**
     * Each call with true launches a new worker; workers started earlier keep running on their
     * own.
     */
    public void setActive(final boolean value) {
        this.setVisible(value);
        if (value) {
            new SwingWorker<Integer, Integer>() {
                @Override
                protected Integer doInBackground() throws Exception {
                    // Publishes 0 up to TIMEOUT - 1, one value after each one-second sleep,
                    // keeping the wait off the event thread.
                    for (int i = 0; i < TIMEOUT; i++) {
                        Thread.sleep(1000);
                        publish(i);
                    }
                    return null;
                }

                @Override
                protected void process(final List<Integer> chunks) {
                    // Published values can arrive in batches, so only the newest one is applied.
                    progressBar.setValue(chunks.get(chunks.size() - 1));
                }

                @Override
                protected void done() {
                    // Fires only if the panel is still visible, so hiding it before the countdown
                    // ends suppresses the transition; the event passed is null.
                    if (isVisible()) {
                        actionListener.actionPerformed(null);
                    }
                }
            }.execute();
        }
    }
}
