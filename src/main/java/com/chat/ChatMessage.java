package com.chat;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevex.globals.AppGlobals;
import com.teltevo.config.Constants;

/**
 * One chat line: who wrote it, the text and whether this device sent it.
 */
public class ChatMessage {

	public final String user;
	public final String text;
	public final boolean outgoing;
	public final long time;

	public ChatMessage(String user, String text, boolean outgoing) {
		this.user = user;
		this.text = text;
		this.outgoing = outgoing;
		this.time = System.currentTimeMillis();
	}

	/**
	 * Writes the sender and the text into the row's first TextView, adding one when the row has
	 * none.
	 */
	public int bindView(LinearLayout row) {
		int nRc = 0;
		try {
			TextView textView = null;
			if (row.getChildCount() > 0 && row.getChildAt(0) instanceof TextView) {
				textView = (TextView) row.getChildAt(0);
			} else {
				textView = new TextView(row.getContext());
				row.addView(textView, 0);
			}
			textView.setText(outgoing || user == null ? text : user + ": " + text);
		} catch (Throwable t) {
			nRc = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		}
		return nRc;
	}
}
