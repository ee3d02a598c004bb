/*
 * Runs the chat screen. It inflates fragment_chat, finds the message list, input field, send and
 * back buttons and partner header, and attaches a new ChatAdapter. It exposes these to
 * ChatPresenter through ChatView. The presenter is created in onCreate, before onViewCreated wires
 * the views. Clicks are passed on to the presenter: send goes to sendMessage, back goes to
 * canStart. When the fragment is unhidden, the header shows the partner's name and status from
 * global state. Most methods catch Throwable, log it and return EC_ExceptionOccur or null instead
 * of throwing.
 */
package com.pelvevex.chat;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chat.ChatMessage;
import com.teltevo.config.Constants;
import com.teltevo.config.SampleEnums.AppMode;
import com.teltevo.f.session.PartnerInfo;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;

/**
 * Chat screen view. The presenter is created in onCreate; the send and back buttons get click
 * listeners.
 */
public class ChatFragment extends Fragment implements View.OnClickListener, ChatView {

    private ListView listView = null;
    private ChatAdapter adapter = null;

    private EditText editText = null;
    private ImageView sendButton = null;
    private ImageView backButton = null;

    private TextView partnerNameView = null;
    private TextView partnerStatusView = null;

    private ChatPresenter presenter = null;

    public ChatFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView and onViewCreated, so the presenter exists before any
        // click listener can call it.
        presenter = new ChatPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);



        try {
            // Listeners are bound only when every lookup and the adapter setup succeeded (init ==
            // 0), so no click reaches a half-initialised fragment.
            int init = initViews(view);
            if (init == 0) {
                bindListeners();
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    private int initViews(View view) {
        int init = 0;

        try {
            listView = (ListView) view.findViewById(R.id.listViewChatMassages);

            editText = (EditText) view.findViewById(R.id.editTextChatMessage);
            sendButton = (ImageView) view.findViewById(R.id.imageViewSendChatMessage);
            backButton = (ImageView) view.findViewById(R.id.imageViewChatBack);

            partnerNameView = (TextView) view.findViewById(R.id.textViewChatFragmentPartnerName);
            partnerStatusView = (TextView) view.findViewById(R.id.textViewChatFragmentPartnerStatus);

            // A new, empty adapter is made each time the view is created, using the activity as
            // the inflater context.
            adapter = new ChatAdapter(getActivity());
            listView.setAdapter(adapter);
        } catch (Throwable t) {
            init = Constants.EC_ExceptionOccur;

            AppGlobals.logError(t);
        }

        return init;
    }

    private int bindListeners() {
        int error = 0;

        try {
            sendButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
        } catch (Throwable t) {
            error = Constants.EC_ExceptionOccur;

            AppGlobals.logError(t);
        }

        return error;
    }

    @Override
    public int addMessage(ChatMessage chatMessage) {
        // The adapter's own return code is not passed on; the result is nonzero only when this
        // call itself throws, for example before initViews has set adapter.
        int error = 0;

        try {
            adapter.addMessage(chatMessage);

        } catch (Throwable t) {
            error = Constants.EC_ExceptionOccur;

            AppGlobals.logError(t);
        }

        return error;
    }

    @Override
    public void setLayerState(int layer, boolean shown, boolean fitShown) {

    }

    @Override
    public void setLayerStateByName(String layer, boolean shown, boolean fitShown) {

    }

    @Override
    public void setInputEnabled(boolean enabled) {
        try {
            // The send button and text field are toggled together, so no second message can be
            // entered or sent while one is pending in the presenter.
            sendButton.setEnabled(enabled);
            editText.setEnabled(enabled);
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public Object getSelection() {
        return presenter;
    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isShown() {
        return isVisible();
    }

    @Override
    public boolean isChecked() {
        // Delegates to canStart, which hides the chat and returns false when the main activity is
        // available.
        return presenter.canStart();
    }

    @Override
    public String getInputText() {
        // Returns null if the field is not set up or reading it throws; ChatPresenter.sendMessage
        // treats null like empty input.
        String text = null;
        try {
            text = editText.getText().toString();
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
        return text;
    }

    @Override
    public int clearInput() {
        int error = 0;
        try {
            editText.setText("");
        } catch (Throwable t) {
            error = Constants.EC_ExceptionOccur;

            AppGlobals.logError(t);
        }
        return error;
    }

    @Override
    public int count() {
        return presenter.count();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {
            // The chat is shown only with a partner; its name and state, as the map shows them,
            // head the panel.
            PartnerInfo partner = AppGlobals.getInstance().getState().getPartner();
            if (!hidden && partner != null) {
                partnerNameView.setText(partner.m_tUserName);
                // In CORRELATION mode the correlation sub-state's DisplayName is shown; in any
                // other mode the main mode's DisplayName is shown.
                partnerStatusView.setText(partner.MainState == AppMode.CORRELATION ? partner.CorrelationState.DisplayName : partner.MainState.DisplayName);
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Only send and back clicks are handled; other ids are ignored.
            switch (view.getId()) {
                case R.id.imageViewSendChatMessage: {

                    presenter.sendMessage();
                }
                break;
                case R.id.imageViewChatBack:
                    // The boolean result is ignored; canStart is called only for its side effect
                    // of hiding the chat.
                    presenter.canStart();
                    break;
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }
}
