/*
 * Covers the end step, where the user picks the LED colour seen on the device. The choices that
 * end the program run StepEnd in a child JVM through Fixtures.main, which returns 3 only if
 * nothing ended it. The other test builds StepEnd on the event thread, watches the countdown
 * start, then walks each colour to the screen it leads to without clicking that screen's Next, so
 * this JVM keeps running.
 */
package net.callerix.karotz.installer.step.end;

import static net.callerix.karotz.installer.Fixtures.child;
import static net.callerix.karotz.installer.Fixtures.click;
import static net.callerix.karotz.installer.Fixtures.field;
import static net.callerix.karotz.installer.Fixtures.onEdt;
import static net.callerix.karotz.installer.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;

import net.callerix.karotz.installer.step.StepCommonPanel;

import org.junit.Test;

public class EndTest {

    @Test
    public void job9LedColourEndsTheProgram() throws Exception {
        // A blue LED with Next on the error screen must exit with 1, and green with Next on the
        // end screen with 0.
        assertEquals(1, child("rbBlue", "errorConnectPanel"));
        assertEquals(0, child("rbGreen", "endPanel"));
    }

    @Test
    public void countdownThenEachColourLeadsToItsScreen() throws Exception {
        StepEnd end = onEdt(StepEnd::new);
        onEdt(() -> {
            end.setActive(true);
            return null;
        });
        WaitPanel wait = field(end, "waitPanel");
        StepChooseColor chooser = field(end, "stepChooseColor");
        JProgressBar countdown = field(wait, "progressBar");
        // The countdown bar's maximum is 180; the wait ends once its value has risen above 0,
        // showing that it runs.
        assertEquals(180, countdown.getMaximum());
        waitFor("the countdown", () -> wait.isVisible() && countdown.getValue() > 0);
        assertFalse(chooser.isVisible());

        JButton next = chooser.getButtonsPanel().getNextButtonOn();
        // Next on the wait screen reveals the chooser; Next there with no colour picked leaves the
        // chooser shown.
        click(wait.getButtonsPanel().getNextButtonOn());
        click(next);
        assertTrue(chooser.isVisible());

        String[][] choices = { { "rbBlue", "errorConnectPanel" }, { "rbGreen", "endPanel" }, { "rbOther", "otherPanel" } };
        for (String[] choice : choices) {
            // Each round passes through the wait screen's Next again, because the previous round
            // left a result screen showing.
            click(wait.getButtonsPanel().getNextButtonOn());
            click((JRadioButton) field(chooser, choice[0]));
            click(next);
            StepCommonPanel screen = field(end, choice[1]);
            // After Next, only the screen for that colour may be visible, with both chooser and
            // wait screen hidden.
            assertTrue(choice[1], screen.isVisible() && !chooser.isVisible() && !wait.isVisible());
        }
    }
}
