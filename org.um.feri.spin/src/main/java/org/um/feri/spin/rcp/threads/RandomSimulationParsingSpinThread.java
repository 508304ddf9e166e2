/*
 * Runs the configured spin executable as a child process to make a random simulation of the
 * selected model, and handles its output on a background thread. run builds an option string from
 * preference-store flags through the get* helpers and splits it into a command array. It starts
 * the process in the model file's folder and reads the merged output line by line. Each line is
 * answered, or else written to a .rnd_sim.out trail file and the console, scanned for variable and
 * queue values, and fed to an MSCParser. The helpers read the store field, so run must set it
 * before calling them.
 */
package org.um.feri.spin.rcp.threads;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.um.feri.spin.rcp.console.SpinConsole;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.msc_parser.MSCMessageParsed;
import org.um.feri.spin.rcp.msc_parser.MSCParser;
import org.um.feri.spin.rcp.msc_parser.MSCProcessParsed;
import org.um.feri.spin.rcp.views.SimulationView;

public class RandomSimulationParsingSpinThread extends Thread {

	public String modelfilename = "";
	String parentAction = "Random Simulation";
	private SpinConsole promelaConsole;
	private MessageConsole console;
	private MessageConsoleStream stream;
	public ArrayList<MSCProcessParsed> processList = new ArrayList<MSCProcessParsed>();
	public ArrayList<MSCMessageParsed> messageList = new ArrayList<MSCMessageParsed>();
	public IPreferenceStore store;
	public SimulationView sView;
	ArrayList<String> variableValuesList;
	ArrayList<String> queueValuesList;
	/**
	 * Set by membershipOfArray while getExtraSpinOptions runs; when true, run deletes the trail
	 * file at the end instead of reporting where it was written.
	 */
	boolean noSimulationFile = false;

	public ArrayList<String> getVariableValuesList() {
		return variableValuesList;
	}

	public RandomSimulationParsingSpinThread(String filename) {
		this.modelfilename = filename;
	}

	public void run() {
		try {
			String line = null;
			store = Activator.getDefault().getPreferenceStore();
			String spin_path = store.getString("stringSpinPath");
			File workingDirectory = new File(getFolder(modelfilename));

			// Each option helper returns either "" or a token ending in a space, so plain
			// concatenation keeps tokens apart for the split below. For example, with only global
			// tracking on and 100 maximum steps the string is "-X -p -s -r -v -g -u100 model.pml".
			String arguments =
					"-X " + this.getSuppressDetails() + this.getSuppressPrintStatements() +
					"-p " + "-s " + "-r " + "-v " + this.getOutputFiltering() + this.getPrintSeedValue() + this.getSeedValue() + this.getFirstStep() +
					this.getSemanticsOfSendEvents() + this.getExtraSpinOptions() +	
					"-u" + store.getString("maximumNumberOfSteps")
					+ " " + getFileName(store.getString("stringSelectedModel"));

			setConsole();
			console = promelaConsole.findCreateConsole();
			stream = console.newMessageStream();

			// Splitting on single spaces turns any space inside a preference value into an
			// argument break. The spin path goes into element 0 separately, so a path containing
			// spaces stays one argument.
			String[] argumentTokens = arguments.split(" ");
			String[] spinStringCommand = new String[argumentTokens.length + 1];

			spinStringCommand[0] = spin_path;
			System.arraycopy(argumentTokens, 0, spinStringCommand, 1, argumentTokens.length);
			ProcessBuilder pbSpin = new ProcessBuilder(spinStringCommand);
			// Merging stderr into stdout lets the single reader below drain both streams, so the
			// process cannot stall on an unread error pipe.
			pbSpin.redirectErrorStream(true);
			pbSpin.directory(workingDirectory);

			// Start the spin process
			Process proc = pbSpin.start();

			stream.println(spin_path + " " + arguments + "\n");

			// Now read the output from the spin command
			BufferedReader outputFromSpin = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			// The trail file is named after the model's file name and sits in the working
			// directory. An existing file is deleted and recreated, so each run starts it empty.
			File file = new File(workingDirectory.toString() + File.separator + getFileName(store.getString("stringSelectedModel")) + ".rnd_sim.out");
			if (file.exists()) {
				file.delete();
				file.createNewFile();
			}
			FileWriter fstream = new FileWriter(file);
			BufferedWriter out = new BufferedWriter(fstream);

			// Now write some commands to the spin command, line by line
			BufferedWriter inputToSpin = new BufferedWriter(new OutputStreamWriter(proc.getOutputStream()));

			// Now lets read the output from the spin command, line by line
			MSCParser parser = new MSCParser();
			variableValuesList = new ArrayList<String>();
			queueValuesList = new ArrayList<String>();
			// The simulation flag is checked only after a line has been read. Clearing it
			// therefore takes effect at the next line of output, and this method does not destroy
			// the spin process.
			while (((line = outputFromSpin.readLine()) != null) &&
					(Activator.getDefault().simulation == true)) {
				// spin waits at this prompt, so a line break is written and flushed to let it
				// continue. The prompt itself goes neither to the file nor to the console.
				if (line.equals("spin: type return to proceed")) {
					inputToSpin.write("\r\n");
					inputToSpin.flush();
				} else {
					out.write(line + "\n");
					stream.println(line);
					
					parseVariableAndQueueValues(line);
	
					parser.withLine(line);
					// The public lists are replaced after every line, so other code reading these
					// fields sees the parser's current result.
					processList = parser.getProcessList();
					messageList = parser.getMessageList();
				}
			}
			out.close();
			outputFromSpin.close();
			inputToSpin.close();
			if (!noSimulationFile) {
				stream.println("\nRandom simulation trail written to " + getFileName(store.getString("stringSelectedModel")) + ".rnd_sim.out\n\n");
			}
			else {
				stream.println("\n");
				if (file.exists())
					file.delete();
			}	

			stopRefreshing();

		} catch (Exception ex) {
			ex.printStackTrace();
			stopRefreshing();
		}
	}

	/**
	 * Returns "-B " only when the preference equals 1. Like the other option helpers, it needs
	 * store to be set by run first.
	 */
	public String getSuppressDetails() {
		String suppressDetails = "";
		if (store.getInt("suppressDetails") == 1)
			suppressDetails = "-B ";
		return suppressDetails;
	}

	public String getSuppressPrintStatements() {
		String suppressPrintStatements = "";
		if (store.getInt("suppressPrintStatements") == 1)
			suppressPrintStatements = "-b ";
		return suppressPrintStatements;
	}

	public String getOutputFiltering() {
		String outputFiltering = "";
		if (store.getInt("trackGlobalVariables") == 1)
			outputFiltering += "-g ";
		if (store.getInt("trackLocalVariables") == 1)
			outputFiltering += "-l ";
		if (store.getInt("veryVerboseTracking") == 1)
			outputFiltering += "-w ";
		return outputFiltering;
	}

	public String getPrintSeedValue() {
		String printSeedValue = "";
		if (store.getInt("stringPrintSeedValue") == 1)
			printSeedValue = "-h ";
		return printSeedValue;
	}

	public String getSeedValue() {
		String seedValue = "";
		if (store.getInt("stringSimSetTheSeed") == 1) {
			seedValue = "-n" + store.getString("stringSimSeedValue") + " ";
		}
		return seedValue;
	}

	public String getFirstStep() {
		// The check reads the preference as an int, but the token uses its string form: a value of
		// 5 gives "-j5 ".
		if (store.getInt("stringSimStepsSkipped") > 0) {
			String firstStep = store.getString("stringSimStepsSkipped");
			return "-j" + firstStep + " ";
		} else
			return "";
	}

	public String getSemanticsOfSendEvents() {
		String semanticsOfSendEvents = "";
		// Any nonzero value adds the option, not just 1.
		if (store.getInt("stringSimBlockLoses") != 0)
			semanticsOfSendEvents = "-m ";
		return semanticsOfSendEvents;
	}

	/**
	 * Normalises whitespace, marks noSimulationFile when any token is -C, -d, -e, -I or -V, and
	 * adds a trailing space. For example, "  -e   -a" returns "-e -a " and sets the flag.
	 */
	public String getExtraSpinOptions() {
		String extraSpinParameters = store.getString("stringExtraSpinOptions");
		extraSpinParameters = replaceMultiSpace(extraSpinParameters);

		if (extraSpinParameters.compareTo("") != 0) {
			String[] extraSpinParametersTokens = null;
			String[] spinMiscellaneousCommands = { "-C", "-d", "-e", "-I", "-V" };

			extraSpinParametersTokens = extraSpinParameters.split(" ");			
			membershipOfArray(extraSpinParametersTokens, spinMiscellaneousCommands);
			extraSpinParameters += " ";
		}
		return extraSpinParameters;
	}
	
	/**
	 * Leading spaces are removed first; then every run of spaces or of tabs becomes one space. For
	 * example, " -a\t\t-b" becomes "-a -b".
	 */
	private String replaceMultiSpace(String _line) {
		if (_line.startsWith(" "))
			_line = _line.replaceFirst("[ ]+", "");
		_line = _line.replaceAll("([ ]+)|([\t]+)", " ");
		return _line;
	}
	
	// Marks that no simulation trail file is kept when any token is one of the given options
	private void membershipOfArray(String[] arr, String[] targetCommand) {

		for (String token : arr) {
			for (String command : targetCommand)
				if (token.equals(command)) {
					noSimulationFile = true;
					break;
				}
			if (noSimulationFile)
				break;
		}
	}
	
	public void setConsole() {		
		promelaConsole = new SpinConsole();
		promelaConsole.file = modelfilename;
		promelaConsole.parentAction = this.parentAction;
	}

	/**
	 * Returns the text before the last separator, for example "/home/m/model.pml" gives "/home/m".
	 * It returns "" when the path has no separator.
	 */
	private String getFolder(String path) {
		int lastChar = 0;
		for (int i = 0; i < path.length(); i++)
			if (path.charAt(i) == File.separatorChar)
				lastChar = i;
		return path.substring(0, lastChar);
	}

	/**
	 * Only lines starting with two tabs and no space after them are value lines. A new value
	 * replaces the entry with the same key or is appended, then the list is sorted and the view
	 * table refreshed. For example, "\t\tqueue 1 (q): [2]" has the key "queue 1" and replaces the
	 * earlier "queue 1 ..." entry.
	 */
	public void parseVariableAndQueueValues(String line) {
		int returnIndex = -1;
		// variable or queue
		if (line.startsWith("\t\t")) {
			line = line.substring(2);
			if (!line.startsWith(" ")) {
				// it is queue
				if (line.startsWith("queue ")) {
					// The key ends at the first space after the 6-character "queue " prefix, so it
					// holds the queue number.
					int secondSpaceIndex = line.indexOf(' ', 6);
					String queueNo = line.substring(0, secondSpaceIndex);
					for (int i = 0; i < queueValuesList.size(); i++) {
						if (queueValuesList.get(i).startsWith(queueNo + " ")) {
							returnIndex = i;
							break;
						}
					}
					if (returnIndex == -1)
						queueValuesList.add(line);
					else
						queueValuesList.set(returnIndex, line);
					Collections.sort(queueValuesList);
					updateQueueTable();
				} else {
					int equalsIndex = line.indexOf("=");
					if (equalsIndex != -1) {
						// The name keeps any text before '=', including a trailing space. For
						// "\t\tx = 3" the key is "x ", and the first entry starting with it is
						// replaced.
						String variableName = line.substring(0, equalsIndex);
						for (int i = 0; i < variableValuesList.size(); i++) {
							if (variableValuesList.get(i).startsWith(variableName)) {
								returnIndex = i;
								break;
							}
						}
						if (returnIndex == -1)
							variableValuesList.add(line);
						else
							variableValuesList.set(returnIndex, line);
						Collections.sort(variableValuesList);
						updateVariableTable();
					}
				}
			}
		}
	}
	
	/**
	 * syncExec blocks this thread until the UI thread has run the update. showView opens or
	 * activates the view, which then receives the live list.
	 */
	public void updateQueueTable() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				try {
					sView = (SimulationView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.showView("org.um.feri.spin.rcp.views.SimulationView");
					sView.fillQueueValuesTable(queueValuesList);
				} catch (PartInitException e) { e.printStackTrace();
				}
			}
		});
	}
	
	public void updateVariableTable() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				try {
					sView = (SimulationView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.showView("org.um.feri.spin.rcp.views.SimulationView");
					sView.fillVariableValuesTable(variableValuesList);
				} catch (PartInitException e) { e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Only when the view's getRs() is non-null does this clear the simulation flag and re-enable
	 * Run, the message step and the single step, while disabling Stop.
	 */
	public void stopRefreshing() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				try {
					sView = (SimulationView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.showView("org.um.feri.spin.rcp.views.SimulationView");
					if (sView.getRs() != null) {
						Activator.getDefault().simulation = false;
						sView.setSimulationAlreadyRunning(false);
						sView.getRun().setEnabled(true);
						sView.getStop().setEnabled(false);
						
						sView.getMessageStep().setEnabled(true);		
						sView.getSingleStep().setEnabled(true);
					};
				} catch (PartInitException e) { e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Returns the text after the last separator, for example "/a/b/model.pml" gives "model.pml".
	 */
	public String getFileName(String path) {
		int lastChar = 0;
		for (int i = 0; i < path.length(); i++)
			if (path.charAt(i) == File.separatorChar)
				lastChar = i;
		return path.substring(lastChar + 1);
	}
	
}
