package co.com.solrenex.co.com.solrenex.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.com.solrenex.R;
import co.com.solrenex.co.com.solrenex.entity.MessageBO;

import java.util.List;

/**
 * This adapter is used to show the text messages between users
 */
public class TextMessagesAdapter extends RecyclerView.Adapter<TextMessagesAdapter.TextMessagesAdapterViewHolder> {

    private List<MessageBO> textMessagesList;
    /**
     * The balloon references are drawable resource ids. idUser is compared with each message's
     * sender id to decide which side the balloon goes on.
     */
    private int sendingBalloonReference, receivingBalloonReference, idUser;

    public TextMessagesAdapter(List<MessageBO> textMessagesList, int sendingBalloonReference, int receivingBalloonReference, int idUser) {
        this.textMessagesList = textMessagesList;
        this.sendingBalloonReference = sendingBalloonReference;
        this.receivingBalloonReference = receivingBalloonReference;
        this.idUser = idUser;
    }

    @Override
    public TextMessagesAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.messages_card_view, parent, false);
        return new TextMessagesAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextMessagesAdapterViewHolder holder, int position) {
        // We set the text message
        holder.messageTextView.setText(textMessagesList.get(position).getText());
        // Now we check where to put the balloon. If the sender ID is different from idUser it goes left, else right
        if(textMessagesList.get(position).getUserIdSender() != idUser){
            // Set the gravity to left and the corresponding balloon
            ((LinearLayout)holder.cardViewInstance.getChildAt(0)).getChildAt(0).setBackgroundResource(receivingBalloonReference);
            ((LinearLayout)holder.cardViewInstance.getChildAt(0)).setGravity(Gravity.LEFT);
        } else {
            // Set the gravity to right and the corresponding balloon
            ((LinearLayout)holder.cardViewInstance.getChildAt(0)).getChildAt(0).setBackgroundResource(sendingBalloonReference);
            ((LinearLayout)holder.cardViewInstance.getChildAt(0)).setGravity(Gravity.RIGHT);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows nothing instead of throwing.
        return textMessagesList == null ? 0 : textMessagesList.size();
    }

    /**
     * Adds a message to the list
     * @param messageBO Message to add
     */
    public void addMessage(MessageBO messageBO){
        // We add the message to the list
        textMessagesList.add(messageBO);
    }


    static class TextMessagesAdapterViewHolder extends RecyclerView.ViewHolder{

        // The balloon
        CardView cardViewInstance;
        TextView messageTextView;

        TextMessagesAdapterViewHolder(View view){
            super(view);
            cardViewInstance = view.findViewById(R.id.id_text_message_card_view);
            messageTextView = view.findViewById(R.id.id_text_message_value);
        }
    }
}
