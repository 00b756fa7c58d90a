/*
 * Shared resources for the installer screens: one static message bundle, loaded for a chosen
 * locale by setLocale, and three fonts.
 */
package net.callerix.karotz.installer.res;

import java.awt.Font;
import java.util.Locale;
import java.util.ResourceBundle;

public class Rs {

    static ResourceBundle rb;
    public static final Font TITLE = new Font("Trebuchet MS", Font.BOLD, 24);
    public static final Font CONTENT = new Font("Trebuchet MS", Font.PLAIN, 16);
    public static final Font MINI = new Font("Trebuchet MS", Font.PLAIN, 12);

    public static void setLocale(Locale pLocale) {
        // This must run before get or getRb, because rb stays null until then and get throws
        // NullPointerException.
        Rs.rb = ResourceBundle.getBundle("MessagesBundle", pLocale);
    }

    public static String get(String pMessage) {
        return Rs.rb.getString(pMessage);
    }

    public static ResourceBundle getRb() {
        return Rs.rb;
    }

}
