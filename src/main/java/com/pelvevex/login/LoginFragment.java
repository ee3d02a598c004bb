/*
 * An Android fragment that shows the login form and acts as the LoginView for a LoginPresenter it
 * creates in onCreate. onViewCreated binds the widgets, and onStart registers this fragment as the
 * click listener for the login button and the forgot-password text. Clicks go to the presenter,
 * which reads the fields back through the getters. The presenter then pushes errors, loading
 * state, saved credentials and the version string back in. Most widget calls are wrapped so that
 * anything thrown, including a null widget before onViewCreated, is logged through AppGlobals
 * instead of propagating.
 */
package com.pelvevex.login;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.teltevo.config.Constants;

import java.lang.reflect.Field;

public class LoginFragment extends Fragment implements View.OnClickListener,
        LoginView {

    /**
     * Set in onCreate, before any view exists, and used by onClick, count and onStop, so those
     * rely on onCreate having run.
     */
    private LoginController presenter;

    /**
     * Kept as a plain View because only the click listener and the enabled flag are used.
     */
    private View loginButton;

    private TextView versionText;
    private TextView forgotPasswordText;
    private TextView serverErrorText;
    private EditText customerNameEdit;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private ProgressBar loadingBar;
    private CheckBox rememberCheckBox;

    /**
     * Returns "" instead of throwing when the widget is still null or unreadable. The presenter's
     * empty checks then treat an unbound form as empty fields.
     */
    private String getText(EditText textView) {
        String result = "";
        try {
            result = textView.getText().toString();
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }
        return result;
    }

    /**
     * Layer hooks have empty bodies here, so calls to them change nothing on this screen.
     */
    @Override
    public void setLayerState(int layerId, boolean visible, boolean saveState) {
    }

    @Override
    public void setServerError(String serverError) {
        try {
            // A null or empty error hides the line entirely. Because the presenter's count()
            // passes AppState's last error on every call, a cleared error hides the label on the
            // next call.
            if (serverError == null || serverError.isEmpty()) {
                serverErrorText.setVisibility(View.GONE);
                return;
            }
            serverErrorText.setText(serverError);
            // The flicker animation runs only on the change from hidden to shown. Repeated calls
            // with an error already showing just replace the text and do not restart the
            // animation.
            if (!serverErrorText.isShown()) {
                serverErrorText.setVisibility(View.VISIBLE);
                serverErrorText.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), R.anim.anim_flicker));
            }
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }

    @Override
    public void setFields(String customer, String userName, String password) {
        try {
            customerNameEdit.setText(customer);
            userNameEdit.setText(userName);
            passwordEdit.setText(password);
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }

    @Override
    public void setLayerStateByName(String layerName, boolean visible,
                                    boolean saveState) {
    }

    /**
     * The forgot-password link is disabled along with the inputs, so no reset request can start
     * while a login is pending. The remember checkbox is not touched.
     */
    @Override
    public void setFormEnabled(boolean enabled) {
        try {
            forgotPasswordText.setEnabled(enabled);
            customerNameEdit.setEnabled(enabled);
            userNameEdit.setEnabled(enabled);
            passwordEdit.setEnabled(enabled);
            loginButton.setEnabled(enabled);
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }

    /**
     * Returns the presenter as this screen's selection object.
     */
    @Override
    public Object getSelection() {
        return presenter;
    }

    /**
     * Not wrapped. A null versionText throws to the caller, and LoginPresenter.initFields catches
     * and logs it.
     */
    @Override
    public void setVersion(String version) {
        versionText.setText(version);
    }

    @Override
    public void setLoading(boolean loading) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        int visible = loading ? View.VISIBLE : View.GONE;
        try {
            loadingBar.setVisibility(visible);
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }

    @Override
    public void refresh() {
    }

    /**
     * Maps to Fragment.isVisible, which needs the fragment added, not hidden, and its view
     * attached and visible.
     */
    @Override
    public boolean isShown() {
        return isVisible();
    }

    /**
     * Always true and independent of the checkbox; the remember choice is read through
     * isRememberChecked.
     */
    @Override
    public boolean isChecked() {
        return true;
    }

    @Override
    public String getCustomerName() {
        return getText(customerNameEdit);
    }

    @Override
    public String getUserName() {
        return getText(userNameEdit);
    }

    @Override
    public String getPassword() {
        return getText(passwordEdit);
    }

    @Override
    public boolean isRememberChecked() {
        // Not wrapped, so it throws if called before onViewCreated has bound the checkbox.
        // attemptLogin's catch then logs it and no login is started.
        return rememberCheckBox.isChecked();
    }

    @Override
    public void showCustomerError() {
        try {
            // All three field errors use the same resource. The presenter stops at the first empty
            // field, so only one error is set per attempt.
            String error = getString(R.string.cant_be_empty);
            customerNameEdit.setError(error);
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }

    }

    @Override
    public void showUserError() {
        try {
            String error = getString(R.string.cant_be_empty);
            userNameEdit.setError(error);
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }

    @Override
    public void showPasswordError() {
        try {
            String error = getString(R.string.cant_be_empty);
            passwordEdit.setError(error);
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }

    /**
     * Delegates to the presenter, which initialises fields on its first pass and refreshes the
     * server error. The presenter's own return value is not passed on: the result is 0 unless the
     * call throws, in which case it is EC_ExceptionOccur.
     */
    @Override
    public int count() {
        int result = 0;
        try {
            presenter.count();
        } catch (Throwable e) {
            result = Constants.EC_ExceptionOccur;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        try {
            // Only the two listened-to ids lead anywhere; a click from any other view falls
            // through the switch with no effect.
            switch (view.getId()) {
                case R.id.textViewForgotPassword:
                    presenter.forgotPassword();
                    break;
                case R.id.buttonLogin:
                    presenter.attemptLogin();
                    break;
            }
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter keeps this fragment as its LoginView for its whole life.
        presenter = new LoginPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_login, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the private child fragment manager of the detached fragment via reflection
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // Unlike the rest of the class, a missing field or denied access is rethrown here, so
            // detaching fails instead of logging.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Listeners are attached in onStart, which runs after onViewCreated has bound both
            // widgets.
            loginButton.setOnClickListener(this);
            forgotPasswordText.setOnClickListener(this);
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // LoginPresenter.stop has an empty body.
        presenter.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // If one cast throws, the lookups after it are skipped and those fields stay null.
            // Later calls on them are then caught by the wrapped setters, while the unwrapped
            // setVersion and isRememberChecked throw to their callers.
            loginButton = view.findViewById(R.id.buttonLogin);
            loadingBar = (ProgressBar) view
                    .findViewById(R.id.progressBarLoginLoading);
            versionText = (TextView) view
                    .findViewById(R.id.textViewLoginVersion);
            forgotPasswordText = (TextView) view
                    .findViewById(R.id.textViewForgotPassword);
            serverErrorText = (TextView) view
                    .findViewById(R.id.textViewLoginServerError);
            customerNameEdit = (EditText) view
                    .findViewById(R.id.editTextCustomerName);
            userNameEdit = (EditText) view
                    .findViewById(R.id.editTextUserName);
            passwordEdit = (EditText) view
                    .findViewById(R.id.editTextUserPassword);
            rememberCheckBox = (CheckBox) view
                    .findViewById(R.id.checkBoxRememberUserNameAndPassword);
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }

}
