/*
 * Actions the login screen hands to its presenter; int-returning methods give a status code.
 */
package com.pelvevex.login;

import com.pelvevex.globals.Countable;

public interface LoginController extends Countable{
	public void attemptLogin();
	public void forgotPassword();

	public int resumeForm();

	public int loadSavedCredentials();

	void stop();
}
