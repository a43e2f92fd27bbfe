/*
 * List adapter behind the chat view. add appends a ChatMessage and triggers a redraw, and getView
 * builds each row from the message at that position. Messages from this device use the my_message
 * layout; all others use their_message, which also has an avatar view.
 */
package app.chat;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import online.afir.www.afir.R;

public class MessageAdapter extends BaseAdapter {
    /**
     * Insertion order is display order, and the list view's positions index directly into this
     * list.
     */
    public List<ChatMessage> messages = new ArrayList<>();
    public Context context;

    public MessageAdapter(Context context) {
        this.context= context;
    }


    public void add(ChatMessage message) {
        this.messages.add(message);
        notifyDataSetChanged(); // Оповестить слушателя, что данные изменились.
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id; since add only appends, a message keeps its id once it
        // is added.
        return i;
    }


    // Данный метод используется для Развертывания  макетов элементов в списке результатов
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Each call inflates a new row and ignores the view passed in, so the holder stored by
        // setTag is attached but not read back here.
        MessageViewHolder holder= new MessageViewHolder();
        LayoutInflater messageInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ChatMessage message = messages.get(i);

        // Проверка, будет ли текст от вас или кого то другого
        if (message.mine) {
            view = messageInflater.inflate(R.layout.my_message, null);
            holder.messageBody = view.findViewById(R.id.message_body);
            view.setTag(holder);
            holder.messageBody.setText(message.text);
        } else {
            view = messageInflater.inflate(R.layout.their_message, null);
            holder.avatar = view.findViewById(R.id.avatar);
            TextView nameView = view.findViewById(R.id.name);
            holder.messageBody = view.findViewById(R.id.message_body);
            view.setTag(holder);
            holder.messageBody.setText(message.text);
            @SuppressWarnings("unused") GradientDrawable drawable = (GradientDrawable) holder.avatar.getBackground();


        }

        return view;
    }
}
