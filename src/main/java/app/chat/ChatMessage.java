/*
 * One chat line: its text and whether this device sent it.
 */
package app.chat;

public class ChatMessage {
    public boolean mine;
    public String text;

    public ChatMessage(String text, boolean mine) {
        this.text= text;
        this.mine = mine;
    }
}
