package org.um.feri.spin.tests;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.ide.IDE;
import org.eclipse.swt.widgets.Composite;

/** Helpers for tests that run inside the started Spin RCP workbench. */
public final class SpinTestSupport {

	private SpinTestSupport() {
	}

	/**
	 * Must be called on the UI thread, since the active window is looked up from the calling
	 * thread.
	 */
	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Creates (or replaces) a file in a workspace project, creating the project when needed. */
	public static IFile createFile(String project, String name, String text) throws CoreException {
		// getProject only returns a handle, so the project may not exist yet. A newly created
		// project starts closed, which is why create is followed by open.
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		if (!p.exists())
			p.create(null);
		if (!p.isOpen())
			p.open(null);
		IFile file = p.getFile(name);
		// The text is always written as UTF-8 bytes.
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		if (file.exists())
			file.setContents(in, true, false, null);
		else
			file.create(in, true, null);
		return file;
	}

	/** Opens the file in its registered editor and makes it the active part (the actions follow the selection). */
	public static IEditorPart open(IFile file) throws CoreException {
		// Activation plus the drained events let the actions' selection listeners see the editor
		// before the test goes on.
		IEditorPart editor = IDE.openEditor(page(), file, true);
		page().activate(editor);
		processEvents();
		return editor;
	}

	/**
	 * Dispatches every queued UI event without blocking. Must run on the UI thread, because
	 * Display.getCurrent() is null on any other thread.
	 */
	public static void processEvents() {
		Display display = Display.getCurrent();
		while (display.readAndDispatch()) {
		}
	}

	/** Runs the event loop until the condition holds; fails after timeoutMillis. */
	public static void waitUntil(String what, long timeoutMillis, BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			// The timeout is checked only between dispatch rounds, so one long event can run past
			// it.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			if (!display.readAndDispatch()) {
				// With nothing to dispatch, sleep could block until some unrelated event arrives.
				// A 20 ms timer wakes it, so the condition is checked again at least that often.
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	/**
	 * Presses the button with the given JFace dialog button id (e.g.
	 * IDialogConstants.OK_ID) in the next dialog that opens, once it is shown.
	 */
	public static void pressInNextDialog(int buttonId) {
		Display display = Display.getCurrent();
		// A modal dialog blocks inside the action's run, so the button is found from a timer that
		// runs in the dialog's own event loop. The timer re-arms every 300 ms until a visible
		// shell holds the button, with no retry limit.
		display.timerExec(300, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					Button button = findButton(shell, buttonId);
					if (button != null && shell.isVisible()) {
						button.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				display.timerExec(300, this);
			}
		});
	}

	private static Button findButton(Control control, int buttonId) {
		// JFace dialogs keep the button id as an Integer in the button's data, so it is matched
		// with equals.
		if (control instanceof Button && Integer.valueOf(buttonId).equals(control.getData()))
			return (Button) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Button b = findButton(child, buttonId);
				if (b != null)
					return b;
			}
		return null;
	}

	/** Text of the Spin console of the given action ("Spin [action] ..."), or "" when there is none. */
	public static String consoleText(String parentAction) {
		// The first console whose name starts with "Spin [action]" wins. File name and timestamp
		// follow that prefix.
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
			if (console.getName().startsWith("Spin [" + parentAction + "]"))
				return ((MessageConsole) console).getDocument().get();
		return "";
	}

	/** Removes all consoles, so that each test reads only its own output. */
	public static void clearConsoles() {
		// SpinConsole reuses a console whose name has the same prefix, so removing all consoles
		// makes the next action create a fresh one.
		ConsolePlugin.getDefault().getConsoleManager()
				.removeConsoles(ConsolePlugin.getDefault().getConsoleManager().getConsoles());
	}
}
