/*
 * Wraps one AccountPanel as a wizard step. It hides its own buttons and shows the inner panel's
 * buttons. It maps the inner previous button to a "previous" event on the "step" EventBus topic,
 * while AccountPanel handles next itself.
 */
package net.callerix.karotz.installer.step.account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.callerix.karotz.installer.step.StepCommonPanel;

import org.bushe.swing.event.EventBus;

public class StepAccount extends StepCommonPanel {
    private AccountPanel accountPanel = new AccountPanel();

    public StepAccount() {
        this.accountPanel.setVisible(false);
        this.setOpaque(false);


        this.accountPanel.getButtonsPanel().getPreviousButtonOn().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                EventBus.publish("step", "previous");
            }
        });

        this.add(this.accountPanel);

        this.getButtonsPanel().setVisible(false);

        this.setActivePanel(this.accountPanel);
    }


    public void setActivePanel(StepCommonPanel pPanel) {
        // Shows the account panel only when that same panel is passed; any other panel, or null,
        // hides it.
        this.accountPanel.setVisible(this.accountPanel.equals(pPanel));
    }
}
