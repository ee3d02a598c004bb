/*
 * Keeps one process-wide object that holds the main activity and the app state, plus static
 * helpers that use them. The keyboard helpers get the input method service through the stored
 * activity, so setActivity has to run before they can work. log and logError send text to the
 * state's debugLog and do nothing until setState has been called.
 */
package com.pelvevex.globals;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AppGlobals {
	
	/**
	 * Built when the class loads, so getInstance never returns null; the activity and state fields
	 * stay null until their setters run.
	 */
	private static AppGlobals instance = new AppGlobals();
	
	public static AppGlobals getInstance() {
		return instance;
	}
	
	public static void hideKeyboard(View view) {
		try {
			// With no activity set yet, this line throws, and the catch below prints the stack
			// trace instead of letting the app crash.
			InputMethodManager imm = (InputMethodManager) getInstance().activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static void log(String message) {
		if(instance != null) {
			// With no state set, a log call is simply dropped rather than raising an error.
			AppState state = instance.getState();
			if(state != null) {
				state.debugLog(message);
			}
		}
	}
	
	public static void logError(Throwable error) {
		if(instance != null) {
			// The full stack trace, causes included, becomes one string so that it goes through
			// the same single-string log path as plain messages.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			error.printStackTrace(pw);

			log(sw.toString());
		}
	}
	
	public static void showKeyboard(View view) {
		try {
			InputMethodManager imm = (InputMethodManager) getInstance().activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, 0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both fields are plain references with no synchronization, and callers of the setters decide
	 * how long they stay set.
	 */
	private AppState state;
	private MainActivity activity;
	
	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}
	
	public void setState(AppState state) {
		this.state = state;
	}

	public MainActivity getActivity() {
		return activity;
	}

	public AppState getState() {
		return state;
	}
}
