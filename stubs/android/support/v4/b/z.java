// Stand-in for the obfuscated support-library FragmentTransaction (android.support.v4.b.z):
// a thin class over the real android.support.v4.app.FragmentTransaction.
// a(id, fragment) = add, b(fragment) = hide, c(fragment) = show, a() = commit, b() = commitAllowingStateLoss.
package android.support.v4.b;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class z {
    private final FragmentTransaction m_tTransaction;

    public z(FragmentTransaction transaction) {
        m_tTransaction = transaction;
    }

    public z a(int containerId, Fragment fragment) {
        m_tTransaction.add(containerId, fragment);
        return this;
    }

    public z b(Fragment fragment) {
        m_tTransaction.hide(fragment);
        return this;
    }

    public z c(Fragment fragment) {
        m_tTransaction.show(fragment);
        return this;
    }

    public int a() {
        return m_tTransaction.commit();
    }

    public int b() {
        return m_tTransaction.commitAllowingStateLoss();
    }
}
