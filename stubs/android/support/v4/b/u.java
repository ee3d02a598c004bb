// Stand-in for the obfuscated support-library FragmentManager (android.support.v4.b.u):
// a thin class over the real android.support.v4.app.FragmentManager. a() = beginTransaction().
package android.support.v4.b;

import android.support.v4.app.FragmentManager;

public class u {
    private final FragmentManager m_tManager;

    public u(FragmentManager manager) {
        m_tManager = manager;
    }

    public z a() {
        return new z(m_tManager.beginTransaction());
    }
}
