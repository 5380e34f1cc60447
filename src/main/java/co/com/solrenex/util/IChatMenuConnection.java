package co.com.solrenex.util;

/**
 * Host of a chat menu: 1101 contact profile, 1102 log out.
 */
public interface IChatMenuConnection {

    /**
     * ChatMenuFragment calls this once per click, from its click handler on the main thread.
     */
    void getMenuChatOptionPressed(int chatMenuOptions);
}
