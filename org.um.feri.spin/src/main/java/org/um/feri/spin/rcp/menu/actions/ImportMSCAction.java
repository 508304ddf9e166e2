/*
 * Lets the user pick a Spin simulation trail file and merges its parsed processes and messages
 * into the message-sequence-chart viewer that is currently selected. The selection listener keeps
 * part pointing at an MSCViewer and enables the action only then. run opens a file dialog that
 * starts in the selected model's folder, parses the chosen file under a progress dialog, and hands
 * both lists to the viewer. Progress and failures go to a SpinConsole created for each run, whose
 * file field holds the chosen path.
 */
package org.um.feri.spin.rcp.menu.actions;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.um.feri.spin.rcp.console.SpinConsole;
import org.um.feri.spin.rcp.editors.PromelaEditor;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.msc.MSCViewer;
import org.um.feri.spin.rcp.msc_parser.MSCMessageParsed;
import org.um.feri.spin.rcp.msc_parser.MSCParser;
import org.um.feri.spin.rcp.msc_parser.MSCProcessParsed;

public class ImportMSCAction extends Action implements ISelectionListener {
	/**
	 * Reassigned from the plugin's preference store on each getModelFolder call.
	 */
	public IPreferenceStore store;
	private final String label = "Import Trail";

	SpinConsole promelaConsole;
	MessageConsole console;
	MessageConsoleStream stream;
	private IWorkbenchPart part = null;
	/**
	 * Filled by the parser inside the progress runnable and read after the dialog returns, so
	 * these fields carry the results out of the worker thread.
	 */
	ArrayList<MSCProcessParsed> processList;
	ArrayList<MSCMessageParsed> messageList;

	public ImportMSCAction(IWorkbenchWindow window) {
		window.getSelectionService().addSelectionListener(this);
		setText(label);
		setId("org.um.feri.spin.rcp.actions.importmsc");
		setActionDefinitionId("org.um.feri.spin.rcp.actions.importmsc");
		setImageDescriptor(Activator.getImageDescriptor("/icons/import_wiz.gif"));
	}

	public void run() {
		if (part != null) {
			// A temporary shell parents the file dialog and is disposed as soon as the dialog
			// returns.
			Shell shell = new Shell(Display.getDefault());
			FileDialog fileDialog = new FileDialog(shell);
			fileDialog.setText("Import Trail");
			String[] fileTypesNames = { "Spin Simulation Trail Files (*.out)", "All Files (*.*)" };
			String[] fileTypes = { "*.out", "*.*" };
			fileDialog.setFilterNames(fileTypesNames);
			fileDialog.setFilterExtensions(fileTypes);
			// This is null when no open Promela editor matches the selected model, which leaves
			// the dialog at its default folder.
			fileDialog.setFilterPath(getModelFolder());

			String file = fileDialog.open();
			shell.dispose();

			// The console is set up before the null check, so a cancelled dialog still reports to
			// it; file is null in that case.
			setConsole(file);

			console = promelaConsole.findCreateConsole();
			stream = console.newMessageStream();

			stream.println("Importing trail ...");
			if (file != null) {
				// infinite progress monitor
				ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
				try {
					// fork=true runs the parse off the UI thread; cancelable=false means the
					// monitor offers no cancel button, and the UNKNOWN total shows an
					// indeterminate bar.
					dialog.run(true, false, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							monitor.beginTask("Parsing trail ...", IProgressMonitor.UNKNOWN);
							// Start parsing
							MSCParser parser = new MSCParser();
							parser.setUpdatingSteps(false);
							parser.withFilename(file);
							processList = parser.getProcessList();
							messageList = parser.getMessageList();
							stream.println("Simulation trail file " + file + " imported.\n");
							monitor.done();
						}
					});

				} catch (InvocationTargetException e) {
					// the viewer keeps its content
					stream.println("Simulation trail file " + file + " could not be imported: " + e.getCause() + "\n");
					return;
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupted run is only printed to stderr, with nothing written to the
					// console or the viewer.
					return;
				}

				((MSCViewer) part).addToMSCDocument(processList, messageList);
			} else
				stream.println("Import canceled.");
		}
	}

	public void setConsole(String input) {
		promelaConsole = new SpinConsole();
		promelaConsole.file = input;
		promelaConsole.parentAction = label;
	}

	/**
	 * Called by the window's selection service on each part change. Only an MSCViewer is kept,
	 * which lets run cast part without checking.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (part instanceof MSCViewer) {
			this.part = part;
			setEnabled(true);
		} else {
			this.part = null;
			setEnabled(false);
		}
	}

	/**
	 * Returns the directory of the open Promela editor whose file path equals the
	 * "stringSelectedModel" preference, which the other actions write when a Promela editor is
	 * selected. Returns null if no editor matches; if several match, the last one wins.
	 */
	public String getModelFolder() {
		String modelFolder = null;

		store = Activator.getDefault().getPreferenceStore();

		String selectedModel = store.getString("stringSelectedModel");

		IEditorReference ier[] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();

		for (int i = 0; i < ier.length; i++) {
			// getEditor(true) restores editors that are not yet instantiated, so their input can
			// be read.
			IEditorPart editor = ier[i].getEditor(true);
			if (editor instanceof PromelaEditor) {
				IFileEditorInput input = (IFileEditorInput) editor.getEditorInput();
				IFile projectfile = input.getFile();
				String modelFileName = projectfile.getRawLocation().toOSString();
				if (modelFileName.compareTo(selectedModel) == 0) {
					int lastChar = 0;
					// Finds the index of the last separator. For C:\models\a.pml it is 9, giving
					// C:\models; a path with no separator keeps index 0 and yields an empty
					// folder.
					for (int j = 0; j < modelFileName.length(); j++) {
						if (modelFileName.charAt(j) == File.separatorChar)
							lastChar = j;
					}
					modelFolder = modelFileName.substring(0, lastChar);
				}
			}
		}

		return modelFolder;
	}
}
