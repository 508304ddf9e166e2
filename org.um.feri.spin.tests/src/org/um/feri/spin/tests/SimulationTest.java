/*
 * Checks random simulation through the simulation action of the Spin menu and the Simulation view.
 * It covers how a run draws its trail in the MSC viewer and fills the view's tables, how ignored
 * channels thin the next run, how Stop ends a long run, and which MSC viewer a new simulation
 * draws in. start fixes random mode with seed 5 so runs repeat, arms OK for the options dialog and
 * runs the action. run presses Run and waits until it is enabled again with the expected message
 * count. close waits a second and runs the same action, which closes the simulation. ReplayTest
 * builds on these helpers.
 */
package org.um.feri.spin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.jupiter.api.Test;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.msc.MSCViewer;
import org.um.feri.spin.rcp.msc.model.MSCMessage;
import org.um.feri.spin.rcp.msc.model.MSCProcess;
import org.um.feri.spin.rcp.views.SimulationView;

public class SimulationTest {

	/**
	 * Three rounds: P sends msg,i on c for i = 0, 1, 2 and waits for an ack on d after each send.
	 * A full run therefore draws 6 messages, and ignoring channel 2 leaves 3.
	 */
	static final String PC = "mtype = { msg, ack };\nchan c = [1] of { mtype, byte };\nchan d = [1] of { mtype };\n"
			+ "active proctype P() { byte i = 0; do :: i < 3 -> c!msg,i; d?ack; i++ :: else -> break od }\n"
			+ "active proctype Q() { byte v; do :: c?msg,v; d!ack od }\n";
	static final String VIEW = "org.um.feri.spin.rcp.views.SimulationView";

	/** Opens the model and confirms Spin > Simulation in random mode with a fixed seed. */
	static SimulationView start(String project, String name, String model) throws Exception {
		SpinTestSupport.page().closeAllEditors(false);
		SpinTestSupport.clearConsoles();
		SpinTestSupport.open(SpinTestSupport.createFile(project, name, model));
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// Mode 0 is random simulation; the set seed of 5 makes every run take the same choices.
		store.setValue("stringSimRandomGuided", 0);
		store.setValue("stringSimSetTheSeed", 1);
		store.setValue("stringSimSeedValue", "5");
		SpinTestSupport.pressInNextDialog(IDialogConstants.OK_ID);
		action().run();
		return (SimulationView) SpinTestSupport.page().findView(VIEW);
	}

	static IAction action() {
		// Uses the internal WorkbenchWindow to reach the menu bar and takes the action behind the
		// simulation item of the spin menu.
		IMenuManager spin = (IMenuManager) ((WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow())
				.getMenuBarManager().find("spin");
		return ((ActionContributionItem) spin.find("org.um.feri.spin.rcp.actions.simulation")).getAction();
	}

	static void press(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Edit parts of the given model type in the MSC viewer, -1 without a viewer. */
	static long count(Class<?> type) {
		// Counts the keys of the first MSC viewer's edit part registry, which are the models, so
		// type is a model class such as MSCMessage.
		for (IEditorReference ref : SpinTestSupport.page().getEditorReferences())
			if (ref.getEditor(false) instanceof MSCViewer)
				return ((MSCViewer) ref.getEditor(false)).root.getViewer().getEditPartRegistry().keySet().stream()
						.filter(type::isInstance).count();
		// -1 tells "no viewer" apart from a viewer with no figures, which runDrawsTrailAndTables
		// checks after close.
		return -1;
	}

	static void run(SimulationView view, long messages) {
		press(view.getRun());
		// Checked right after the press: starting must disable Run and enable Stop at once.
		assertTrue(!view.getRun().isEnabled() && view.getStop().isEnabled());
		SpinTestSupport.waitUntil("the run", 60000, () -> view.getRun().isEnabled() && count(MSCMessage.class) == messages);
	}

	/** Lets the simulation threads finish their last MSC refresh, then closes with Spin > Close. */
	static void close() {
		// The wait condition is only the clock, so this lasts about one second.
		long end = System.currentTimeMillis() + 1000;
		SpinTestSupport.waitUntil("the threads", 5000, () -> System.currentTimeMillis() > end);
		action().run();
	}

	@Test
	public void runDrawsTrailAndTables() throws Exception {
		SimulationView view = start("sim", "pc.pml", PC);
		assertEquals("MSC Viewer", SpinTestSupport.page().getActiveEditor().getEditorInput().getName());
		// Children by index: 1 is the step label, 2 the variables table, 3 another table, 4 the
		// composite holding the ignore field.
		Control[] controls = view.getRun().getParent().getParent().getChildren();
		run(view, 6);
		String model = Activator.getDefault().getPreferenceStore().getString("stringSelectedModel");
		// The trail lies beside the selected model with .rnd_sim.out added and contains the last
		// send, msg,2 on channel 1.
		assertTrue(Files.readString(Paths.get(model + ".rnd_sim.out")).contains("[values: 1!msg,2]"));
		assertEquals(2, count(MSCProcess.class));
		assertTrue(((Table) controls[2]).getItemCount() > 0 && ((Table) controls[3]).getItemCount() > 0);
		assertTrue(((Label) controls[1]).getText().matches("Step: [1-9][0-9]*"));
		SpinTestSupport.waitUntil("the console", 10000,
				() -> SpinTestSupport.consoleText("Random Simulation").contains("trail written to pc.pml.rnd_sim.out"));

		// the next run leaves out the ignored acks (channel 2)
		((Text) ((Composite) controls[4]).getChildren()[1]).setText("2");
		// Without the acks 3 messages remain, one req per round.
		run(view, 3);

		close();
		// After closing no MSC viewer is left, so count gives -1 rather than 0.
		assertEquals(-1, count(MSCMessage.class));
		assertNull(SpinTestSupport.page().findView(VIEW));
	}

	@Test
	public void stopEndsLongRun() throws Exception {
		SimulationView view = start("sim", "loop.pml", "active proctype L() { int i; do :: i++ od }\n");
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// A limit of 1000000 steps keeps the endless loop going until Stop, so no depth-limit
		// report may appear.
		store.setValue("maximumNumberOfSteps", "1000000");
		Table variables = (Table) view.getRun().getParent().getParent().getChildren()[2];
		press(view.getRun());
		// A filled variables table shows the run is under way before Stop is pressed.
		SpinTestSupport.waitUntil("the first steps", 30000, () -> variables.getItemCount() > 0);
		press(view.getStop());
		assertTrue(view.getRun().isEnabled() && !view.getStop().isEnabled());
		SpinTestSupport.waitUntil("the end", 30000, () -> SpinTestSupport.consoleText("Random Simulation").contains("trail written"));
		assertFalse(SpinTestSupport.consoleText("Random Simulation").contains("depth-limit"));
		store.setToDefault("maximumNumberOfSteps");
		close();
	}

	@Test
	public void nextStartOpensViewerWhenTrailViewerWasClosed() throws Exception {
		// a simulation started beside the model's trail draws in the trail's viewer
		IFile trail = ExportToMSCTest.randomTrail("reopen");
		SpinTestSupport.page().closeAllEditors(false);
		SpinTestSupport.open(trail);
		// The model is opened last so it is the active editor when the action starts, while the
		// trail's viewer stays open.
		SpinTestSupport.open(trail.getProject().getFile("m.pml"));
		SpinTestSupport.pressInNextDialog(IDialogConstants.OK_ID);
		action().run();
		assertEquals(trail.getName(), SpinTestSupport.page().getActiveEditor().getEditorInput().getName());
		// closed by hand, then Spin > Close and Spin > Simulation: a new viewer
		SpinTestSupport.page().closeEditor(SpinTestSupport.page().getActiveEditor(), false);
		close();
		SpinTestSupport.pressInNextDialog(IDialogConstants.OK_ID);
		action().run();
		// With the trail's viewer gone, the new start opens a fresh viewer named "MSC Viewer".
		assertEquals("MSC Viewer", SpinTestSupport.page().getActiveEditor().getEditorInput().getName());
		close();
	}
}
