/*
 * Runs an NtpSyncThread from construction, shares a stop flag with it, and reads its offset once
 * it has used a server.
 */
package com.teltevo.log;

import com.teltevo.ValueHolder;

public class NtpClock {
    public NtpSyncThread m_oNtpThread;
    private ValueHolder<Boolean> m_xbStopThread = new ValueHolder<Boolean>(false);

    public NtpClock(Debugger iLogger) {
        m_oNtpThread = new NtpSyncThread(m_xbStopThread, iLogger);
        m_oNtpThread.start();
    }

    public int CleanUp() {
        m_xbStopThread.value = true;

        // wake up the blocking thread
        synchronized (m_oNtpThread) {
            // notify needs the thread's monitor, hence the synchronized block; interrupt also
            // covers sleeps and other blocking calls.
            m_oNtpThread.notify();
            m_oNtpThread.interrupt();
        }

        m_oNtpThread = null;
        return 0;
    }

    /**
     * Returns false and leaves the holder untouched while serverUsed is not positive; must not be
     * called after CleanUp, which nulls the thread.
     */
    public boolean getLocalClockOffset(ValueHolder<Long> oLocalClockOffset) {
        boolean bServerFound = false;
        if (m_oNtpThread.serverUsed > 0) {
            oLocalClockOffset.value = (long) m_oNtpThread.localClockOffset;
            bServerFound = true;
        }
        return bServerFound;
    }
}
