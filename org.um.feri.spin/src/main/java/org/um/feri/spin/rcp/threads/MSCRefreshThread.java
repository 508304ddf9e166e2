package org.um.feri.spin.rcp.threads;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.msc.MSCViewer;
import org.um.feri.spin.rcp.msc_parser.MSCMessageParsed;
import org.um.feri.spin.rcp.msc_parser.MSCProcessParsed;
import org.um.feri.spin.rcp.msc_parser.MSCProcessVirtual;

/**
 * Redraws the MSC of a running simulation: every MSC refresh interval while
 * the parsing thread runs, and once when it ends.
 * 
 * The filters take space separated items: ignore - message names left out,
 * follow - when not empty, only these message names are kept, rename -
 * old=new pairs, process - pid=name pairs (processes mapped to the same name
 * are drawn as one lifeline).
 */
public class MSCRefreshThread extends Thread {

	private Thread spinThread;
	private MSCViewer editor;
	private String ignore = "";
	private String follow = "";
	private String rename = "";
	private String process = "";

	public MSCRefreshThread(Thread spinThread, MSCViewer editor) {
		this.spinThread = spinThread;
		this.editor = editor;
	}

	public void setIgnoreFollowMessages(String ignore, String follow, String rename, String process) {
		this.ignore = ignore;
		this.follow = follow;
		this.rename = rename;
		this.process = process;
	}

	public void run() {
		int refreshInterval = Activator.getDefault().getPreferenceStore().getInt("integerMSCViewerRefreshInterval");
		int processes = -1, messages = -1;
		try {
			while (spinThread.isAlive()) {
				// redraw when the parsing thread found new processes or messages
				if (getProcessList().size() != processes || getMessageList().size() != messages) {
					processes = getProcessList().size();
					messages = getMessageList().size();
					refresh();
				}
				Thread.sleep(refreshInterval);
			}
			refresh();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void refresh() {
		final ArrayList<MSCMessageParsed> messages = filterMessages(getMessageList(), ignore, follow, rename);
		final ArrayList<MSCProcessParsed> processes = joinProcesses(getProcessList(), messages, process);
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				editor.addToMSCDocument(processes, messages);
			}
		});
	}

	// the lists of the parsing thread (a guided one is a random one), which it replaces and keeps appending to
	private ArrayList<MSCProcessParsed> getProcessList() {
		if (spinThread instanceof RandomSimulationParsingSpinThread)
			return ((RandomSimulationParsingSpinThread) spinThread).processList;
		if (spinThread instanceof InteractiveSimulationParsingSpinThread)
			return ((InteractiveSimulationParsingSpinThread) spinThread).processList;
		return ((ReplaySimulationParsingSpinThread) spinThread).processList;
	}

	private ArrayList<MSCMessageParsed> getMessageList() {
		if (spinThread instanceof RandomSimulationParsingSpinThread)
			return ((RandomSimulationParsingSpinThread) spinThread).messageList;
		if (spinThread instanceof InteractiveSimulationParsingSpinThread)
			return ((InteractiveSimulationParsingSpinThread) spinThread).messageList;
		return ((ReplaySimulationParsingSpinThread) spinThread).messageList;
	}

	/**
	 * Returns copies of the messages without the ignored ones, only the followed
	 * ones (when any are given), under their new names. Ignore and follow take
	 * the names of the trail. The list is read by index up to its size at the
	 * start, as a parsing thread may append to it meanwhile.
	 */
	public static ArrayList<MSCMessageParsed> filterMessages(ArrayList<MSCMessageParsed> messageList, String ignore, String follow, String rename) {
		ArrayList<MSCMessageParsed> messages = new ArrayList<MSCMessageParsed>();
		int size = messageList.size();
		for (int i = 0; i < size; i++) {
			MSCMessageParsed m = messageList.get(i);
			// null: an element the parsing thread is just adding
			if (m == null || contains(ignore, m.getMessage()) || (!follow.trim().equals("") && !contains(follow, m.getMessage())))
				continue;
			String name = pairValue(rename, m.getMessage());
			messages.add(new MSCMessageParsed(name != null ? name : m.getMessage(), m.getValue(), m.getFrom(), m.getTo(), m.getSendID(), m.getReceiveID()));
		}
		return messages;
	}

	/**
	 * Returns copies of the processes in which the processes joined under one
	 * name are one lifeline with that name (the first of them), and moves the
	 * given messages of the joined processes to their lifeline.
	 */
	public static ArrayList<MSCProcessParsed> joinProcesses(ArrayList<MSCProcessParsed> processList, ArrayList<MSCMessageParsed> messages, String process) {
		ArrayList<MSCProcessVirtual> virtualProcesses = new ArrayList<MSCProcessVirtual>();
		for (String pair : items(process)) {
			int equalsIndex = pair.indexOf('=');
			if (equalsIndex > 0)
				virtualProcesses.add(new MSCProcessVirtual(pair.substring(0, equalsIndex), pair.substring(equalsIndex + 1)));
		}
		ArrayList<MSCProcessParsed> processes = new ArrayList<MSCProcessParsed>();
		int size = processList.size();
		for (int i = 0; i < size; i++) {
			MSCProcessParsed p = processList.get(i);
			if (p == null)
				continue;
			MSCProcessVirtual virtual = getVirtualProcess(virtualProcesses, p.getProcID());
			if (virtual != null && getLifeline(virtualProcesses, virtual.virtualName) != null)
				continue; // drawn on the lifeline of its name
			MSCProcessParsed copy = new MSCProcessParsed(p.getProcID(), p.getProcName(), p.getParentID(), p.getParentName(), p.getProcessLineID());
			if (virtual != null) {
				copy.setProcName(virtual.virtualName);
				virtual.used = true;
			}
			processes.add(copy);
		}
		for (MSCMessageParsed m : messages) {
			m.setFrom(getLifelineID(virtualProcesses, m.getFrom()));
			m.setTo(getLifelineID(virtualProcesses, m.getTo()));
		}
		return processes;
	}

	private static MSCProcessVirtual getVirtualProcess(ArrayList<MSCProcessVirtual> virtualProcesses, String processID) {
		for (MSCProcessVirtual virtual : virtualProcesses)
			if (virtual.processID.equals(processID))
				return virtual;
		return null;
	}

	// the process drawn as the lifeline of the name, null until it is added
	private static MSCProcessVirtual getLifeline(ArrayList<MSCProcessVirtual> virtualProcesses, String virtualName) {
		for (MSCProcessVirtual virtual : virtualProcesses)
			if (virtual.used && virtual.virtualName.equals(virtualName))
				return virtual;
		return null;
	}

	private static String getLifelineID(ArrayList<MSCProcessVirtual> virtualProcesses, String processID) {
		MSCProcessVirtual virtual = getVirtualProcess(virtualProcesses, processID);
		if (virtual == null || getLifeline(virtualProcesses, virtual.virtualName) == null)
			return processID;
		return getLifeline(virtualProcesses, virtual.virtualName).processID;
	}

	private static String[] items(String text) {
		return text.trim().split("[ \t]+");
	}

	private static boolean contains(String text, String item) {
		return Arrays.asList(items(text)).contains(item);
	}

	// the value of key in "key=value" pairs, null when it has none
	private static String pairValue(String pairs, String key) {
		for (String pair : items(pairs))
			if (pair.startsWith(key + "="))
				return pair.substring(key.length() + 1);
		return null;
	}
}
