/*
 * Defines what ChatPresenter needs from the screen: append messages, enable and read the input,
 * and clear it.
 */
package com.pelvevex.chat;

import com.chat.ChatMessage;
import com.pelvevex.globals.DialogCallbacks;

public interface ChatView extends DialogCallbacks {

    int addMessage(ChatMessage chatMessage);

    void setInputEnabled(boolean value);

    String getInputText();

    int clearInput();

}
