/*
 * Checks ExportToMSC, which turns a Spin simulation trail into an MSC text file: the default
 * export, the options to join processes, rename messages and hide parameters, and the report for a
 * trail that does not exist. randomTrail runs the spin executable on a three-process message model
 * and refreshes the workspace file it writes. MSCViewerTest and SimulationTest also use
 * randomTrail. export converts a trail path and reads back the text it produced.
 */
package org.um.feri.spin.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.junit.jupiter.api.Test;
import org.um.feri.spin.rcp.spin_comm.ExportToMSC;

public class ExportToMSCTest {

	/**
	 * P sends req on c (channel 1) twice and waits for ack on d (channel 2) after each send. Q and
	 * R each take one req and answer with one ack, so either of them may serve a given request.
	 */
	static final String MODEL = "mtype = { req, ack };\nchan c = [1] of { mtype, byte };\nchan d = [1] of { mtype };\n"
			+ "active proctype P() { c!req,1; d?ack; c!req,2; d?ack }\n"
			+ "active proctype Q() { byte v; c?req,v; d!ack }\nactive proctype R() { byte v; c?req,v; d!ack }\n";

	/** Runs a random simulation of MODEL with the random simulation's options; returns the trail file. */
	static IFile randomTrail(String project) throws Exception {
		IFile model = SpinTestSupport.createFile(project, "m.pml", MODEL);
		File dir = model.getLocation().toFile().getParentFile();
		// Writes to m.pml.rnd_sim.out, the name the plug-in gives random simulation trails;
		// waitFor ensures the file is complete before it is used.
		new ProcessBuilder("spin", "-X", "-p", "-s", "-r", "-v", "-g", "-l", "-n7", "-u10000", "m.pml").directory(dir)
				.redirectErrorStream(true).redirectOutput(new File(dir, "m.pml.rnd_sim.out")).start().waitFor();
		IFile trail = model.getProject().getFile("m.pml.rnd_sim.out");
		// The file was written outside the workspace, so it is refreshed before editors and
		// parsers look for it.
		trail.refreshLocal(0, null);
		return trail;
	}

	private static String export(String trail, String... options) throws Exception {
		// The output sits beside the trail with .msc added, e.g. m.pml.rnd_sim.out.msc.
		new ExportToMSC(trail).convert(trail, trail + ".msc", options);
		return Files.readString(new File(trail + ".msc").toPath());
	}

	@Test
	public void exportsOneInstancePerProcessWithMessagesInOrder() throws Exception {
		String msc = export(randomTrail("export").getLocation().toOSString());
		assertTrue(msc.startsWith("msc m;\n") && msc.endsWith("endmsc;\n"), msc);
		// Splitting on ": instance;" yields one part more than there are instances, so 4 means
		// exactly P, Q and R.
		assertTrue(msc.split(": instance;").length == 4 && msc.contains("\tQ: instance;\n") && msc.contains("\tR: instance;\n"), msc);
		// Q or R may serve each request, so the partner is matched as [QR].
		assertTrue(msc.matches("(?s).*\tP: instance;\n\t\tout 1\\(req,1\\) to [QR];\n\t\tin 2\\(ack\\) from [QR];\n"
				+ "\t\tout 1\\(req,2\\) to [QR];\n\t\tin 2\\(ack\\) from [QR];\n\tendinstance;.*"), msc);
	}

	@Test
	public void joinsRenamesAndHidesParameters() throws Exception {
		String trail = randomTrail("export").getLocation().toOSString();
		// Joining processes 1 and 2 as QR leaves P and QR, so the split gives 3 parts.
		String msc = export(trail, "-vpl", "1=QR 2=QR");
		assertTrue(msc.split(": instance;").length == 3 && msc.contains("\tQR: instance;\n\t\tin 1(req,1) from P;\n"
				+ "\t\tout 2(ack) to P;\n\t\tin 1(req,2) from P;\n\t\tout 2(ack) to P;\n\tendinstance;"), msc);
		// -rml renames message 1 to request and -hmp hides parameters, so no parentheses or
		// standalone 1 may remain.
		msc = export(trail, "-rml", "1=request", "-hmp");
		assertTrue(msc.contains("\t\tout request to ") && msc.contains("\t\tin 2 from ") && !msc.contains(" 1 ") && !msc.contains("("), msc);
	}

	@Test
	public void reportsMissingTrail() {
		SpinTestSupport.clearConsoles();
		// The trail does not exist; convert must report this on the Export MSC console rather than
		// throw, which the wait below confirms.
		new ExportToMSC("none.out").convert("none.out", "none.msc", new String[0]);
		SpinTestSupport.waitUntil("report", 10000, () -> SpinTestSupport.consoleText("Export MSC").contains("File none.out does not exist."));
	}
}
