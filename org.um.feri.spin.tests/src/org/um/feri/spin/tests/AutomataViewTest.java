/*
 * Drives the Automata View and State Tables actions of the Spin menu on small Promela models and
 * checks what they leave behind: image files beside the model, the dialog that shows them, the
 * State Tables console text and the problem markers of a failed syntax check. Each test writes a
 * model, then calls run, which opens the model, clears the consoles, arms an OK press for the next
 * dialog and runs the action by id. Every test changes keys in one shared preference store, and
 * restoreSettings resets them after each test, so the tests do not depend on their order.
 */
package org.um.feri.spin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.um.feri.spin.rcp.framework.Activator;

public class AutomataViewTest {

	/**
	 * Two active proctypes share the global n. A counts to three, raising n each time, and then
	 * resets n. B waits until n is 0 and then sets it to 5. Both actions must report on A and B.
	 */
	static final String TWO = "byte n;\nactive proctype A() {\n\tbyte i;\n\tdo\n\t:: i < 3 -> i++; n++\n\t:: else -> break\n\tod;\n"
			+ "\tif\n\t:: n > 2 -> n = 0\n\t:: else -> skip\n\tfi\n}\nactive proctype B() {\n\t(n == 0);\n\tn = 5\n}\n";
	/**
	 * Ids handed to VerificationTest.action to fetch the menu actions that run.
	 */
	static final String AUTOMATA = "org.um.feri.spin.rcp.actions.automataview";
	static final String TABLES = "org.um.feri.spin.rcp.actions.statetables";
	/**
	 * The plug-in's preference store, read by the actions under test; values set here hold until
	 * restoreSettings puts them back.
	 */
	IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	private void run(String action, IFile model) throws Exception {
		SpinTestSupport.open(model);
		SpinTestSupport.clearConsoles();
		// Armed before the action runs so the dialog the action opens is confirmed with OK without
		// user input.
		SpinTestSupport.pressInNextDialog(IDialogConstants.OK_ID);
		VerificationTest.action(action).run();
	}

	/** The labels of the open Automata View dialog, empty when there is none. */
	private List<Label> dialogLabels(Control control, List<Label> labels) {
		// Depth-first walk: a Label is collected, a Composite's children are visited in order, and
		// any other control adds nothing; the one list passed in is filled and returned, so
		// callers pass a fresh one.
		if (control instanceof Label)
			labels.add((Label) control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				dialogLabels(child, labels);
		return labels;
	}

	/**
	 * Matches on the visible title only; returns null when no visible shell is titled "Automata
	 * View", which the syntax-error test relies on.
	 */
	private Shell dialog() {
		for (Shell shell : Display.getCurrent().getShells())
			if (shell.isVisible() && shell.getText().equals("Automata View"))
				return shell;
		return null;
	}

	@AfterEach
	public void restoreSettings() {
		// Only these three keys are set by the tests here, so only they are reset.
		for (String key : new String[] { "stringAutomataFileFormat", "stringApreviousShellLocation",
				"stringStateTablesVersion" })
			store.setToDefault(key);
	}

	@Test
	public void automataOfBothProctypesAreWrittenAndShown() throws Exception {
		// For two.pml the expected files are two_p_A and two_p_B in the model's folder, one per
		// proctype, ending in the format's extension.
		IFile model = SpinTestSupport.createFile("automata", "two.pml", TWO);
		File folder = model.getLocation().toFile().getParentFile();
		Point location = new Point(40, 50);
		// Presets the saved location so the first dialog must appear at (40, 50).
		PreferenceConverter.setValue(store, "stringApreviousShellLocation", location);
		// Both formats run on the same model; the pdf pass also checks the location saved when the
		// png dialog closed.
		for (String format : new String[] { "png", "pdf" }) {
			store.setValue("stringAutomataFileFormat", format);
			run(AUTOMATA, model);
			assertTrue(new File(folder, "two_p_A." + format).isFile() && new File(folder, "two_p_B." + format).isFile());
			Shell shell = dialog();
			assertEquals(location, shell.getLocation());
			List<Label> labels = dialogLabels(shell, new ArrayList<Label>());
			// For png both files show as images (count 2); for pdf no label carries an image, yet
			// a label still names the file, as checked next.
			assertEquals(format.equals("png") ? 2 : 0, labels.stream().filter(l -> l.getImage() != null).count());
			assertTrue(labels.stream().anyMatch(l -> l.getText().endsWith("two_p_B." + format)));
			// the dialog opens where it was last closed
			location = new Point(70, 80);
			// The close after this move must store (70, 80), which the pdf pass then expects from
			// dialog().
			shell.setLocation(location);
			shell.close();
		}
	}

	@Test
	public void stateTablesStep1IsLongerThanFinal() throws Exception {
		IFile model = SpinTestSupport.createFile("automata", "tables.pml", TWO);
		String[] tables = new String[2];
		// Version 0 and version 1 of the State Tables setting; each run clears the consoles first,
		// so the text saved per version is that run's own output.
		for (int version = 0; version < 2; version++) {
			store.setValue("stringStateTablesVersion", version);
			run(TABLES, model);
			// The console is read only once "elapsed time" has appeared, so the stored text is
			// complete.
			SpinTestSupport.waitUntil("tables", 30000,
					() -> SpinTestSupport.consoleText("State Tables").contains("elapsed time"));
			tables[version] = SpinTestSupport.consoleText("State Tables");
		}
		// Version 0 runs pan with a single -d and lists both proctypes; version 1 runs it with
		// four -d flags and must print more text.
		assertTrue(tables[0].contains("/pan -d\n") && tables[0].contains("proctype A")
				&& tables[0].contains("proctype B"), tables[0]);
		assertTrue(tables[1].contains("/pan -d -d -d -d\n") && tables[1].length() > tables[0].length(), tables[1]);
	}

	@Test
	public void syntaxErrorStopsAutomataViewAndStateTables() throws Exception {
		IFile model = SpinTestSupport.createFile("automata", "bad.pml", "active proctype P() { x = 1 }\n");
		store.setValue("stringAutomataFileFormat", "png");
		run(AUTOMATA, model);
		assertFalse(new File(model.getLocation().toFile().getParentFile(), "bad_p_P.png").exists());
		assertTrue(dialog() == null);
		assertEquals(List.of(1), problemLines(model));
		// Markers are cleared first, so the line-1 marker found afterwards comes from the State
		// Tables check alone.
		model.deleteMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
		run(TABLES, model);
		SpinTestSupport.waitUntil("syntax error", 30000,
				() -> SpinTestSupport.consoleText("State Tables").contains("Error"));
		// No /pan command in the console means the tables were never built.
		assertFalse(SpinTestSupport.consoleText("State Tables").contains("/pan"));
		assertEquals(List.of(1), problemLines(model));
	}

	/** Lines of the model's problem markers: only the syntax check that gates an action sets them. */
	private List<Integer> problemLines(IFile model) throws Exception {
		List<Integer> lines = new ArrayList<Integer>();
		for (IMarker marker : model.findMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO))
			lines.add(marker.getAttribute(IMarker.LINE_NUMBER, 0));
		return lines;
	}
}
