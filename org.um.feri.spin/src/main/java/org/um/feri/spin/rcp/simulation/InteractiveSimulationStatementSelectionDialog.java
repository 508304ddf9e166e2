/*
 * Shows a resizable dialog that lists the given choices in a one-column table and returns once the
 * user runs one with Execute or closes the window. showDialog builds the widgets, selects the
 * first row and runs the SWT event loop until the shell is disposed or the button was pressed. The
 * button handler records the chosen row's text, echoes it to the console stream and disposes the
 * shell. Disposal saves the shell location in the preference store, and the next dialog opens
 * there. Set the title and stream before showDialog.
 */
package org.um.feri.spin.rcp.simulation;

import java.util.ArrayList;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.console.MessageConsoleStream;
import org.um.feri.spin.rcp.framework.Activator;

/**
 * Dialog in which the user selects the statement that the interactive
 * simulation executes next. Closing it quits the simulation.
 */
public class InteractiveSimulationStatementSelectionDialog {
	private Shell shell;
	private Table table;
	private String tableTitle = "";
	private MessageConsoleStream stream;
	/**
	 * Stays false when the window is closed instead, so callers check isButtonPressed after
	 * showDialog returns.
	 */
	private boolean buttonPressed = false;
	private String selectedChoice;
	IPreferenceStore store;

	public InteractiveSimulationStatementSelectionDialog(Shell parent) {
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
	}

	public void setTableTitle(String tableTitle) {
		this.tableTitle = tableTitle;
	}

	public void setStream(MessageConsoleStream stream) {
		this.stream = stream;
	}

	/*
	 * Shows the choices (lines "\tchoice N: ...") and runs the event loop until
	 * one is executed or the dialog is closed
	 */
	public void showDialog(ArrayList<String> choices) {
		store = Activator.getDefault().getPreferenceStore();
		shell.setText("Interactive Simulation");
		shell.setLayout(new GridLayout(1, false));

		table = new Table(shell, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.setHeaderVisible(true);
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText(tableTitle);
		for (String choice : choices)
			new TableItem(table, SWT.NONE).setText(choice.trim());
		column.pack();
		table.select(0);

		Button button = new Button(shell, SWT.PUSH);
		button.setText("Execute");
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// With an empty choice list no row is selected, and a click does nothing.
				if (table.getSelectionCount() == 1) {
					selectedChoice = table.getSelection()[0].getText();
					buttonPressed = true;
					stream.println("Selected: " + selectedChoice);
					shell.dispose();
				}
			}
		});
		// remember where the dialog was closed
		shell.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				PreferenceConverter.setValue(store, "stringSimpreviousShellLocation", shell.getLocation());
			}
		});

		shell.pack();
		shell.setLocation(PreferenceConverter.getPoint(store, "stringSimpreviousShellLocation"));
		Display display = shell.getDisplay();
		shell.open();
		while (!shell.isDisposed() && !buttonPressed)
			if (!display.readAndDispatch())
				display.sleep();
	}

	public boolean isButtonPressed() {
		return buttonPressed;
	}

	public Shell getShell() {
		return shell;
	}

	// Spin's number of the selected choice: "choice N: proc ..."
	public int getSelectedChoiceInt() {
		// Call only after isButtonPressed is true, or selectedChoice is null. Example: "choice 3:
		// proc 0" gives substring(7, 8) = "3", so the result is 3.
		return Integer.parseInt(selectedChoice.substring("choice ".length(), selectedChoice.indexOf(':')).trim());
	}
}
