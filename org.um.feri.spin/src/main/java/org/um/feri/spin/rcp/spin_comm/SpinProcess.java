package org.um.feri.spin.rcp.spin_comm;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.console.MessageConsoleStream;
import org.um.feri.spin.rcp.console.SpinConsole;
import org.um.feri.spin.rcp.framework.Activator;

/**
 * Runs Spin, the C compiler, pan and dot for the Spin actions and reports
 * them in a Spin console.
 */
public class SpinProcess {

	/**
	 * Finds or creates the Spin console of an action and opens a stream to it.
	 */
	public static MessageConsoleStream openConsole(String file, String parentAction) {
		SpinConsole promelaConsole = new SpinConsole();
		promelaConsole.file = file;
		promelaConsole.parentAction = parentAction;
		return promelaConsole.findCreateConsole().newMessageStream();
	}

	/**
	 * Returns the path of a tool set in the preferences, or the tool's name
	 * (found on the PATH) when the setting is empty.
	 */
	public static String toolPath(String key, String defaultTool) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		String path = store.getString(key).trim();
		return path.length() == 0 ? defaultTool : path;
	}

	/**
	 * Runs a command in the given folder: prints the command and every line of
	 * its output to the console and adds the lines to output (when not null).
	 *
	 * @return the exit code of the command, -1 when it could not be started
	 */
	public static int run(File directory, MessageConsoleStream stream, List<String> output, String... command) {
		stream.println(String.join(" ", command));
		ProcessBuilder pb = new ProcessBuilder(command);
		pb.directory(directory);
		pb.redirectErrorStream(true);
		try {
			Process proc = pb.start();
			BufferedReader outputFromProcess = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line;
			while ((line = outputFromProcess.readLine()) != null) {
				stream.println(line);
				if (output != null)
					output.add(line);
			}
			outputFromProcess.close();
			return proc.waitFor();
		} catch (IOException e) {
			stream.println(e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return -1;
	}
}
