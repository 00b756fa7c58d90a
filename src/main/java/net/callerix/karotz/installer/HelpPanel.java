package net.callerix.karotz.installer;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This panel contain the help link
 */
@SuppressWarnings("serial")
public class HelpPanel extends JPanel {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /** variable contenant le lien de l'aide */
    JButton helpLink = setImage("/images/bouton_aide_on.png", 0, 0);

    /**
     * Set a new image for the help button
     * 
     * @param imagePath the path for the image for the button (ie: '/images/bouton_aide_on.png')
     * @param x the x position
     * @param y the y position
     * @return the new button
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
        b.setBounds(x, y, 44, 85);
        b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        add(b);

        return b;
    }

    /**
     * Constructor
     */
    public HelpPanel() {

        helpLink.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ae) {
                try {
                    Desktop.getDesktop().browse(new URI("http://www.support-site.example/support/home?step=" + StepPanel.activeStep));
                } catch (final IOException ioe) {
                    logger.error("", ioe);
                } catch (final URISyntaxException sae) {
                    logger.error("", sae);
                }
            }
        });

        setSize(44, 85);
        setOpaque(false);
    }
}
