// Stand-in for the obfuscated support-library FragmentActivity (android.support.v4.b.q):
// a thin class over the real android.support.v4.app.FragmentActivity. e() = getSupportFragmentManager().
package android.support.v4.b;

import android.support.v4.app.FragmentActivity;

public class q extends FragmentActivity {
    private u m_tFragmentManager;

    public u e() {
        if (m_tFragmentManager == null) {
            m_tFragmentManager = new u(getSupportFragmentManager());
        }
        return m_tFragmentManager;
    }
}
