package org.ow2.jasmine.vmm.console.util;

/**
 * Receives each message logged, as one line.
 */
public interface ILogListener {

    /**
     * The line ends in "\n" and is already in Logger.getLog when this runs.
     */
    void newMessage(String message);
}
