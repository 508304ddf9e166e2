package org.um.feri.spin.rcp.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.console.MessageConsoleStream;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.spin_comm.SpinProcess;

/**
 * Prints the state tables of the verifier of a Promela model (pan -d) to the
 * State Tables console.
 */
public class StateTables {

	IPreferenceStore store;
	// number of -d options of each version: Final, Step 1, Step 2, Step 3
	private static final int[] D_OPTIONS = { 1, 4, 3, 2 };

	public StateTables(String location) {
		store = Activator.getDefault().getPreferenceStore();
		File model = new File(location);
		File folder = model.getParentFile();
		MessageConsoleStream stream = SpinProcess.openConsole(location, "State Tables");
		if (AutomataView.makePan(folder, model.getName(), stream)) {
			List<String> pan = new ArrayList<String>();
			pan.add(new File(folder, "pan").getPath());
			for (int i = 0; i < D_OPTIONS[store.getInt("stringStateTablesVersion")]; i++)
				pan.add("-d");
			SpinProcess.run(folder, stream, null, pan.toArray(new String[0]));
		}
	}
}
