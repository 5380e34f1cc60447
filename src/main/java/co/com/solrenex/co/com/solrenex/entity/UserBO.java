/*
 * Mutable holder for a user's id, names, password and two base64 picture strings, with one helper
 * that turns the full-size picture into a Bitmap. The id stays 0 and the name and password fields
 * stay null until set. Only the full-size picture can be decoded here; the miniature stays a plain
 * string.
 */
package co.com.solrenex.co.com.solrenex.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * A user or contact. The pictures travel as base64 strings; "" means there is no picture.
 */
public class UserBO {

    private int id;
    private String completeName;
    private String uniqueUsername;
    private String password;
    /**
     * Both picture fields start as "" rather than null, so a UserBO whose picture was never set
     * decodes to no bitmap.
     */
    private String base64profilePicture = "";
    private String base64miniProfilePicture = "";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getCompleteName() { return completeName; }
    public void setCompleteName(String completeName) { this.completeName = completeName; }
    public String getUniqueUsername() { return uniqueUsername; }
    public void setUniqueUsername(String uniqueUsername) { this.uniqueUsername = uniqueUsername; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getBase64profilePicture() { return base64profilePicture; }
    public void setBase64profilePicture(String base64profilePicture) { this.base64profilePicture = base64profilePicture; }
    public String getBase64miniProfilePicture() { return base64miniProfilePicture; }
    public void setBase64miniProfilePicture(String base64miniProfilePicture) { this.base64miniProfilePicture = base64miniProfilePicture; }

    /**
     * Decodes the profile picture; null when there is none ("" or "null").
     */
    public Bitmap getProfilePictureBitmap() {
        // The literal text "null" is refused along with null and "", so none of them reaches the
        // decoder.
        if (base64profilePicture == null || base64profilePicture.isEmpty() || base64profilePicture.equals("null")) {
            return null;
        }
        // Malformed base64 makes Base64.decode throw IllegalArgumentException instead of returning
        // null.
        byte[] bytes = Base64.decode(base64profilePicture, Base64.DEFAULT);
        // Well-formed bytes that are not an image make decodeByteArray return null, so callers get
        // null for these too.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
