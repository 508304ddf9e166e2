/*
 * Exercises the Spin check actions inside the running workbench. Each test writes a Promela model
 * into the "sc" project, opens it in its editor, clears the consoles, runs an action, then polls
 * the console named after that action until the expected Spin output shows up. The first test also
 * drives SyntaxCheck directly to follow the error line and problem markers as the file goes from
 * broken to correct.
 */
package org.um.feri.spin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.junit.jupiter.api.Test;
import org.um.feri.spin.rcp.actions.SyntaxCheck;
import org.um.feri.spin.rcp.menu.actions.RedundancyCheckAction;
import org.um.feri.spin.rcp.menu.actions.SymbolTableAction;
import org.um.feri.spin.rcp.menu.actions.SyntaxCheckAction;

public class SyntaxCheckTest {

	static final String GOOD = "active proctype P() {\n\tbyte i, j;\n\tj = 5;\n\tassert(i == 0)\n}\n";
	static final String BAD = "active proctype P() {\n\tbyte i = 0;\n\ti = = 3;\n}\n";

	@Test
	public void syntaxCheckMarksErrorLineUntilFixed() throws Exception {
		IFile file = SpinTestSupport.createFile("sc", "model.pml", BAD);
		IEditorPart editor = SpinTestSupport.open(file);
		// Cleared after the editor opens, so the console holds only this action's output.
		SpinTestSupport.clearConsoles();
		run(new SyntaxCheckAction(window()), editor);
		// The output is awaited by polling for up to 10 seconds before any console text or marker
		// is read.
		wait("Syntax Check", "model.pml:3, Error: syntax error");
		assertTrue(SpinTestSupport.consoleText("Syntax Check").startsWith("spin -a model.pml"));
		IMarker[] markers = file.findMarkers(IMarker.PROBLEM, true, 0);
		assertEquals(1, markers.length);
		assertEquals(3, markers[0].getAttribute(IMarker.LINE_NUMBER, 0));
		assertEquals(2, ((ITextSelection) editor.getSite().getSelectionProvider().getSelection()).getStartLine());

		// Driven directly rather than through an action, so its output goes to the console whose
		// name starts with "Spin [Verification]".
		SyntaxCheck check = new SyntaxCheck("Verification");
		check.setResourceAndPath(file, file.getLocation().toOSString());
		assertTrue(check.checkSyntax());
		assertEquals(3, check.line_error);

		// Overwrites the same file. checkSyntax deletes the old markers and resets line_error
		// before running, so both drop to 0.
		SpinTestSupport.createFile("sc", "model.pml", GOOD);
		assertFalse(check.checkSyntax());
		assertEquals(0, check.line_error);
		assertEquals(0, file.findMarkers(IMarker.PROBLEM, true, 0).length);
		// runSpin prints this only when the exit code is 0 and no error line matched.
		wait("Verification", "No errors found.");
		editor.getSite().getPage().closeEditor(editor, false);
	}

	@Test
	public void redundancyCheckAndSymbolTablePrintSpinOutput() throws Exception {
		IEditorPart editor = SpinTestSupport.open(SpinTestSupport.createFile("sc", "slice.pml", GOOD));
		SpinTestSupport.clearConsoles();
		run(new RedundancyCheckAction(window()), editor);
		wait("Redundancy Check", "spin -A slice.pml");
		wait("Redundancy Check", "slice.pml:3 (state 1)\t[j = 5]");
		run(new SymbolTableAction(window()), editor);
		wait("Symbol Table", "spin -d slice.pml");
		wait("Symbol Table", "byte  \ti\t0\t<P>");
		wait("Symbol Table", "byte  \tj\t0\t<P>");
		wait("Symbol Table", "No errors found.");
		editor.getSite().getPage().closeEditor(editor, false);
	}

	@Test
	public void syntaxCheckOpensItsConsoleBesideOtherConsoles() throws Exception {
		IEditorPart editor = SpinTestSupport.open(SpinTestSupport.createFile("sc", "other.pml", GOOD));
		SpinTestSupport.clearConsoles();
		// An unrelated console that consoleText must skip, because it matches only names starting
		// with "Spin [Syntax Check]".
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { new MessageConsole("Other", null) });
		run(new SyntaxCheckAction(window()), editor);
		wait("Syntax Check", "No errors found.");
		editor.getSite().getPage().closeEditor(editor, false);
	}

	private static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * Tells the action that the editor is the selected part, with a null selection, because the
	 * actions follow the selection. The cast requires every action passed here to implement
	 * ISelectionListener.
	 */
	private static void run(Action action, IEditorPart editor) {
		((ISelectionListener) action).selectionChanged(editor, null);
		action.run();
	}

	/**
	 * The expected text also serves as the description in the timeout failure message.
	 */
	private static void wait(String action, String text) {
		SpinTestSupport.waitUntil(text, 10000, () -> SpinTestSupport.consoleText(action).contains(text));
	}
}
