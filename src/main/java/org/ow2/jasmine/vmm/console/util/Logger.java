package org.ow2.jasmine.vmm.console.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The console's log: it keeps every message, so that a log view opened later shows them, and
 * hands each new one to the listeners.
 */
public class Logger {

    /**
     * StringBuffer's synchronized appends keep concurrent messages whole.
     */
    private static final StringBuffer log = new StringBuffer();

    private static final CopyOnWriteArrayList<ILogListener> listeners = new CopyOnWriteArrayList<ILogListener>();

    public static void log(String message) {
        String line = message + "\n";
        // Appended before the listeners run, so getLog already includes the line.
        log.append(line);
        for (ILogListener listener : listeners) {
            listener.newMessage(line);
        }
    }

    public static String getLog() {
        return log.toString();
    }

    public static void addLogListener(ILogListener listener) {
        // Adding the same listener twice still delivers each message once.
        listeners.addIfAbsent(listener);
    }

    public static void removeLogListener(ILogListener listener) {
        listeners.remove(listener);
    }
}
