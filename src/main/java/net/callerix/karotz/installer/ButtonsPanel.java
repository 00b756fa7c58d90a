package net.callerix.karotz.installer;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.callerix.karotz.installer.res.Rs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Buttons panel manage the previous and next button int the screen
 */
@SuppressWarnings("serial")
public class ButtonsPanel extends JPanel {

    @SuppressWarnings("unused")
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /** variable contenant le bouton on suivant */
    JButton nextButtonOn;
    /** variable contenant le bouton on précédent */
    JButton previousButtonOn = setImage("/images/BTN_precedent_on.png", 0, 0);
    /** label for next */
    JLabel labelNext;
    /** label for previous */
    JLabel labelPrevious = setLabel(Rs.get("btn.previous"), 0, 0);

    /**
     * Add a Jbutton
     * 
     * @param imagePath a the image path (ie: '/images/bouton_test.jpg')
     * @param x : the x value
     * @param y : the y value
     * @return the ImageButton
     */
    public JButton setImage(String imagePath, int x, int y) {
        // ---------------
        // Button image
        // ---------------
        JButton b = new JButton();
        b.setBorder(null);
        b.setFocusPainted(false);
        b.setBorderPainted(false);
        b.setContentAreaFilled(false);
        b.setMargin(new Insets(0, 0, 0, 0));
        b.setText(null);
        ImageIcon icon = new ImageIcon(this.getClass().getResource(imagePath));
        b.setIcon(icon);
        b.setHorizontalTextPosition(SwingConstants.LEFT);
        b.setHorizontalAlignment(SwingConstants.RIGHT);
        b.setBounds(x, y, 187, 61);
        b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        add(b);

        return b;
    }

    /**
     * Add a label text in a position
     * 
     * @param label the string value to show in the jlabel
     * @param x the x position
     * @param y the y position
     * @return the jlabel
     */
    public JLabel setLabel(String label, int x, int y) {
        JLabel buttonLabel = new JLabel(label);
        buttonLabel.setBounds(x + 30, y, 90, 60);
        buttonLabel.setFont(new Font("Trebuchet MS", Font.BOLD, 16));
        buttonLabel.setOpaque(false);
        buttonLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        add(buttonLabel, 1000, 0);
        return buttonLabel;
    }

    /**
     * Constructor
     */
    public ButtonsPanel() {

        super(null);

        nextButtonOn = setImage("/images/BTN_suivant_on.png", 200, 0);
        labelNext = setLabel(Rs.get("btn.next"), 200, 0);

        previousButtonOn.setVisible(false);
        labelPrevious.setVisible(false);

        setSize(400, 61);
        setOpaque(false);
    }

    /**
     * Enable important elements related to the button panel
     * 
     * @param enable the boolean value to enable ou not elements
     */
    @Override
    public void setEnabled(boolean enable) {
        getNextButtonOn().setEnabled(enable);
        getLabelNext().setEnabled(enable);
        getPreviousButtonOn().setEnabled(enable);
        getLabelPrevious().setEnabled(enable);
    }

    public JButton getNextButtonOn() {
        return nextButtonOn;
    }

    public JButton getPreviousButtonOn() {
        return previousButtonOn;
    }

    public JLabel getLabelNext() {
        return labelNext;
    }

    public JLabel getLabelPrevious() {
        return labelPrevious;
    }

}
