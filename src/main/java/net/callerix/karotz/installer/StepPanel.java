package net.callerix.karotz.installer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This panel contain the different association images between steps and their effective status (active, not active)
 */
@SuppressWarnings("serial")
public class StepPanel extends JPanel {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /** liste of actived icon step */
    List<JLabel> onIconList = new ArrayList<JLabel>();
    /** liste of not actived icon step */
    List<JLabel> offIconList = new ArrayList<JLabel>();
    /**
     * active step
     */
    public static int activeStep;

    public int getActiveStep() {
        return activeStep;
    }

    /**
     * @param activeStep the step to active
     */
    public void setActiveStep(int activeStep) {
        StepPanel.activeStep = activeStep;
        activate(activeStep);
    }

    /**
     * Add a image to the panel
     * 
     * @param imagePath the path for the image (ie: '/images/background.png')
     * @param x the x position
     * @param y the y position
     * @return the JLabel containing the image
     */
    public JLabel setImage(String imagePath, int x, int y) {
        JLabel label = new JLabel();
        ImageIcon image = new ImageIcon(this.getClass().getResource(imagePath));
        label.setText(null);
        label.setIcon(image);
        label.setBounds(x, y, image.getIconWidth(), image.getIconHeight());
        this.add(label);
        return label;
    }

    /*
     * Constructor
     */
    public StepPanel() {
        super(null);

        // ---------------
        // Steps icon
        // ---------------

        offIconList.add(setImage("/images/etape_1_off.png", 0, 20));
        offIconList.add(setImage("/images/etape_2_off.png", 60, 20));
        offIconList.add(setImage("/images/etape_3_off.png", 120, 20));
        offIconList.add(setImage("/images/etape_4_off.png", 180, 20));
        offIconList.add(setImage("/images/etape_5_off.png", 240, 20));

        onIconList.add(setImage("/images/etape_1_on.png", 0, 20));
        onIconList.add(setImage("/images/etape_2_on.png", 60, 20));
        onIconList.add(setImage("/images/etape_3_on.png", 120, 20));
        onIconList.add(setImage("/images/etape_4_on.png", 180, 20));
        onIconList.add(setImage("/images/etape_5_on.png", 240, 20));

        // ---------------
        // No step active yet: the panel is hidden
        // ---------------
        setActiveStep(0);

        setSize(300, 95);
        setOpaque(false);
    }

    /**
     * Active an icon
     * 
     * @param iconIndex the index of the step to active
     */
    private void activate(int iconIndex) {
        if (iconIndex == 0) {
            setVisible(false);
        } else {
            setVisible(true);
            for (int i = 0; i < onIconList.size(); i++) {
                onIconList.get(i).setVisible(i == iconIndex - 1);
                offIconList.get(i).setVisible(i != iconIndex - 1);
            }
        }
    }
}
