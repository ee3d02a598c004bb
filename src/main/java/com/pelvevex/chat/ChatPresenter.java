/*
 * Connects a ChatView with global app state. sendMessage reads the input text and builds an
 * outgoing ChatMessage under the current user name. It records the text as the last message in
 * AppState and disables the input. resetInput then adds that pending message to the view,
 * re-enables and clears the input, and drops the pending message. While a message is pending,
 * further sendMessage calls do nothing. canStart closes the chat through the main activity.
 */
package com.pelvevex.chat;

import com.chat.ChatMessage;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.Countable;
import com.pelvevex.globals.MainController;

public class ChatPresenter implements Countable {

    private ChatView view;

    /**
     * Set by sendMessage and cleared by resetInput; while it is non-null, the input is locked.
     */
    private ChatMessage pendingMessage;

    public ChatPresenter(ChatView view) {
        this.view = view;
    }

    public void showMessage(ChatMessage chatMessage) {

        view.addMessage(chatMessage);
    }

    public void sendMessage() {

        try {
            AppState state = AppGlobals.getInstance().getState();

            if (pendingMessage == null) {

                String currentUser = state.getUserName();
                String message = view.getInputText();
                // Null or empty input returns early and leaves the input enabled; whitespace-only
                // text is not empty and goes through.
                if (message == null || message.isEmpty()) {
                    return;
                }

                // The true flag marks the message as outgoing, which makes ChatAdapter use the
                // chat_row layout.
                pendingMessage = new ChatMessage(currentUser, message, true);

                state.setLastMessage(message);

                view.setInputEnabled(false);

            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    public boolean canStart() {
        // Returns false once the main activity was found and asked to hide the chat; returns true
        // when there is no activity or the lookup throws.
        boolean canStart = true;

        try {

            MainController mapView = AppGlobals.getInstance().getActivity();
            if (mapView != null) {
                mapView.hideChat();

                canStart = false;
            }

        } catch (Throwable t) {
            AppGlobals.logError(t);
        }

        return canStart;
    }

    public void resetInput() {

        try {

            // The pending message is shown before the input is reopened and cleared, and the field
            // is reset last, so this must follow a sendMessage that set it.
            view.addMessage(pendingMessage);
            view.setInputEnabled(true);
            view.clearInput();

            pendingMessage = null;

        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public int count() {
        return 0;
    }
}
