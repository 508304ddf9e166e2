/*
 * Checks replay of a saved random simulation trail in the Simulation view. Single Step advances
 * one step, Message Step advances to the step where the next message completes, and Stop ends the
 * replay. Without a trail the view asks for a run first. Setup, presses and message counts come
 * from SimulationTest.
 */
package org.um.feri.spin.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.msc.model.MSCMessage;
import org.um.feri.spin.rcp.views.SimulationView;

public class ReplayTest {

	/** Waits until the replay pauses at the blank line after the step (the next press is taken from there). */
	static void waitFor(Label step, String text, long messages) {
		// The step label, the MSC message count and the console's trailing blank line must all
		// agree before the next press.
		SpinTestSupport.waitUntil(text, 30000, () -> step.getText().equals(text) && SimulationTest.count(MSCMessage.class) == messages
				&& SpinTestSupport.consoleText("Random Simulation").endsWith("\n\n"));
	}

	@Test
	public void stepsAndMessagesAdvanceReplay() throws Exception {
		SimulationView view = SimulationTest.start("replay", "pc.pml", SimulationTest.PC);
		// The full run writes the trail the replay reads; its 6 messages are three req/ack rounds.
		SimulationTest.run(view, 6);
		// The step label is child 1 of the view's top-level composite, as in SimulationTest.
		Label step = (Label) view.getRun().getParent().getParent().getChildren()[1];
		SimulationTest.press(view.getSingleStep());
		waitFor(step, "Step: 1", 0);
		SimulationTest.press(view.getSingleStep());
		waitFor(step, "Step: 2", 0);
		// the first message (c!msg,0) is received in step 3, the ack in step 5
		SimulationTest.press(view.getMessageStep());
		waitFor(step, "Step: 3", 1);
		SimulationTest.press(view.getMessageStep());
		waitFor(step, "Step: 5", 2);
		// Run stays disabled while the replay is in progress.
		assertFalse(view.getRun().isEnabled());

		SimulationTest.press(view.getStop());
		assertTrue(view.getRun().isEnabled() && !view.getStop().isEnabled() && !Activator.getDefault().simulation);
		SimulationTest.close();
	}

	@Test
	public void replayWithoutTrailAsksForRun() throws Exception {
		// none.pml has no trail yet, so the first step press must report the missing file.
		SimulationView view = SimulationTest.start("replay", "none.pml", SimulationTest.PC);
		SimulationTest.press(view.getSingleStep());
		SpinTestSupport.waitUntil("the missing trail", 30000, () -> !view.getStop().isEnabled() && SpinTestSupport
				.consoleText("Random Simulation").contains("none.pml.rnd_sim.out does not exist.\nCreate it using Run button."));
		assertTrue(view.getRun().isEnabled());
		SimulationTest.close();
	}
}
