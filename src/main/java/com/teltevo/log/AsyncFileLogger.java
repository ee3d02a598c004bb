/*
 * Logs text lines asynchronously to a daily file through a process-wide singleton. DebugPrint
 * timestamps each message and queues it, so callers never touch the file. A background thread
 * started by the constructor drains the queue, then sleeps for two seconds, appending each line
 * through WriteToLogFile. CleanUp writes a final line directly, stops that thread and clears the
 * singleton so a later getInstance(dir, name) builds a new logger. getInstance() with no arguments
 * returns null until the two-argument form has run.
 */
package com.teltevo.log;

import com.teltevo.ValueHolder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AsyncFileLogger implements Debugger {
    /**
     * Static lock that serializes every file append, whether it comes from the writer thread or
     * from CleanUp's direct write.
     */
    private static Object m_cLockLogFile = new Object();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed logger
     * to other threads.
     */
    private static volatile AsyncFileLogger m_cInstance = null;
    private static final Object m_cLock = new Object();

    private String m_tLogFileDirectory = null;

    private String m_tName;
    private Thread m_cWriteToLogThread = null;
    private ConcurrentLinkedQueue<String> m_atLogToWrite;
    /**
     * Run flag shared with the writer thread; CleanUp clears it to end both loops.
     */
    private ValueHolder<Boolean> m_xbIsRun;

    private AsyncFileLogger(String tLogFileDirectory, String tName) {
        this.m_tLogFileDirectory = tLogFileDirectory;
        this.m_tName = tName;
        m_atLogToWrite = new ConcurrentLinkedQueue<String>();

        this.m_xbIsRun = new ValueHolder<Boolean>(true);
        // The thread starts inside the constructor, so a logger is writing as soon as getInstance
        // returns it; a message queued while the thread sleeps waits up to two seconds.
        this.m_cWriteToLogThread = new Thread(new Runnable() {
            @Override public void run() {
                while (m_xbIsRun.value) {
                    try {
                        // The flag is rechecked per message so CleanUp stops draining mid-batch;
                        // entries still queued at that point stay unwritten.
                        while (!m_atLogToWrite.isEmpty() && m_xbIsRun.value) {
                            WriteToLogFile(m_atLogToWrite.poll());
                        }

                        try {
                            Thread.sleep(1000 * 2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } catch (Throwable th) {
                        StringWriter errors = new StringWriter();
                        th.printStackTrace(new PrintWriter(errors));
                    }
                }
            }
        });
        m_cWriteToLogThread.start();
    }

    /**
     * The file name is rebuilt on every call, so lines written after midnight go to the next day's
     * file. Example: directory "logs" and name "app" give "logs" + separator + "app" + eight date
     * digits + ".txt"; a null directory places the file relative to the working directory.
     */
    private int WriteToLogFile(String tLog) {
        synchronized (m_cLockLogFile)
        {
            // With the post-decrement test below, the body runs once and then 50 more times at
            // most, so 51 attempts about 30 ms apart.
            int nTry = 50;
            try {
                Date todayDate = new Date();
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

                String tLogFileName =
                        ((this.m_tLogFileDirectory == null) ? "" : this.m_tLogFileDirectory + File.separatorChar)
                                + this.m_tName
                                + dateFormat.format(todayDate) + ".txt";
                File sLogFile = new File(tLogFileName);
                FileWriter oFileWriter = null;
                do {
                    try {
                        oFileWriter = new FileWriter(sLogFile, true);
                        oFileWriter.write(tLog + System.getProperty("line.separator"));
                        // Leaves the retry loop after the first successful write; the finally
                        // block still closes the writer.
                        break;
                    } catch (IOException e) {
                        // retry after a short pause
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    } finally {
                        // Runs on success and failure alike; if close itself throws, the outer
                        // catch ends all remaining retries.
                        if (oFileWriter != null) {
                            oFileWriter.close();
                            oFileWriter = null;
                        }
                    }
                } while (nTry-- > 0);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        return 0;
    }

    public static AsyncFileLogger getInstance() {
        return m_cInstance;
    }

    /**
     * The arguments are used only by the call that creates the instance; later calls get the
     * existing logger whatever they pass.
     */
    public static AsyncFileLogger getInstance(String tLogFileDirectory, String tName) {
        if (m_cInstance == null) {
            synchronized (m_cLock) {
                if (m_cInstance == null) {
                    m_cInstance = new AsyncFileLogger(tLogFileDirectory, tName);
                }
            }
        }
        return m_cInstance;
    }

    public int CleanUp() {
        try {
            // Written synchronously, not queued, so the line lands even though the writer thread
            // is stopped next.
            WriteToLogFile("======> " + this.m_tName + " is down");
            m_xbIsRun.value = false;
            // Interrupting wakes the thread from its two-second sleep so it exits without waiting
            // out the pause.
            m_cWriteToLogThread.interrupt();
            m_cWriteToLogThread = null;

            getInstance().m_cInstance = null;
        } catch (Throwable th) {}

        return 0;
    }

    @Override
    public void DebugPrint(String tCaption, String tMessage) {
        Date todayDate = new Date();
        // A fresh formatter per call, since SimpleDateFormat instances are not thread-safe; only
        // the time goes in the line because the date is already in the file name.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS ");

        m_atLogToWrite.add(dateFormat.format(todayDate) + tCaption + ": " + tMessage);
    }

    @Override
    public void DebugPrint(String tCaption, Throwable th) {
        // The full stack trace becomes the message text, prefixed with "Exception at " plus the
        // caption.
        StringWriter errors = new StringWriter();
        th.printStackTrace(new PrintWriter(errors));

        DebugPrint("Exception at " + tCaption, errors.toString());
    }
}
