package org.um.feri.spin.rcp.console;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Console named "Spin [action] file (timestamp)". A console already showing with the same name up
 * to " (" is reused, whatever its timestamp.
 */
public class SpinConsole {

	MessageConsole promelaConsole;
	MessageConsoleStream messageStream;

	// name for console
	String consoleName = "Spin";
	public String file;
	public String parentAction;

	/**
	 * Sets up console name, finds an existing console with the same name (ignoring
	 * the timestamp) or creates a new one, and returns it
	 * 
	 * @return console
	 */
	public MessageConsole findCreateConsole() {

		// Each call appends to consoleName, so one SpinConsole instance should look up its console
		// only once.
		setConsoleName();
		ConsolePlugin consolePlugin = ConsolePlugin.getDefault();
		IConsoleManager consoleManager = consolePlugin.getConsoleManager();
		IConsole[] existingConsole = consoleManager.getConsoles();

		for (int i = 0; i < existingConsole.length; i++)
			if (existingConsole[i].getName().startsWith(consoleName.substring(0, consoleName.indexOf(" (") + 2))) {
				consoleManager.showConsoleView(existingConsole[i]);
				// find, show and return it
				return (MessageConsole) existingConsole[i];
			}

		MessageConsole messageConsole = new MessageConsole(consoleName, null);
		consoleManager.addConsoles(new IConsole[] { messageConsole });
		consoleManager.showConsoleView(messageConsole);
		return messageConsole;
	}

	/**
	 * clears console content
	 */
	public void deleteConsoleContent() {
		promelaConsole.clearConsole();
	}

	/**
	 * setups name pattern of console
	 */
	private void setConsoleName() {
		// file and parentAction must be set before this runs, or "null" becomes part of the name.
		consoleName = consoleName + " [" + parentAction + "] " + file + " (" + returnDate() + ")";
	}

	/**
	 * returns current time
	 * @return formatted current date and time
	 */
	private String returnDate() {
		Date date = new Date();
		// Locale.US keeps month names and the zone in English whatever the system locale is.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy 'at' HH:mm:ss z", Locale.US);
		return sdf.format(date.getTime());
	}
}
