/*
 * Runs guided and interactive simulations from the Simulation view. It checks that a guided run
 * follows a verification trail and draws it in the MSC viewer, and that a run that cannot start
 * leaves the view usable. prepare stores the simulation mode and model in the preferences, opens
 * the model and a fresh MSC viewer, keeps that viewer in the static viewer field, clears the
 * consoles and shows the view. run waits until Run is enabled and fires its selection.
 * InteractiveSimulationTest reuses both.
 */
package org.um.feri.spin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.Test;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.msc.MSCViewer;
import org.um.feri.spin.rcp.msc.MSCViewerInput;
import org.um.feri.spin.rcp.msc.model.MSCMessage;
import org.um.feri.spin.rcp.msc.model.MSCProcess;
import org.um.feri.spin.rcp.spin_comm.SpinProcess;
import org.um.feri.spin.rcp.views.SimulationView;

public class GuidedSimulationTest {

	/**
	 * Set by every prepare call and read here and in InteractiveSimulationTest to count the drawn
	 * figures.
	 */
	static MSCViewer viewer;

	/**
	 * P sends on c and then waits twice on d. Q receives once and sends on d once, so P's second
	 * receive never completes and the model deadlocks.
	 */
	static final String DEADLOCK = "chan c = [1] of { byte };\nchan d = [1] of { byte };\n"
			+ "active proctype P() { c!1; d?_; d?_ }\nactive proctype Q() { c?_; d!2 }\n";

	/** Opens the model, the "MSC Viewer" and the Simulation view for a simulation of the given mode. */
	static SimulationView prepare(IFile model, int mode) throws Exception {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// 1 selects guided and 2 interactive simulation, as the mode loop below maps them.
		store.setValue("stringSimRandomGuided", mode);
		SpinTestSupport.open(model);
		store.setValue("stringSelectedModel", model.getLocation().toOSString());
		viewer = (MSCViewer) SpinTestSupport.page().openEditor(new MSCViewerInput("MSC Viewer"), MSCViewer.ID);
		SpinTestSupport.clearConsoles();
		return (SimulationView) SpinTestSupport.page().showView("org.um.feri.spin.rcp.views.SimulationView");
	}

	static void run(SimulationView view) {
		// Run is disabled while a simulation is active, so each press first waits for Run to be
		// enabled again.
		SpinTestSupport.waitUntil("Run enabled", 30000, () -> view.getRun().isEnabled());
		view.getRun().notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void followsVerificationTrailToDeadlock() throws Exception {
		IFile model = SpinTestSupport.createFile("guided", "dl.pml", DEADLOCK);
		File dir = model.getLocation().toFile().getParentFile();
		File out = new File(dir, "dl.pml.gui_sim.out");
		SimulationView view = prepare(model, 1);
		run(view);
		// No pan trail exists yet, so the guided run must stop with this report and write no
		// output file.
		SpinTestSupport.waitUntil("no trail", 30000, () -> SpinTestSupport.consoleText("Guided Simulation")
				.contains("There is no trail to follow: run a verification that finds an error first"));
		assertFalse(out.exists());

		// Verifies the model outside the view: spin -a generates pan.c, gcc builds pan, and ./pan
		// finds the deadlock and leaves the trail that the next guided run follows.
		MessageConsoleStream stream = SpinProcess.openConsole("dl.pml", "Test");
		SpinProcess.run(dir, stream, null, "spin", "-a", "dl.pml");
		SpinProcess.run(dir, stream, null, "gcc", "-o", "pan", "pan.c");
		SpinProcess.run(dir, stream, null, "./pan");
		run(view);
		// Two messages, c!1 and d!2, one for each send the deadlocking run completes.
		SpinTestSupport.waitUntil("guided simulation", 30000, () -> view.getRun().isEnabled()
				&& MSCViewerTest.figures(viewer, MSCMessage.class).size() == 2);
		// The guided run's output is saved beside the model under the suffix .gui_sim.out.
		assertTrue(Files.readString(out.toPath()).contains("spin: trail ends after 5 steps"));
		assertEquals(2, MSCViewerTest.figures(viewer, MSCProcess.class).size());
		SpinTestSupport.page().hideView(view);
		SpinTestSupport.page().closeAllEditors(false);
	}

	@Test
	public void runWithoutOpenModelReportsAndLeavesRunEnabled() throws Exception {
		IFile model = SpinTestSupport.createFile("guided", "closed.pml", DEADLOCK);
		for (String mode : new String[] { "Guided", "Interactive" }) {
			SimulationView view = prepare(model, mode.equals("Guided") ? 1 : 2);
			// Closing the model's editor leaves no open model, so the start must fail and report.
			SpinTestSupport.page().closeEditor(SpinTestSupport.page().findEditor(new FileEditorInput(model)), false);
			run(view);
			// A failed start must leave the view ready for another run, not in its running state.
			assertTrue(view.getRun().isEnabled() && view.getMessageStep().isEnabled() && !Activator.getDefault().simulation);
			SpinTestSupport.waitUntil("the report", 10000, () -> SpinTestSupport.consoleText(mode + " Simulation").contains("Simulation could not be started"));
			SpinTestSupport.page().hideView(view);
			SpinTestSupport.page().closeAllEditors(false);
		}
	}
}
