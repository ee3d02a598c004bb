/*
 * Logging sink taking a caption with either text or a throwable.
 */
package com.teltevo.log;

public interface Debugger {
    void DebugPrint(String tCaption, String tMessage);

    void DebugPrint(String tCaption, Throwable th);
}
