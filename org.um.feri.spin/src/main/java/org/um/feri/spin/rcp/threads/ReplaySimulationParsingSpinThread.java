/*
 * Replays a saved simulation trail file on a background thread, pausing so the UI can advance it
 * one step or one message at a time. run labels the console from the stringSimRandomGuided
 * preference, then reads outFilename line by line. It echoes each line, updates the variable and
 * queue tables, and feeds an MSCParser. At each blank line it waits on the messageList monitor
 * until nextStepInReplay, nextMessageInReplay or stopThread sets a flag and notifies. When the
 * file ends, the flag is cleared or reading fails, stopRefreshing resets the view; a missing file
 * only prints a hint.
 */
package org.um.feri.spin.rcp.threads;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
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

public class ReplaySimulationParsingSpinThread extends Thread {

	public String outFilename = "";
	String parentAction = "";
	private SpinConsole promelaConsole;
	private MessageConsole console;
	private MessageConsoleStream stream;
	public ArrayList<MSCProcessParsed> processList = new ArrayList<MSCProcessParsed>();
	public ArrayList<MSCMessageParsed> messageList = new ArrayList<MSCMessageParsed>();
	public IPreferenceStore store;
	public SimulationView sView;
	ArrayList<String> variableValuesList;
	ArrayList<String> queueValuesList;

	public ArrayList<String> getVariableValuesList() {
		return variableValuesList;
	}

	private String simulationType = "";
	/**
	 * These flags are changed under the messageList monitor by the control methods. nextStep
	 * releases one pause, nextMessage keeps releasing pauses until the message or process list
	 * grows, and stop releases every pause.
	 */
	private boolean nextStep = false;
	private boolean nextMessage = false;
	private boolean stop = false;

	public ReplaySimulationParsingSpinThread(String outFilename) {
		this.outFilename = outFilename;
	}

	public void run() {
		String line = null;

		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// 0-rnd; 1-guided; 2-interactive;
		if (store.getInt("stringSimRandomGuided") == 0) {
			simulationType = "Random";
			this.parentAction = "Random Simulation";
		} else if (store.getInt("stringSimRandomGuided") == 1) {
			simulationType = "Guided";
			this.parentAction = "Guided Simulation";
		} else {
			simulationType = "Interactive";
			this.parentAction = "Interactive Simulation";
		}

		// setConsole copies parentAction, so it must run after the branch above has set it.
		setConsole();
		console = promelaConsole.findCreateConsole();
		stream = console.newMessageStream();

		File outFile = new File(outFilename);
		if (outFile.exists()) {
			try (BufferedReader bufferedReader = new BufferedReader(new FileReader(outFilename))) {

				MSCParser parser = new MSCParser();
				parser.setUpdatingSteps(true);
				variableValuesList = new ArrayList<String>();
				queueValuesList = new ArrayList<String>();
				// The list sizes seen at the last pause, so growth since then can be detected.
				int previousProcessListSize = 0;
				int previousMessageListSize = 0;
				stop = false;

				while (((line = bufferedReader.readLine()) != null) && (Activator.getDefault().simulation == true)) {
					stream.println(line);
					parseVariableAndQueueValues(line);
					
					parser.withLine(line);	
					processList = parser.getProcessList();
					messageList = parser.getMessageList();
					
					// Blank lines are the pause points. In message mode, blank lines pass through
					// without waiting until messageList grows past previousMessageListSize; then
					// nextMessage is cleared and the thread waits. A new process also clears
					// nextMessage.
					if (line.equals("")) {
						if (processList.size() > previousProcessListSize) {
							nextMessage = false;
							previousProcessListSize = processList.size();
						}
						if (nextMessage && (messageList.size() > previousMessageListSize)) {
							nextMessage = false;
							previousMessageListSize = messageList.size();
						}
						synchronized (messageList) {
							// The loop re-checks the flags after every wake-up, so a notify that
							// sets none of them leaves the thread waiting.
							while (!nextStep && !nextMessage && !stop) {
								messageList.wait();
							}
						}
					}
					// Cleared after every line, so a step request advances only as far as the next
					// blank line.
					nextStep = false;
				}
				stream.println("\n");
				stopRefreshing();
			} catch (Exception ex) {
				ex.printStackTrace();
				stopRefreshing();
			}
		} else {
			stream.println("File " + outFilename + " does not exist.\nCreate it using Run button.");
			stopRefreshing();
		}

	}

	/**
	 * Unlike the random-simulation thread, the token here has a leading space and no trailing one:
	 * a value of 5 gives " -j5".
	 */
	public String getFirstStep() {
		store = Activator.getDefault().getPreferenceStore();
		if (store.getInt("stringSimStepsSkipped") > 0) {
			String firstStep = store.getString("stringSimStepsSkipped");
			return " -j" + firstStep;
		} else
			return "";
	}

	public String getSemanticsOfSendEvents() {
		store = Activator.getDefault().getPreferenceStore();
		String semanticsOfSendEvents = "";
		if (store.getInt("stringSimBlockLoses") != 0)
			semanticsOfSendEvents = " -m";
		return semanticsOfSendEvents;
	}

	/**
	 * The console file comes from the selected-model preference, not from outFilename.
	 */
	public void setConsole() {
		store = Activator.getDefault().getPreferenceStore();
		promelaConsole = new SpinConsole();
		promelaConsole.file = store.getString("stringSelectedModel");
		promelaConsole.parentAction = this.parentAction;
	}

	public void parseVariableAndQueueValues(String line) {
		int returnIndex = -1;
		// variable or queue
		if (line.startsWith("\t\t")) {
			line = line.substring(2);
			if (!line.startsWith(" ")) {
				// it is queue
				if (line.startsWith("queue ")) {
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

	public void updateQueueTable() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				try {
					sView = (SimulationView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.showView("org.um.feri.spin.rcp.views.SimulationView");
					sView.fillQueueValuesTable(queueValuesList);
				} catch (PartInitException e) {
					e.printStackTrace();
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
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void stopRefreshing() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				try {
					sView = (SimulationView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.showView("org.um.feri.spin.rcp.views.SimulationView");
					// Unlike the random thread, the check here uses getRst(), and only Run and
					// Stop are reset; the step controls are left as they are.
					if (sView.getRst() != null) {
						Activator.getDefault().simulation = false;
						sView.setSimulationAlreadyRunning(false);
						sView.getRun().setEnabled(true);
						sView.getStop().setEnabled(false);
					}
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public String getFileName(String path) {
		int lastChar = 0;
		for (int i = 0; i < path.length(); i++)
			if (path.charAt(i) == File.separatorChar)
				lastChar = i;
		return path.substring(lastChar + 1);
	}
	
	/**
	 * Clearing nextMessage ensures that exactly one pause is released, even if message mode was
	 * active.
	 */
	public void nextStepInReplay() {
		synchronized (messageList) {
			nextMessage = false;
			nextStep = true;
			messageList.notifyAll();
		}
	}

	public void nextMessageInReplay() {
		synchronized (messageList) {
			nextStep = false;
			nextMessage = true;
			messageList.notifyAll();
		}
	}

	/**
	 * Setting all three flags releases the wait, and clearing the simulation flag ends the read
	 * loop at its next condition check.
	 */
	public void stopThread() {
		synchronized (messageList) {
			Activator.getDefault().simulation = false;
			nextMessage = true;
			nextStep = true;
			stop = true;
			messageList.notifyAll();
		}
	}
}
