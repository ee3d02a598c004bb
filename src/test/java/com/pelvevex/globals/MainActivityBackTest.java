/*
 * Checks how MainActivity handles back. With the left drawer open, the first back press closes the
 * drawer and neither shows a dialog nor finishes the activity. The second press shows a dialog
 * while the activity keeps running. AppState is a dynamic proxy that reports being initialised,
 * having the EULA accepted and being in IDLE mode, with defaults for everything else. It is put
 * into AppGlobals before the activity is built and cleared, along with the activity, after each
 * test. The main looper is advanced by hand after creation and after each press, so posted work
 * runs before the assertions.
 */
package com.pelvevex.globals;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.pelvevex.R;
import com.pelvevex.globals.enums.TestMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

/**
 * The map screen under Robolectric with its fragments added; back closes the settings drawer
 * before it asks to close the app. The state is a logged-in one in IDLE mode.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBackTest {

    private static AppState loggedInState() {
        // Methods not named below get the zero value of their primitive return type, or null.
        // Without the equals case, that default would return false even for the proxy itself, and
        // hashCode would be 0 for every proxy.
        return (AppState) Proxy.newProxyInstance(AppState.class.getClassLoader(), new Class<?>[]{AppState.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isInitialized":
                        case "isEulaAccepted":
                            return true;
                        case "getTestMode":
                            return TestMode.IDLE;
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            Class<?> type = method.getReturnType();
                            if (type == boolean.class) return false;
                            if (type == int.class) return 0;
                            if (type == long.class) return 0L;
                            if (type == float.class) return 0f;
                            if (type == double.class) return 0d;
                            return null;
                    }
                });
    }

    private static void tick() {
        // Advances the paused main looper's clock by 500 ms and runs every task due by then,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
    }

    @After
    public void clearGlobals() {
        AppGlobals.getInstance().setState(null);
        AppGlobals.getInstance().setActivity(null);
    }

    @Test
    public void backOnMapScreenClosesDrawerFirst() {
        AppGlobals.getInstance().setState(loggedInState());
        // Created, started and resumed, and laid out by hand: the window itself is not shown.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().get();
        tick();
        // The exact 480 by 800 specs give the content tree a measured size and a layout before the
        // drawer is opened.
        View content = activity.findViewById(android.R.id.content);
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 800);

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        // Passing false opens the drawer without animation, so isDrawerOpen is true at once
        // without running the looper.
        drawer.openDrawer(Gravity.LEFT, false);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        activity.onBackPressed();
        tick();
        // No dialog after the first press shows that the press closed the drawer instead of
        // reaching the close-app prompt.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        tick();
        // With the drawer already closed, the second press shows the prompt but does not finish
        // the activity, so leaving still waits on the user.
        Dialog closeDialog = ShadowDialog.getLatestDialog();
        assertTrue(closeDialog != null && closeDialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
