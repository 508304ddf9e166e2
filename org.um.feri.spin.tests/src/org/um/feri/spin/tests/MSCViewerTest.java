/*
 * Checks the MSC viewer. It covers how the viewer draws a random simulation trail, that a failed
 * import keeps its figures, and that MSCRefreshThread redraws an ended simulation with ignored,
 * followed and renamed messages. figures walks the GEF edit part tree two levels below the
 * viewer's root contents and returns the models of one type. GuidedSimulationTest and
 * InteractiveSimulationTest use it to count messages and processes. Trails come from
 * ExportToMSCTest.randomTrail, whose model has three processes exchanging four messages.
 */
package org.um.feri.spin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.menu.actions.ImportMSCAction;
import org.um.feri.spin.rcp.msc.MSCViewer;
import org.um.feri.spin.rcp.msc.model.MSCMessage;
import org.um.feri.spin.rcp.msc.model.MSCProcess;
import org.um.feri.spin.rcp.msc_parser.MSCParser;
import org.um.feri.spin.rcp.threads.MSCRefreshThread;
import org.um.feri.spin.rcp.threads.ReplaySimulationParsingSpinThread;

public class MSCViewerTest {

	/** Models of the figures of the given type that the MSC viewer shows. */
	@SuppressWarnings("unchecked")
	static <T> List<T> figures(MSCViewer viewer, Class<T> type) {
		List<T> models = new ArrayList<T>();
		// Without root contents the list stays empty; otherwise each child of the contents is a
		// scenario part whose own children carry the process and message models.
		if (viewer.root.getContents() != null)
			for (Object scenario : viewer.root.getContents().getChildren())
				for (Object part : ((EditPart) scenario).getChildren())
					if (type.isInstance(((EditPart) part).getModel()))
						models.add((T) ((EditPart) part).getModel());
		return models;
	}

	private static String messages(MSCViewer viewer) {
		// Names in edit part order, e.g. "[1, 2, 1, 2]".
		return figures(viewer, MSCMessage.class).stream().map(MSCMessage::getMessageName).toList().toString();
	}

	@Test
	public void showsTrailFileAsMSC() throws Exception {
		IFile trail = ExportToMSCTest.randomTrail("viewer");
		MSCViewer viewer = (MSCViewer) SpinTestSupport.open(trail);
		// The three active processes of the model and the four messages of its two req/ack rounds.
		assertEquals("[P, Q, R]", figures(viewer, MSCProcess.class).stream().map(MSCProcess::getProcessName).toList().toString());
		assertEquals(4, figures(viewer, MSCMessage.class).size());
		SpinTestSupport.page().closeAllEditors(false);
		// "Show message parameters" unchecked on the MSC Viewer page: a new viewer labels messages by name only
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue("stringMSCViewerMessageParameterEnable", false);
		try {
			// Without parameters each message is named by its channel alone: 1 for req on c, 2 for
			// ack on d.
			assertEquals("[1, 2, 1, 2]", messages((MSCViewer) SpinTestSupport.open(trail)));
		} finally {
			store.setToDefault("stringMSCViewerMessageParameterEnable");
			SpinTestSupport.page().closeAllEditors(false);
		}
	}

	@Test
	public void importOfUnreadableTrailKeepsViewerContent() throws Exception {
		IFile trail = ExportToMSCTest.randomTrail("import");
		// A trail line broken off inside its values, so the import cannot parse it.
		SpinTestSupport.createFile("import", "bad.out", "1: proc  0 (P:1) m.pml:4 (state 1) [values: 1!\n");
		SpinTestSupport.open(trail.getProject().getFile("m.pml"));
		MSCViewer viewer = (MSCViewer) SpinTestSupport.open(trail);
		SpinTestSupport.clearConsoles();
		ImportMSCAction action = new ImportMSCAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		action.selectionChanged(viewer, null);
		// the file dialog opens in the model's folder with its first trail, bad.out, selected: Return (until the
		// dialog is there, Escape after 20 s) opens it
		Display display = Display.getCurrent();
		// Stops the key timer once run returns, even if it throws.
		boolean[] done = { false };
		display.timerExec(500, new Runnable() {
			int presses = 0;

			public void run() {
				if (done[0])
					return;
				Event key = new Event();
				// The 40th press, about 40 × 500 ms after the start, switches to Escape, so a
				// dialog that never took Return still closes.
				key.keyCode = ++presses < 40 ? SWT.CR : SWT.ESC;
				key.type = SWT.KeyDown;
				// Key down and key up are both posted so the dialog receives a full key press.
				display.post(key);
				key.type = SWT.KeyUp;
				display.post(key);
				display.timerExec(500, this);
			}
		});
		try {
			action.run();
		} finally {
			done[0] = true;
		}
		// The four messages drawn before the failed import must still be there.
		assertEquals(4, figures(viewer, MSCMessage.class).size());
		SpinTestSupport.waitUntil("the report", 10000, () -> SpinTestSupport.consoleText("Import Trail").contains("bad.out could not be imported"));
		SpinTestSupport.page().closeAllEditors(false);
	}

	@Test
	public void refreshThreadRedrawsEndedSimulationThroughIgnoreAndFollow() throws Exception {
		IFile trail = ExportToMSCTest.randomTrail("refresh");
		MSCViewer viewer = (MSCViewer) SpinTestSupport.open(trail);
		// A thread that is never started, given the parsed lists of the trail directly, so the
		// refresh sees the state of a finished simulation.
		ReplaySimulationParsingSpinThread ended = new ReplaySimulationParsingSpinThread(null);
		MSCParser parser = new MSCParser();
		parser.setUpdatingSteps(false);
		parser.withFilename(trail.getLocation().toOSString());
		ended.processList = parser.getProcessList();
		ended.messageList = parser.getMessageList();
		MSCRefreshThread refresh = new MSCRefreshThread(ended, viewer);
		// Ignoring channel 2 drops both acks; the two reqs remain, named with channel and values.
		refresh.setIgnoreFollowMessages("2", "", "", "");
		refresh.run();
		assertEquals("[1!req,1, 1!req,2]", messages(viewer));
		// The second argument lists channels 2 and 3 and the third renames 2 to ack; only the two
		// acks remain, drawn under the new name.
		refresh.setIgnoreFollowMessages("", "2 3", "2=ack", "");
		refresh.run();
		assertEquals("[ack!ack, ack!ack]", messages(viewer));
		SpinTestSupport.page().closeAllEditors(false);
	}
}
