package org.um.feri.spin.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.um.feri.spin.rcp.framework.Activator;

public class VerificationTest {

	static final String DEADLOCK = "mtype = { data };\nchan c = [0] of { mtype };\n"
			+ "active proctype producer() { c!data }\nactive proctype consumer() { c?data; c?data }\n";
	static final String CORRECT = "byte x;\nactive proctype P() {\n\tdo\n\t:: x < 3 -> x++\n\t:: x == 3 -> x = 0\n\tod\n}\n";
	IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	/** The action of the Spin menu with the given id. */
	static IAction action(String id) {
		IMenuManager spinMenu = (IMenuManager) ((WorkbenchWindow) SpinTestSupport.page().getWorkbenchWindow())
				.getMenuBarManager().find("spin");
		return ((ActionContributionItem) spinMenu.find(id)).getAction();
	}

	/** Runs Spin > Verification on the model, confirming its settings, and returns the console when done. */
	private String verify(IFile model) throws Exception {
		SpinTestSupport.open(model);
		SpinTestSupport.clearConsoles();
		SpinTestSupport.pressInNextDialog(IDialogConstants.OK_ID);
		action("org.um.feri.spin.rcp.actions.verification").run();
		SpinTestSupport.waitUntil("verification", 60000, () -> SpinTestSupport.consoleText("Verification")
				.matches("(?s).*(elapsed time|could not).*"));
		return SpinTestSupport.consoleText("Verification");
	}

	@AfterEach
	public void restoreSettings() {
		for (String key : new String[] { "stringSafetyLiveness", "stringApplyNeverClaim", "stringLTLFormula",
				"cCompilerPath" })
			store.setToDefault(key);
	}

	@Test
	public void safetyRunFindsDeadlockAndWritesTrail() throws Exception {
		IFile model = SpinTestSupport.createFile("verification", "deadlock.pml", DEADLOCK);
		File trail = new File(model.getLocation().toOSString() + ".trail");
		String console = verify(model);
		assertTrue(console.contains("-DSAFETY") && console.contains("invalid end state (at depth"), console);
		SpinTestSupport.waitUntil("trail", 5000, trail::exists);

		console = verify(SpinTestSupport.createFile("verification", "correct.pml", CORRECT));
		assertTrue(console.contains("errors: 0"), console);
	}

	@Test
	public void acceptanceCyclesWithLtlFormula() throws Exception {
		store.setValue("stringSafetyLiveness", 1);
		store.setValue("stringApplyNeverClaim", 1);
		store.setValue("stringLTLFormula", "[] <> (x == 3)");
		String console = verify(SpinTestSupport.createFile("verification", "cycle.pml", CORRECT));
		assertTrue(console.contains(" -a -f [] <> (x == 3) cycle.pml"), console);
		assertFalse(console.contains("-DSAFETY") || console.contains("-DNOCLAIM"), console);
		assertTrue(console.contains("/pan -a -m10000"), console);
		assertTrue(console.contains("acceptance cycle"), console);
	}

	@Test
	public void spinAndCompilerErrorsAreReported() throws Exception {
		IFile model = SpinTestSupport.createFile("verification", "errors.pml", CORRECT);
		store.setValue("stringApplyNeverClaim", 1);
		store.setValue("stringLTLFormula", "[] (");
		String console = verify(model);
		assertTrue(console.contains("parentheses not balanced") && console.contains("Spin could not generate"), console);

		store.setValue("stringLTLFormula", "");
		store.setValue("cCompilerPath", "no-such-cc");
		console = verify(model);
		assertTrue(console.contains("The C compiler could not build pan.") && !console.contains("elapsed"), console);
	}
}
