/*
 * Holds the avatar and message text views of one chat row.
 */
package app.chat;

import android.view.View;
import android.widget.TextView;

public class MessageViewHolder {
    public View avatar;
    public TextView messageBody;
}
