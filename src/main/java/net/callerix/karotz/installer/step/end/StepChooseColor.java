/*
 * Lets the user pick one of three options, blue, green or other. Each option is drawn as a
 * background image with a text label and a radio button on top. The three buttons share one
 * ButtonGroup, so at most one can be selected. StepEnd reads the choice through getSelection when
 * its next button is pressed.
 */
package net.callerix.karotz.installer.step.end;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import net.callerix.karotz.installer.res.Rs;
import net.callerix.karotz.installer.step.StepCommonPanel;

public class StepChooseColor extends StepCommonPanel {

    /**
     * Makes the radio buttons mutually exclusive; before the first click none is selected.
     */
    private ButtonGroup group = new ButtonGroup();

    private final JRadioButton rbGreen;
    private final JRadioButton rbOther;
    private final JRadioButton rbBlue;

    public StepChooseColor() {

        final JLabel backgroundBlue = setImage("/images/fenetre_small_sans_fleche.png", 250, 110);
        final JLabel backgroundGreen = setImage("/images/fenetre_small_sans_fleche.png", 250, 245);
        final JLabel backgroundOther = setImage("/images/fenetre_small_sans_fleche.png", 250, 375);

        setImage("/images/couleur_diode.png", 120, 113);

        final JLabel labelBlue = new JLabel(Rs.get("chooseColorPanel.blue"));
        labelBlue.setOpaque(false);
        // Label geometry comes from its background: a 20-pixel top inset and 40 pixels less height
        // leave 20 pixels free above and below. For example, a background at y 110 puts the label
        // at y 130.
        labelBlue.setBounds(353, backgroundBlue.getY() + 20, 380,backgroundBlue.getHeight() - 40);
        labelBlue.setFont(Rs.CONTENT);
        add(labelBlue);

        rbBlue = new JRadioButton();
        rbBlue.setOpaque(false);
        // The button sits 70 pixels right of the background's x with the label's vertical inset;
        // it is grouped and added to the panel further down.
        rbBlue.setBounds(backgroundBlue.getX() + 70, backgroundBlue.getY() + 20, backgroundBlue.getWidth(),backgroundBlue.getHeight() - 40);

        final JLabel labelGreen = new JLabel(Rs.get("chooseColorPanel.green"));
        labelGreen.setOpaque(false);
        labelGreen.setBounds(353, backgroundGreen.getY() + 20, 380,backgroundGreen.getHeight() - 40);
        labelGreen.setFont(Rs.CONTENT);
        add(labelGreen);

        rbGreen = new JRadioButton();
        rbGreen.setOpaque(false);
        rbGreen.setBounds(backgroundGreen.getX() + 70, backgroundGreen.getY() + 20, backgroundGreen.getWidth(),backgroundGreen.getHeight() - 40);

        final JLabel labelOther = new JLabel(Rs.get("chooseColorPanel.other"));
        labelOther.setOpaque(false);
        labelOther.setBounds(353, backgroundOther.getY() + 20, 380,backgroundOther.getHeight() - 40);
        labelOther.setFont(Rs.CONTENT);
        add(labelOther);

        rbOther = new JRadioButton();
        rbOther.setOpaque(false);
        rbOther.setBounds(backgroundOther.getX() + 70, backgroundOther.getY() + 20, backgroundOther.getWidth(),backgroundOther.getHeight() - 40);

        group.add(rbBlue);
        group.add(rbGreen);
        group.add(rbOther);

        add(rbBlue);
        add(rbGreen);
        add(rbOther);

    }


    /**
     * Checks blue, then green, then other, and returns null when nothing is picked yet; StepEnd
     * compares the result against these exact strings, so both sides must stay in step.
     */
    public String getSelection(){
        if (rbBlue.isSelected()){
            return "blue";
        }
        if (rbGreen.isSelected()){
            return "green";
        }
        if (rbOther.isSelected()){
            return "other";
        }
        return null;
    }

    /**
     * Only toggles visibility; StepEnd calls this from setActivePanel.
     */
    public void setActive(final boolean active){
        setVisible(active);
    }

}
