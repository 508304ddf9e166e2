/*
 * Runs a guided simulation in its own thread. It builds a Spin command, or a pan command, that
 * replays a trail and starts it in the model's folder. Each output line goes to the console, to a
 * .gui_sim.out file beside the model, and to an MSCParser whose process and message lists the MSC
 * refresh thread reads. Return prompts are answered automatically, and a missing trail is flagged.
 * The loop ends early once Activator's simulation flag is false. At the end, the Simulation view's
 * buttons are reset on the UI thread.
 */
package org.um.feri.spin.rcp.threads;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.MessageConsoleStream;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.msc_parser.MSCParser;
import org.um.feri.spin.rcp.spin_comm.SpinProcess;
import org.um.feri.spin.rcp.views.SimulationView;

/**
 * Guided simulation: Spin (or the compiled pan) replays the error trail of the
 * verification, or the trail file chosen in the settings, with the output
 * options, tables and file names of the random simulation.
 */
public class GuidedSimulationParsingSpinThread extends RandomSimulationParsingSpinThread {

	/**
	 * Set when the output reports no trail. noSimulationFile is set along with it, which makes the
	 * output file be deleted at the end.
	 */
	private boolean noTrail = false;

	public GuidedSimulationParsingSpinThread(String filename) {
		super(filename);
		parentAction = "Guided Simulation";
	}

	public void run() {
		try {
			String line = null;
			// store is inherited and must be assigned before the getters below read it.
			store = Activator.getDefault().getPreferenceStore();
			String spin_path = store.getString("stringSpinPath");
			File workingDirectory = new File(modelfilename).getParentFile();

			// The parts are joined by spaces and later split on single spaces, so each getter must
			// end its part with exactly one space. -t follows the model's own trail, while -k
			// names a chosen trail file.
			String arguments =
					"-X " + this.getSuppressDetails() + this.getSuppressPrintStatements() +
					"-p " + "-s " + "-r " + "-v " + this.getOutputFiltering() + this.getFirstStep() +
					this.getSemanticsOfSendEvents() + this.getExtraSpinOptions() + this.getTrail() +
					"-u" + store.getString("maximumNumberOfSteps")
					+ " " + getFileName(store.getString("stringSelectedModel"));
			// the compiled verifier replays its trail itself
			if (store.getInt("stringUsepanToSimulate") == 1) {
				// pan is expected in the model's folder, the working directory, where the
				// verification builds it.
				spin_path = "./pan";
				arguments = "-r " + this.getPanTrailOptions() + this.getTrailFile();
			}

			MessageConsoleStream stream = SpinProcess.openConsole(modelfilename, parentAction);

			// split drops trailing empty strings, so a final space or an empty trail file adds no
			// empty argument.
			String[] argumentTokens = arguments.split(" ");
			String[] spinStringCommand = new String[argumentTokens.length + 1];

			spinStringCommand[0] = spin_path;
			System.arraycopy(argumentTokens, 0, spinStringCommand, 1, argumentTokens.length);
			ProcessBuilder pbSpin = new ProcessBuilder(spinStringCommand);
			pbSpin.redirectErrorStream(true);
			pbSpin.directory(workingDirectory);

			// Start the spin process
			Process proc = pbSpin.start();

			stream.println(spin_path + " " + arguments + "\n");

			// Now read the output from the spin command
			BufferedReader outputFromSpin = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			// The file is named after the selected model, not modelfilename, and a file left by an
			// earlier run is replaced.
			File file = new File(workingDirectory.toString() + File.separator + getFileName(store.getString("stringSelectedModel")) + ".gui_sim.out");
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
			// These are fresh lists for parseVariableAndQueueValues. processList and messageList
			// are reassigned from the parser after every line, which is how the refresh thread
			// sees progress.
			variableValuesList = new ArrayList<String>();
			queueValuesList = new ArrayList<String>();
			while (((line = outputFromSpin.readLine()) != null) &&
					(Activator.getDefault().simulation == true)) {
				// Spin waits at this prompt for a line break. The prompt is answered and is
				// neither logged nor parsed.
				if (line.equals("spin: type return to proceed")) {
					inputToSpin.write("\r\n");
					inputToSpin.flush();
				} else {
					// spin: "cannot find trail file", pan: "cannot find <file>" or "there are 0 trail files"
					if (line.contains("cannot find") || line.contains("0 trail files"))
						noTrail = noSimulationFile = true;
					out.write(line + "\n");
					stream.println(line);
					
					parseVariableAndQueueValues(line);
	
					parser.withLine(line);
					processList = parser.getProcessList();
					messageList = parser.getMessageList();
				}
			}
			out.close();
			outputFromSpin.close();
			inputToSpin.close();
			if (noTrail) {
				stream.println("\nThere is no trail to follow: run a verification that finds an error first,\n"
						+ "or choose the trail file in the simulation settings.");
			}
			// The trail file is kept only when the output never reported a missing trail.
			if (!noSimulationFile) {
				stream.println("\nGuided simulation trail written to " + getFileName(store.getString("stringSelectedModel")) + ".gui_sim.out\n\n");
			}
			else {
				stream.println("\n");
				if (file.exists())
					file.delete();
			}	

			// This is called both after a normal end and on any exception, so the view's buttons
			// are restored either way.
			stopRefreshing();

		} catch (Exception ex) {
			ex.printStackTrace();
			stopRefreshing();
		}
	}

	// the error trail of the verification, or the trail file chosen in the settings
	public String getTrail() {
		// When stringSimPanFile is 1, the file named in stringSimFile is used; otherwise Spin's -t
		// default applies.
		if (store.getInt("stringSimPanFile") == 1)
			return "-k " + store.getString("stringSimFile") + " ";
		return "-t ";
	}

	public String getTrailFile() {
		if (store.getInt("stringSimPanFile") == 1)
			return store.getString("stringSimFile");
		return "";
	}

	public String getPanTrailOptions() {
		// Runs of spaces and tabs collapse to one space, and a single trailing space is added when
		// the text is not empty, so that splitting yields no empty tokens.
		String panTrailOptions = store.getString("stringPanExecuteTrailOptions").trim().replaceAll("[ \t]+", " ");
		if (panTrailOptions.compareTo("") != 0)
			panTrailOptions += " ";
		return panTrailOptions;
	}

	public void stopRefreshing() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		// syncExec runs on the UI thread and blocks this thread until the view has been updated.
		display.syncExec(new Runnable() {
			public void run() {
				try {
					sView = (SimulationView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.showView("org.um.feri.spin.rcp.views.SimulationView");
					// The simulation flag and the buttons are reset only when getGs returns
					// non-null.
					if (sView.getGs() != null) {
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
}
