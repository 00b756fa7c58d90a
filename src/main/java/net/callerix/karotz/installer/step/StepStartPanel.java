/*
 * Opening screen of the installer. It stacks a frame image and a rabbit image, then the caller's
 * title, subtitle and body text, each on a new top layer. The image helper and add are overridden
 * with the same layering as StepCommonPanel, so the ButtonsPanel added by the super constructor
 * sits below everything added here.
 */
package net.callerix.karotz.installer.step;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StepStartPanel extends StepCommonPanel {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * {@inheritDoc}
     */
    @Override
    public JLabel setImage(String imagePath, int pXPos, int pYPos, int zPos) {
        JLabel background = new JLabel();
        ImageIcon image = new ImageIcon(this.getClass().getResource(imagePath));
        background.setText(null);
        background.setIcon(image);
        background.setBounds(pXPos, pYPos, image.getIconWidth(), image.getIconHeight());
        super.add(background, zPos, 0);
        return background;
    }

    @Override
    public JLabel setImage(String imagePath, int pXPos, int pYPos) {
        return this.setImage(imagePath, pXPos, pYPos, this.highestLayer() + 1);
    }

    public StepStartPanel(String pTitle, String pSubTitle, String pText) {
        // The frame is added before the labels so the text, on higher layers, draws over it.
        this.setImage("/images/fenetre_extra_large.png", 250, 120);
        this.setImage("/images/lapin_1.png", 30, 113);

        // The title and subtitle share x and width with centered text, so they line up over the
        // frame. The body text is left-aligned and slightly indented.
        JLabel titleLabel = new JLabel(pTitle, SwingConstants.CENTER);
        titleLabel.setBounds(320, 90, 440, 200);
        titleLabel.setFont(new Font("Trebuchet MS", Font.PLAIN, 30));
        this.add(titleLabel);

        JLabel subTitleLabel = new JLabel(pSubTitle, SwingConstants.CENTER);
        subTitleLabel.setBounds(320, 150, 440, 200);
        subTitleLabel.setFont(new Font("Trebuchet MS", Font.PLAIN, 40));
        this.add(subTitleLabel);

        JLabel textLabel = new JLabel(pText);
        textLabel.setBounds(335, 280, 400, 200);
        textLabel.setFont(new Font("Trebuchet MS", Font.PLAIN, 18));
        this.add(textLabel);
    }

    @Override
    public Component add(Component comp) {
        this.add(comp, this.highestLayer() + 1, 0);
        return comp;
    }
}
