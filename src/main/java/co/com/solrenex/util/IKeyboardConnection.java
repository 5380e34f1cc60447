package co.com.solrenex.util;

import android.view.View;

/**
 * Host of the sign keyboard (SignKeyboardFragment).
 */
public interface IKeyboardConnection {

    void getPressedSignKey(String keyCharacter);

    /**
     * Keys shown as a picture report their drawable resource id instead of a character.
     */
    void getPressedSignKeyImage(int drawableResource);

    // 1: delete the last character, 2: send
    void getPressedControlKey(int keyCode);

    // null scrolls to the selected field
    void moveScrollTo(View view);
}
