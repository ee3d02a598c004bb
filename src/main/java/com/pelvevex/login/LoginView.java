/*
 * Calls the login presenter makes on its screen: setters push errors, field values and form state
 * in, and getters read the entered credentials and remember choice out.
 */
package com.pelvevex.login;

import com.pelvevex.globals.DialogCallbacks;

public interface LoginView extends DialogCallbacks {

	void setServerError(String serverError);

	void setFields(String customerName, String userName, String password);

	void setFormEnabled(boolean enabled);

	void setVersion(String version);

	void setLoading(boolean loading);

	String getCustomerName();
	String getUserName();
	String getPassword();
	boolean isRememberChecked();

	void showCustomerError();
	void showUserError();
	void showPasswordError();

}
