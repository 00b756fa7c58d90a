/*
 * Base layered pane for installer steps: an 800x600 panel with absolute positioning, a
 * ButtonsPanel near the bottom, and helpers that load classpath images into labels. Every
 * component added through add or the image helpers without an explicit layer goes one layer above
 * the current highest, so later additions draw over earlier ones.
 */
package net.callerix.karotz.installer.step;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;

import net.callerix.karotz.installer.ButtonsPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StepCommonPanel extends JLayeredPane {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private static int WIDTH = 800;
    private static int HEIGHT = 600;
    private ButtonsPanel buttonsPanel;

    @Override
    public Component add(Component comp) {
        // The layer is highestLayer()+1 and the index is 0, so each call stacks the component
        // above everything added so far. For example, if the top layer is 3, the new component
        // goes on layer 4.
        this.add(comp, this.highestLayer() + 1, 0);
        return comp;
    }

    public StepCommonPanel() {
        this.setLayout(null);
        this.setSize(WIDTH, HEIGHT);
        this.buttonsPanel = new ButtonsPanel();
        // Width and height come from the ButtonsPanel's own size, so only its position is fixed
        // here.
        this.buttonsPanel.setBounds(370, 500, this.buttonsPanel.getWidth(), this.buttonsPanel.getHeight());
        this.add(this.buttonsPanel);
    }

    public ButtonsPanel getButtonsPanel() {
        return this.buttonsPanel;
    }


    public JLabel setImage(String imagePath, int pXPos, int pYPos, int zPos) {
        JLabel background = new JLabel();
        ImageIcon image = new ImageIcon(this.getClass().getResource(imagePath));
        background.setText(null);
        background.setIcon(image);
        // The bounds take the icon's natural size, so the label fits the image exactly.
        background.setBounds(pXPos, pYPos, image.getIconWidth(), image.getIconHeight());
        // The int is boxed to an Integer, which JLayeredPane reads as the layer. Index 0 places
        // the label in front of others on that same layer.
        super.add(background, zPos, 0);
        return background;
    }

    public JLabel setImage(String imagePath, int pXPos, int pYPos) {
        return this.setImage(imagePath, pXPos, pYPos, this.highestLayer() + 1);
    }

    public JLabel setJLabelWithImage(String imagePath, int pXPos, int pYPos, int zPos) {
        JLabel background = new JLabel();
        ImageIcon image = new ImageIcon(this.getClass().getResource(imagePath));
        background.setText(null);
        background.setIcon(image);
        background.setBounds(pXPos, pYPos, image.getIconWidth(), image.getIconHeight());
        super.add(background, zPos, 0);
        return background;
    }

    public JLabel setJLabelWithImage(String imagePath, int pXPos, int pYPos) {
        return this.setJLabelWithImage(imagePath, pXPos, pYPos, this.highestLayer() + 1);
    }
}
