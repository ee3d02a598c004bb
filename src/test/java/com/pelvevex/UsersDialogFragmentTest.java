/*
 * Shows UsersDialogFragment over a bare activity while AppGlobals holds a proxy AppState for which
 * the user is a master, then checks both rows: bob, marked as slave, is disabled with a grey
 * background, and carol is enabled with a white one.
 */
package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;

import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.teltevo.f.session.PartnerInfo;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A master can't pick a slave: its row is grey and takes no tap; another user's row can. */
@RunWith(RobolectricTestRunner.class)
public class UsersDialogFragmentTest {

	/**
	 * AppGlobals is reached through getInstance, so the proxy state and the activity are cleared
	 * after the test to keep them out of later tests.
	 */
	@After
	public void clearGlobals() {
		AppGlobals.getInstance().setState(null);
		AppGlobals.getInstance().setActivity(null);
	}

	@Test
	public void aMasterCantPickASlave() {
		// isMaster answers true, every other boolean method false and every other method null.
		AppGlobals.getInstance().setState((AppState) Proxy.newProxyInstance(AppState.class.getClassLoader(), new Class<?>[] { AppState.class },
				(proxy, method, args) -> method.getName().equals("isMaster") ? (Object) true
						: method.getReturnType() == boolean.class ? (Object) false : null));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PartnerInfo slave = new PartnerInfo();
		slave.m_tUserName = "bob";
		slave.m_bIsSlave = true;
		PartnerInfo other = new PartnerInfo();
		other.m_tUserName = "carol";
		UsersDialogFragment.newInstance(activity, Arrays.asList(slave, other)).show(activity.getFragmentManager(), null);
		// Runs the posted fragment transaction so the dialog exists before its list is read.
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = AppStart.shownDialogs().get(0).findViewById(R.id.listViewPartners);
		assertFalse(list.getAdapter().isEnabled(0));
		assertEquals(Color.GRAY, ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());
		assertTrue(list.getAdapter().isEnabled(1));
		assertEquals(Color.WHITE, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());
	}
}
