package co.com.solrenex.util;

/**
 * Host of an accessibility menu: receives the option code of the pressed row.
 */
public interface IAccessibilityMenuConnection {

    /**
     * AccessibilityHandler saves 10 to 13 and 31 as theme settings; the site map row sends 120,
     * which changes no setting.
     */
    void getAccessibilityOptionPressed(int accessibilityOptionPressed);
}
