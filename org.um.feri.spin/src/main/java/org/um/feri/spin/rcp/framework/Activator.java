package org.um.feri.spin.rcp.framework;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "org.um.feri.spin";

	// The shared instance
	private static Activator plugin;

	// true while a simulation or a replay runs
	public boolean simulation = false;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		storeSpinVersion();
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Runs "spin -V" and keeps its "Spin Version ..." line under "spinVersion",
	 * from which MSCParser reads the major version of Spin.
	 */
	private void storeSpinVersion() {
		IPreferenceStore store = getPreferenceStore();
		ProcessBuilder pb = new ProcessBuilder(store.getString("stringSpinPath"), "-V");
		pb.redirectErrorStream(true);
		try {
			BufferedReader inputFromSpin = new BufferedReader(new InputStreamReader(pb.start().getInputStream()));
			String line;
			while ((line = inputFromSpin.readLine()) != null)
				if (line.startsWith("Spin Version"))
					store.setValue("spinVersion", line);
			inputFromSpin.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
