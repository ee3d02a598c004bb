/*
 * Adds a LoginFragment to a bare Activity's content, fills in the user name and password, leaves
 * the customer name empty and taps login. It then checks that only the customer field carries the
 * cant_be_empty error and that the login button stays enabled. commitNow attaches the fragment
 * synchronously, so its view exists before the fields are filled.
 */
package com.pelvevex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.pelvevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {

    @Test
    public void emptyCustomerNameIsRefusedWithItsMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginFragment fragment = new LoginFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();

        ((EditText) root.findViewById(R.id.editTextUserName)).setText("user");
        ((EditText) root.findViewById(R.id.editTextUserPassword)).setText("secret");
        // The error is asserted right after the click with no looper step, so validation has to
        // run inside the click itself.
        root.findViewById(R.id.buttonLogin).performClick();

        EditText customer = root.findViewById(R.id.editTextCustomerName);
        assertEquals(activity.getString(R.string.cant_be_empty), String.valueOf(customer.getError()));
        assertNull(((EditText) root.findViewById(R.id.editTextUserName)).getError());
        // refused: the form stays enabled, nothing went to the server
        assertTrue(root.findViewById(R.id.buttonLogin).isEnabled());
    }
}
