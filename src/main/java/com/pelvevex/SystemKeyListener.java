/*
 * Callbacks for the home and recent-apps keys reported by SystemDialogWatcher.
 */
package com.pelvevex;

public interface SystemKeyListener {
	public void onHomeKeyPressed();
	public void onRecentAppsPressed();
}
