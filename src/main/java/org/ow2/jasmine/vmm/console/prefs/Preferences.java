package org.ow2.jasmine.vmm.console.prefs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.ow2.jasmine.vmm.console.ui.VMManagerPlugin;

/**
 * The console's settings, read from the plug-in's preference store. The defaults come from the
 * plug-in's preferences.ini.
 */
public class Preferences {

    /**
     * An external command of the outline's context menu: its label, and its command line, where
     * ${hostname} stands for the selected host's name or VM's IP address.
     */
    public static class ExternalCommandInfo {

        public String label;

        public String command;
    }

    /**
     * This object holds no state. Each call reads the store anew.
     */
    private static final Preferences instance = new Preferences();

    public static Preferences getInstance() {
        return instance;
    }

    /**
     * The commands stored as externalCommand.N.label and externalCommand.N.command, N counting
     * from 1 up to the first missing label.
     */
    public ExternalCommandInfo[] getExternalCommand() {
        IPreferenceStore store = VMManagerPlugin.getDefault().getPreferenceStore();
        List<ExternalCommandInfo> commands = new ArrayList<ExternalCommandInfo>();
        // The numbering must run without a gap. Labels 1, 2 and 4 give two commands, because the
        // empty label 3 ends the list.
        for (int i = 1; !store.getString("externalCommand." + i + ".label").isEmpty(); i++) {
            ExternalCommandInfo info = new ExternalCommandInfo();
            info.label = store.getString("externalCommand." + i + ".label");
            // A missing command reads as an empty string.
            info.command = store.getString("externalCommand." + i + ".command");
            commands.add(info);
        }
        return commands.toArray(new ExternalCommandInfo[commands.size()]);
    }
}
