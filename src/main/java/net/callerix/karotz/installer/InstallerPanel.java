package net.callerix.karotz.installer;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This panel content all other panels
 */
@SuppressWarnings("serial")
public class InstallerPanel extends JLayeredPane {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    private static int WIDTH = 800;
    private static int HEIGHT = 600;

    /**
     * This methood adds an image to LayeredPane
     * 
     * @param imagePath the path for the image ( ie: '/images/background.png')
     * @param x the x position
     * @param y the y position
     * @param z the z position
     */
    public void setImage(String imagePath, int x, int y, int z) {
        JLabel label = new JLabel();
        ImageIcon image = new ImageIcon(this.getClass().getResource(imagePath));
        label.setText(null);
        label.setIcon(image);
        label.setBounds(x, y, image.getIconWidth(), image.getIconHeight());
        super.add(label, Integer.valueOf(z), 0);
    }

    /**
     * This methood adds an image to LayeredPane
     * 
     * @param imagePath the path for the image ( ie: '/images/background.png')
     * @param x the x position
     * @param y the y position
     */
    public void setImage(String imagePath, int x, int y) {
        setImage(imagePath, x, y, this.highestLayer() + 1);
    }

    /*
     * Constructor
     */
    public InstallerPanel() {

        setLayout(null);

        // ---------------
        // Background Image
        // ---------------

        setImage("/images/ksetupbk1.png", 0, 0);
        setImage("/images/ksetupbklogo.png", 0, 0);

        setSize(WIDTH, HEIGHT);
    }

    /**
     * Add a component in LayeredPane
     * 
     * @param comp the component to add
     * @return the component
     */
    @Override
    public Component add(Component comp) {
        super.add(comp, this.highestLayer() + 1, 0);
        return comp;
    }

}
