/*
 * Presenter for the login form. It validates the three fields read from LoginView, hands valid
 * credentials to the shared AppState from AppGlobals, and drives the view's loading, enabled and
 * error display. The first successful count() fills the form with the saved credentials and
 * version, and every count() mirrors AppState's last error. resumeForm re-enables the form after
 * an attempt, while loadSavedCredentials refills it with a blank password. Failures are logged, or
 * returned as EC_ExceptionOccur by the int methods.
 */
package com.pelvevex.login;

import com.teltevo.config.AppSetting;
import com.teltevo.config.Constants;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;

public class LoginPresenter implements LoginController {

	private LoginView view;
	/**
	 * Becomes true only once initFields completes, so a failed initialisation is retried on the
	 * next count().
	 */
	private boolean initialized = false;
	public LoginPresenter(LoginView view) {
		this.view = view;
	}

	@Override
	public void attemptLogin() {
		try {
			// Checks stop at the first empty field. If customer and user are both empty, only the
			// customer error is shown.
			boolean isValid = true;
			String customerName = view.getCustomerName();
			String userName = view.getUserName();
			String password = view.getPassword();

			if (customerName == null || customerName.isEmpty()) {
				view.showCustomerError();
				isValid = false;
			}

			if (isValid && (userName == null || userName.isEmpty())) {
				view.showUserError();
				isValid = false;
			}

			if (isValid && (password == null || password.isEmpty())) {
				view.showPasswordError();
				isValid = false;
			}

			if (isValid) {
				AppGlobals appState = AppGlobals.getInstance();
				// Login is handed to AppState together with the remember flag, and the outcome is
				// not returned here. The form stays disabled until resumeForm or
				// loadSavedCredentials re-enables it.
				appState.getState().login(customerName, userName,
						password, view.isRememberChecked());

				// These run after the login call, so if login throws, the form stays enabled and
				// no spinner appears.
				view.setLoading(true);
				view.setFormEnabled(false);
			}
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	@Override
	public void forgotPassword() {
		try {
			AppGlobals appState = AppGlobals.getInstance();
			AppState state = appState.getState();
			String customer = view.getCustomerName();
			String userName = view.getUserName();
			// Only the user name is required; the customer name is passed as is, even when empty.
			if (userName == null || userName.isEmpty()) {
				state.showMessage("Enter user name please");
			}
			else {
				state.requestPasswordReset(customer, userName);
			}
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	@Override
	public void stop() {
	}

	@Override
	public int resumeForm() {
		int result = 0;
		try {
			view.setFormEnabled(true);
			view.setLoading(false);
		} catch (Throwable e) {
			result = Constants.EC_ExceptionOccur;
			AppGlobals.logError(e);
		}
		return result;
	}

	@Override
	public int loadSavedCredentials() {
		int result = 0;
		try {
			// With no view there is nothing to fill, and 0 is returned.
			if (view == null) return result;
			AppGlobals appState = AppGlobals.getInstance();
			AppState state = appState.getState();
			String customerName = state.getSavedCustomerName();
			String userName = state.getSavedUserName();
			// The password is always refilled as blank here, whereas initFields restores the saved
			// one.
			String password = "";
			view.setLoading(false);
			view.setFormEnabled(true);
			view.setFields(customerName, userName, password);
		} catch (Throwable e) {
			result = Constants.EC_ExceptionOccur;
			AppGlobals.logError(e);
		}
		return result;
	}

	@Override
	public int count() {
		int result = 0;
		try {
			AppGlobals appState = AppGlobals.getInstance();
			AppState state = appState.getState();

			// A missing state returns 0 without initialising, so field initialisation waits for a
			// later call.
			if (state == null) return result;
			if (!initialized) {
				initFields();
			}

			String error = state.getLastError();
			view.setServerError(error);
		} catch (Throwable e) {
			result = Constants.EC_ExceptionOccur;
		}
		return result;
	}

	public void initFields() {
		AppGlobals appState = AppGlobals.getInstance();
		// Fetched outside the try, so a failure here escapes to count(), which returns
		// EC_ExceptionOccur.
		AppState state = appState.getState();
		try {
			String customerName = state.getSavedCustomerName();
			String userName = state.getSavedUserName();
			String password = state.getSavedPassword();
			view.setFields(customerName, userName, password);
			// The version name gets a "v" prefix: a name N is shown as "vN".
			view.setVersion("v" + AppSetting.m_eVersion.m_tName);
			initialized = true;
		}
		catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}
}
