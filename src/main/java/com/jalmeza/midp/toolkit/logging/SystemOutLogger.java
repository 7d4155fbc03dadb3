/*
 * Writes each formatted log line to System.out; it holds no resources, so terminate does nothing.
 */
package com.jalmeza.midp.toolkit.logging;

import de.belrovo.polish.android.midlet.MIDlet;

import java.io.IOException;

public class SystemOutLogger extends Logger {

    protected SystemOutLogger(MIDlet midlet, int logLevel) {
        System.out.println("SytemOutLogger created");
        level = logLevel ;
    }

    public void terminate() {
    }

    protected void writeMsg(String msg) throws IOException {
        // println adds a newline after the one log already appends.
        System.out.println(msg);
    }
}
