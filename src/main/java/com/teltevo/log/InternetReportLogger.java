/*
 * Writes a listener's state text to a file at intervals while reporting is switched on. Init must
 * run first, since it stores the directory, listener and debugger and creates the formatter that
 * setIsReporting uses. Switching reporting on opens a new file named from the current time and
 * writes one record at once; each later TimerTick call writes again once more than 3000 ms have
 * passed. Failures return Constants.EC_ExceptionOccur and are passed to the debugger.
 */
package com.teltevo.log;

import com.teltevo.StateMachineClient;
import com.teltevo.config.Constants;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InternetReportLogger {
    /**
     * Used for both file names and record headers; underscores instead of colons keep the value
     * valid in a file name.
     */
    private static final String TIME_FORMAT_TEMPLATE = "yyyy_MM_dd__HH_mm_ss";

    private Debugger m_iDebugger = null;

    private String m_tFileDirPath = null;
    private StateMachineClient.StateMachineListener m_iListener = null;
    private FileWriter m_cLogFileWriter;
    private DateFormat m_cDateFormat = null;

    private boolean m_bIsReporting = false;
    private int m_nPrintIntervalInMillis = 3000;
    private long m_nLastPrintTime = 0;

    /**
     * A null state text writes nothing and leaves m_nLastPrintTime unchanged, so the next
     * TimerTick tries again. Each record is "***   " plus the timestamp, a colon and newline, then
     * the state text.
     */
    private int reportPrint() {
        int nResult = 0;
        try {
            Date currentTime = new Date();
            String tState = m_iListener.getStateText();
            if (tState != null) {
                m_cLogFileWriter.write("***   " + m_cDateFormat.format(currentTime) + ":\n" + tState);
                m_nLastPrintTime = currentTime.getTime();
            }
        } catch (Throwable th) {
            nResult = Constants.EC_ExceptionOccur;
            m_iDebugger.DebugPrint("setIsReporting", th);
        }
        return nResult;
    }

    /**
     * The writer is closed before the debugger reference is dropped, so a failing close can still
     * be reported.
     */
    public int Cleanup() {
        int nResult = 0;
        try {
            if (m_cLogFileWriter != null) {
                m_cLogFileWriter.close();
            }
            m_cLogFileWriter = null;
            m_cDateFormat = null;
            m_iDebugger = null;
        } catch (Throwable th) {
            nResult = Constants.EC_ExceptionOccur;
            m_iDebugger.DebugPrint("cleanup", th);
        }
        return nResult;
    }

    public int Init(String tFileDirPath, StateMachineClient.StateMachineListener iListener, Debugger iDebugger) {
        int nResult = 0;
        try {
            m_tFileDirPath = tFileDirPath;
            m_iListener = iListener;
            m_iDebugger = iDebugger;
            m_cDateFormat = new SimpleDateFormat(TIME_FORMAT_TEMPLATE, Locale.getDefault());
        } catch (Throwable th) {
            nResult = Constants.EC_ExceptionOccur;
            m_iDebugger.DebugPrint("init", th);
        }
        return nResult;
    }

    public int TimerTick() {
        int nResult = 0;
        try {
            long nCurrentTime = System.currentTimeMillis();
            // Strict comparison: with the last print at time t, a tick at t + 3000 ms skips and
            // one at t + 3001 ms prints.
            if (m_bIsReporting && nCurrentTime - m_nLastPrintTime > m_nPrintIntervalInMillis) {
                reportPrint();
            }
        } catch (Throwable th) {
            nResult = Constants.EC_ExceptionOccur;
            m_iDebugger.DebugPrint("init", th);
        }
        return nResult;
    }

    public boolean isReporting() {
        return m_bIsReporting;
    }

    public int setIsReporting(boolean bIsReporting) {
        int nResult = 0;
        try {
            m_bIsReporting = bIsReporting;
            if (m_bIsReporting) {
                Date todayDate = new Date();

                // Gives a name like internet_yyyy_MM_dd__HH_mm_ss.txt; FileWriter without the
                // append flag truncates, so enabling twice within the same second overwrites that
                // file.
                File sLogFile = new File(
                        m_tFileDirPath + File.separatorChar + "internet_" + m_cDateFormat.format(todayDate) + ".txt");
                // Closes any previous writer first so repeated enabling does not leave the older
                // file open.
                if (m_cLogFileWriter != null) {
                    m_cLogFileWriter.close();
                }
                m_cLogFileWriter = new FileWriter(sLogFile);
                nResult = reportPrint();
            } else {
                // The reference is kept after closing; closing an already closed FileWriter again
                // has no effect, so later Cleanup or re-enabling is harmless.
                if (m_cLogFileWriter != null) {
                    m_cLogFileWriter.close();
                }
            }
        } catch (Throwable th) {
            nResult = Constants.EC_ExceptionOccur;
            m_iDebugger.DebugPrint("setIsReporting", th);
        }
        return nResult;
    }
}
