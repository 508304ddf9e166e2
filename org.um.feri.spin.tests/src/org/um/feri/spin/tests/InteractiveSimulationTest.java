/*
 * Checks interactive simulation from the Simulation view. A UI timer answers the choice dialog by
 * pressing one of its controls three times and then closing it; the test reads the picked
 * statements back from the run's output file and console. A second test points the Spin path
 * preference at a file that does not exist and waits until the failed run has reset the view. The
 * preference is restored in a finally block, so later tests use the real spin executable.
 */
package org.um.feri.spin.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.msc.model.MSCMessage;
import org.um.feri.spin.rcp.views.SimulationView;

public class InteractiveSimulationTest {

	@Test
	public void executesPickedStatementsAndQuitsOnClose() throws Exception {
		IFile model = SpinTestSupport.createFile("interactive", "pc.pml", "mtype = { msg, ack };\nchan c = [1] of { mtype, byte };\n"
				+ "chan d = [1] of { mtype };\nactive proctype P() { byte i = 0; do :: i < 3 -> c!msg,i; d?ack; i++ :: else -> break od }\n"
				+ "active proctype Q() { byte v; do :: c?msg,v; d!ack od }\n");
		SimulationView view = GuidedSimulationTest.prepare(model, 2);
		// executes the first executable statement at three choice points, then closes the dialog
		Display display = Display.getCurrent();
		// Held in an array so the anonymous Runnable can change it.
		int[] dialogs = { 0 };
		// Polls every 300 ms on the UI thread, where the dialog appears while the run started
		// below is in progress.
		display.timerExec(300, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && shell.getText().equals("Interactive Simulation")) {
						if (dialogs[0]++ < 3)
							shell.getChildren()[1].notifyListeners(SWT.Selection, new Event());
						else
							shell.close();
					}
				// Re-arms until the dialog is closed: presses raise the counter to 1, 2, 3, the
				// fourth visit closes the dialog and leaves 4, and 4 <= 3 stops the timer.
				if (dialogs[0] <= 3)
					display.timerExec(300, this);
			}
		});
		GuidedSimulationTest.run(view);
		// One message only: the c!msg,i and c?msg,v picked at the second and third choices
		// complete the first send.
		SpinTestSupport.waitUntil("interactive simulation", 30000, () -> view.getRun().isEnabled()
				&& MSCViewerTest.figures(GuidedSimulationTest.viewer, MSCMessage.class).size() == 1);
		String out = Files.readString(new File(model.getLocation().toFile().getParentFile(), "pc.pml.int_sim.out").toPath());
		// The output file records each pick in order, starting with choice 2, and records closing
		// the dialog as "Selected: q".
		assertTrue(out.matches("(?s).*Selected: 2\n.*\\[\\(\\(i<3\\)\\)\\].*\\[c!msg,i\\].*\\[c\\?msg,v\\].*Selected: q"), out);
		assertTrue(SpinTestSupport.consoleText("Interactive Simulation").contains("Selected: choice 2: proc  0 (P:1)"));
		SpinTestSupport.page().hideView(view);
		SpinTestSupport.page().closeAllEditors(false);
	}

	@Test
	public void failedStartEndsInteractiveRun() throws Exception {
		IFile model = SpinTestSupport.createFile("interactive", "nospin.pml", "active proctype P() { skip }\n");
		SimulationView view = GuidedSimulationTest.prepare(model, 2);
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue("stringSpinPath", "/nonexistent/spin");
		try {
			GuidedSimulationTest.run(view);
			// Run enabled and the simulation flag off together mark the end of the failed run.
			SpinTestSupport.waitUntil("the failed run to end", 10000, () -> view.getRun().isEnabled() && !Activator.getDefault().simulation);
		} finally {
			store.setToDefault("stringSpinPath");
		}
		SpinTestSupport.page().hideView(view);
		SpinTestSupport.page().closeAllEditors(false);
	}
}
