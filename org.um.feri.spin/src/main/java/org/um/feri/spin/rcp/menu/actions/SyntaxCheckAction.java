/*
 * Runs a syntax check on the Promela model in the editor that last became the active part, then
 * selects the line the check reports as wrong. selectionChanged tracks the active part and enables
 * the action only for a PromelaEditor. It also stores that model's absolute path in the preference
 * store under "stringSelectedModel". run later reads the path back through getModelFilename, which
 * matches it against the open Promela editors. Failures and the no-editor case are reported on a
 * SpinConsole.
 */
package org.um.feri.spin.rcp.menu.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.um.feri.spin.rcp.actions.SyntaxCheck;
import org.um.feri.spin.rcp.console.SpinConsole;
import org.um.feri.spin.rcp.editors.PromelaEditor;
import org.um.feri.spin.rcp.framework.Activator;

/**
 * Action that runs a syntax check on the model in the active Promela editor
 * and marks the reported error line.
 */
public class SyntaxCheckAction extends Action implements ISelectionListener {

	private final String label = "Syntax Check";
	/**
	 * Holds the last active part if it was a PromelaEditor, otherwise null; run depends on
	 * selectionChanged having set it.
	 */
	private IWorkbenchPart part;
	private TextEditor te;
	IPreferenceStore store;
	SpinConsole promelaConsole;
	MessageConsole console;
	MessageConsoleStream stream;

	/**
	 * Constructs new action.
	 */
	public SyntaxCheckAction(IWorkbenchWindow window) {
		super();
		// Registers with the window's selection service so selectionChanged is called when the
		// active part or selection changes, which keeps part and the enabled state current.
		window.getSelectionService().addSelectionListener(this);
		setText(label);
		setId("org.um.feri.spin.rcp.actions.syntax");
		setActionDefinitionId("org.um.feri.spin.rcp.actions.syntax");		
		setImageDescriptor(Activator.getImageDescriptor("/icons/validate.gif"));
	}

	/**
	 * Runs action.
	 */
	public void run() {
		try {
			if (part != null) {
				// part only ever holds a PromelaEditor here, and this cast treats it as a
				// TextEditor; a failing cast lands in the catch below.
				te = (TextEditor) part;
			    // Null when no open Promela editor's path equals the stored selected-model path.
			    String location = getModelFilename();
				IFileEditorInput input = (IFileEditorInput) te.getEditorInput();
				IFile projectfile = input.getFile();
				SyntaxCheck sc = new SyntaxCheck("Syntax Check");
				sc.setResourceAndPath(projectfile, location);
				// The returned value is not used here; only line_error is read afterwards.
				sc.checkSyntax();
				// Select the reported error line in the editor
				ITextEditor editor = (ITextEditor) part;
				IDocument document = editor.getDocumentProvider()
						.getDocument(editor.getEditorInput());
				if (document != null && sc.line_error > 0) {

					int i = document.getLineOffset(sc.line_error - 1);
					// getLineLength includes the line delimiter, so the selection covers the whole
					// line up to and including its end.
					int j = i + document.getLineLength(sc.line_error - 1);

					editor.selectAndReveal(i, j - i);
				}
			} else {
				// Reached when the last active part was not a Promela editor.
				setConsole();
				console = promelaConsole.findCreateConsole();
				stream = console.newMessageStream();
				stream.println("Unable to start.");
			}
		} catch (Exception e) {
			// promelaConsole may still be null here, so a new one is set up before the exception
			// text is printed.
			setConsole();
			promelaConsole.findCreateConsole().newMessageStream().println("Stopped by an error: " + e);
		}

	}

	/**
	 * Determines if action should be enabled depending on selection.
	 * 
	 * @see ISelectionListener#selectionChanged(IWorkbenchPart, ISelection)
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		store = Activator.getDefault().getPreferenceStore();

		if (part instanceof PromelaEditor) {
			this.part = part;
			// put full path to selected model in preferences
			IFile file = (IFile) ((PromelaEditor) part).getEditorInput()
			.getAdapter(IFile.class);
			// Absolute file-system path of the model, in the platform's own path format.
			String modelFullPath = file.getRawLocation().toOSString();

			// set string in preference store
			store.setValue("stringSelectedModel", modelFullPath);
			setEnabled(true);
		} else {
			this.part = null;
			setEnabled(false);
		}
	}

	public void setConsole() {
		// A new SpinConsole is made on every call and labelled with this action's name;
		// findCreateConsole is then called on it.
		promelaConsole = new SpinConsole();
		promelaConsole.file = "";
		promelaConsole.parentAction = "Syntax Check";
	}

	public String getModelFilename() {
		String filename = null;
		store = Activator.getDefault().getPreferenceStore();
		String selectedModel = store.getString("stringSelectedModel");

		// Walks every editor reference on the active page. getEditor(true) restores editors not
		// yet instantiated so their inputs can be compared. Returns the matching path, or null
		// when none matches.
		IEditorReference[] ier = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage()
				.getEditorReferences();
		for (int i = 0; i < ier.length; i++) {
			IEditorPart editor = ier[i].getEditor(true);
			if (editor instanceof PromelaEditor) {
				IFileEditorInput input = (IFileEditorInput) editor
						.getEditorInput();
				IFile projectfile = input.getFile();
				String modelFileName = projectfile.getRawLocation().toOSString();
				if (modelFileName.compareTo(selectedModel) == 0) {
					filename = modelFileName;
				}
			}
		}
		return filename;
	}
}
