/*
 * Writes a simulation trail file as a textual MSC. MSCParser reads the trail, and the refresh
 * thread's filterMessages and joinProcesses apply the rename and join options. Each remaining
 * process then becomes an instance that lists its send and receive events in trail order. Results
 * and errors are printed to an Export MSC console, which the constructor opens.
 */
package org.um.feri.spin.rcp.spin_comm;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

import org.eclipse.ui.console.MessageConsoleStream;
import org.um.feri.spin.rcp.msc_parser.MSCMessageParsed;
import org.um.feri.spin.rcp.msc_parser.MSCParser;
import org.um.feri.spin.rcp.msc_parser.MSCProcessParsed;
import org.um.feri.spin.rcp.threads.MSCRefreshThread;

/**
 * Exports a simulation trail as a textual message sequence chart (ITU-T Z.120):
 * one instance per process with its messages in order.
 * 
 * Options: -vpl pid=name ... joins processes into one instance, -rml old=new
 * ... renames messages, -hmp hides message parameters.
 */
public class ExportToMSC {
	private MessageConsoleStream stream;

	public ExportToMSC(String filename) {
		stream = SpinProcess.openConsole(filename, "Export MSC");
	}

	/**
	 * -vpl and -rml take the following element as their value, and the index is advanced past it.
	 * Unrecognised options are ignored.
	 */
	public void convert(String inputTrail, String outputFile, String[] options) {
		String join = "";
		String rename = "";
		boolean hideParameters = false;
		for (int i = 0; i < options.length; i++) {
			if (options[i].equals("-vpl"))
				join = options[++i];
			else if (options[i].equals("-rml"))
				rename = options[++i];
			else if (options[i].equals("-hmp"))
				hideParameters = true;
		}
		// When the trail is missing, this is reported and no output file is created.
		if (!new File(inputTrail).exists()) {
			stream.println("File " + inputTrail + " does not exist.\nCreate it with a simulation first.");
			return;
		}

		MSCParser parser = new MSCParser();
		// Steps are not shown while reading here; the parser only builds its process and message
		// lists from the file.
		parser.setUpdatingSteps(false);
		parser.withFilename(inputTrail);
		// Ignore and follow are empty here, so only renaming applies. joinProcesses then rewrites
		// each message's sender and receiver to its lifeline id, so filtering must come first.
		ArrayList<MSCMessageParsed> messages = MSCRefreshThread.filterMessages(parser.getMessageList(), "", "", rename);
		ArrayList<MSCProcessParsed> processes = MSCRefreshThread.joinProcesses(parser.getProcessList(), messages, join);

		// The MSC takes the output file's name up to its first dot, so out.msc.txt gives out. A
		// name that starts with a dot is kept whole, because indexOf returns 0.
		String mscName = new File(outputFile).getName();
		if (mscName.indexOf('.') > 0)
			mscName = mscName.substring(0, mscName.indexOf('.'));
		try (BufferedWriter out = new BufferedWriter(new FileWriter(outputFile))) {
			out.write("msc " + mscName + ";\n");
			for (MSCProcessParsed process : processes) {
				// events of the instance in the order of the trail
				TreeMap<Integer, String> events = new TreeMap<Integer, String>();
				// A message whose sender and receiver both map to this instance adds both an out
				// and an in event. Events with the same id replace each other in the map.
				for (MSCMessageParsed m : messages) {
					String message = m.getMessage() + (hideParameters ? "" : "(" + m.getValue() + ")");
					if (m.getFrom().equals(process.getProcID()))
						events.put(m.getSendID(), "out " + message + " to " + getInstanceName(processes, m.getTo()) + ";");
					if (m.getTo().equals(process.getProcID()))
						events.put(m.getReceiveID(), "in " + message + " from " + getInstanceName(processes, m.getFrom()) + ";");
				}
				out.write("\t" + getInstanceName(processes, process.getProcID()) + ": instance;\n");
				for (String event : events.values())
					out.write("\t\t" + event + "\n");
				out.write("\tendinstance;\n");
			}
			out.write("endmsc;\n");
			out.close();
			stream.println("Trail " + inputTrail + " exported to " + outputFile + " (" + processes.size() + " instances, "
					+ messages.size() + " messages).\n");
		} catch (IOException e) {
			stream.println("Cannot write " + outputFile + ": " + e.getMessage());
		}
	}

	// name of the process (a Z.120 name: Spin's "P:1" as "P_1"), with its pid when another process has the same name
	private String getInstanceName(ArrayList<MSCProcessParsed> processes, String processID) {
		// If processID matches no process, the name stays empty.
		String name = "";
		int sameName = 0;
		for (MSCProcessParsed process : processes)
			if (process.getProcID().equals(processID))
				name = process.getProcName();
		// The count includes the process itself, so only a value above 1 means a duplicate. For
		// example, two processes named P:1 with pids 2 and 3 become P_1_2 and P_1_3.
		for (MSCProcessParsed process : processes)
			if (process.getProcName().equals(name))
				sameName++;
		name = name.replace(':', '_');
		return sameName > 1 ? name + "_" + processID : name;
	}
}
