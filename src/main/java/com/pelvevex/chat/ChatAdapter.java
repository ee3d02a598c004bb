/*
 * Keeps chat messages in an in-memory list and turns them into ListView rows. There are two row
 * types, chosen by the message's outgoing flag. addMessage appends a message and notifies the list
 * so it redraws. getView inflates chat_row or chat_row_partner, or reuses a recycled row, then
 * lets the message fill it in. Failures are logged through AppGlobals, and addMessage reports them
 * as Constants.EC_ExceptionOccur instead of throwing.
 */
package com.pelvevex.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.chat.ChatMessage;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.teltevo.config.Constants;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Grows only through addMessage, so the order of adds is the order of rows.
     */
    private List<ChatMessage> messages = null;

    public ChatAdapter(Context context) {
        this.context = context;

        messages = new ArrayList<>();
    }

    /**
     * Returns 0 on success or EC_ExceptionOccur if the add throws; notifyDataSetChanged makes the
     * ListView ask again for getCount and rows, so the new message appears.
     */
    public int addMessage(ChatMessage chatMessage) {
        int error = 0;
        try {
            messages.add(chatMessage);

            notifyDataSetChanged();
        } catch (Throwable t) {
            error = Constants.EC_ExceptionOccur;

            AppGlobals.logError(t);
        }

        return error;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the 0 and 1 from getItemViewType; the ListView only hands back
        // recycled rows of the same type, which lets getView reuse recycleView without checking
        // its layout.
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        // Outgoing messages are type 0 (chat_row), all others type 1 (chat_row_partner).
        return messages.get(i).outgoing ? 0 : 1;
    }

    @Override
    public View getView(int i, View recycleView, ViewGroup viewGroup) {

        LinearLayout itemView = null;

        try {
            ChatMessage message = messages.get(i);

            // a recycled row always has this message's layout (see getItemViewType)
            boolean createView = recycleView == null;

            if (createView) {
                // This layout choice must agree with getItemViewType, or recycled rows would get
                // the wrong layout.
                int rowLayout = message.outgoing ? R.layout.chat_row : R.layout.chat_row_partner;

                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                itemView = (LinearLayout) inflater.inflate(rowLayout, viewGroup, false);

            } else {

                itemView = (LinearLayout) recycleView;
            }

            if (itemView != null) {

                // Binding runs for both freshly inflated and recycled rows, so a reused row is
                // refilled with this message.
                message.bindView(itemView);
            }

        } catch (Throwable t) {
            AppGlobals.logError(t);
        }

        return itemView;
    }
}
