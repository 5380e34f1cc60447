/*
 * Plain holder for one message: its text, the sender and receiver ids, and the registration date,
 * kept as a string exactly as given and never parsed. The ids stay 0 and the strings null until
 * their setters run, and the empty constructor sets nothing.
 */
package co.com.solrenex.co.com.solrenex.entity;

/**
 * A chat message between two users (or a user and a chat group).
 */
public class MessageBO {

    private String text;
    private int userIdSender;
    private int userIdReceiver;
    private String registrationDate;

    public MessageBO() {
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public int getUserIdSender() { return userIdSender; }
    public void setUserIdSender(int userIdSender) { this.userIdSender = userIdSender; }
    public int getUserIdReceiver() { return userIdReceiver; }
    public void setUserIdReceiver(int userIdReceiver) { this.userIdReceiver = userIdReceiver; }
    public String getRegistrationDate() { return registrationDate; }
    public void setRegistrationDate(String registrationDate) { this.registrationDate = registrationDate; }
}
