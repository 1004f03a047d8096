package org.ow2.jasmine.vmm.console.model;

/**
 * Told when the console connects to the agent and when the connection ends or is lost. Both calls
 * come on the UI thread.
 */
public interface IConnectionListener {

    void onConnect();

    /**
     * This also comes when the connection is lost, once per connection.
     */
    void onDisconnect();
}
