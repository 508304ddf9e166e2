/*
 * Runs a Spin redundancy check on the Promela model in the selected editor and, when the check
 * reports an error line, selects that line in the editor. Selecting a PromelaEditor stores its
 * full path under the "stringSelectedModel" preference, keeps the part and enables the action. run
 * resolves that path against the open editors and passes it, with the workspace file, to
 * RedundancyCheck. Any exception during run is caught and reported to a new SpinConsole.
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
import org.um.feri.spin.rcp.actions.RedundancyCheck;
import org.um.feri.spin.rcp.console.SpinConsole;
import org.um.feri.spin.rcp.editors.PromelaEditor;
import org.um.feri.spin.rcp.framework.Activator;

public class RedundancyCheckAction extends Action implements ISelectionListener {
	private final String label = "Redundancy Check";
	private IWorkbenchPart part;

	// promela editor
	private TextEditor te;
	/**
	 * Refreshed on every selection change and every path lookup.
	 */
	IPreferenceStore store;

	SpinConsole promelaConsole;
	MessageConsole console;
	MessageConsoleStream stream;

	public RedundancyCheckAction(IWorkbenchWindow window) {
		window.getSelectionService().addSelectionListener(this);
		setText(label);
		setId("org.um.feri.spin.rcp.actions.redundancy");
		setActionDefinitionId("org.um.feri.spin.rcp.actions.redundancy");
		setImageDescriptor(Activator.getImageDescriptor("/icons/template_obj.gif"));
	}

	public void run() {
		try {
			if(part != null) {
				// get Promela file (location and name)
				te = (TextEditor) part;
				// The path comes from the preference written in selectionChanged; it is null if no
				// open Promela editor matches it.
				String location = getModelFilename();
				IFileEditorInput input = (IFileEditorInput) te.getEditorInput();
				IFile projectfile = input.getFile(); 
				// start redundancy check
				RedundancyCheck rc = new RedundancyCheck(label);
				rc.setResourceAndPath(projectfile, location);
				// Runs synchronously, so line_error can be read right after it returns.
				rc.checkRedundancy();
				// get current editor's textarea contents
				ITextEditor editor = (ITextEditor) part;
				IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
				// jump to error in redundancy check point
				if(document != null && rc.line_error > 0){
					int i = document.getLineOffset((rc.line_error - 1));
					int j = i + document.getLineLength(rc.line_error - 1);
					editor.selectAndReveal(i, j-i);
				}
			}
			else {
				// report in the console that the check cannot start
				setConsole();
				console = promelaConsole.findCreateConsole();
				stream = console.newMessageStream();
				stream.println("Unable to start.");
			}
		}
		catch(Exception e) {
			// The console's file is left empty because the error is not tied to a chosen file.
			setConsole();
			promelaConsole.findCreateConsole().newMessageStream().println("Stopped by an error: " + e);
		}
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		store = Activator.getDefault().getPreferenceStore();

		if (part instanceof PromelaEditor){
			this.part = part;
			IFile file = (IFile) ((PromelaEditor) part).getEditorInput().getAdapter(IFile.class);
			String modelFullPath = file.getRawLocation().toOSString();
			// Writing the path here lets getModelFilename, and the other actions that read this
			// key, find the same model later.
			store.setValue("stringSelectedModel", modelFullPath);
			setEnabled(true);
		}
		else {
			this.part = null;
			setEnabled(false); 
		}
	}

	public void setConsole() {
		promelaConsole = new SpinConsole();
		promelaConsole.file = "";
		promelaConsole.parentAction = label;
	}

	/**
	 * Scans all open editors, restoring each one, and returns the path of the Promela editor equal
	 * to the stored selection. Returns null if none matches, and the last match if several do.
	 */
	public String getModelFilename() {
		String filename = null;
		store = Activator.getDefault().getPreferenceStore();

		String selectedModel = store.getString("stringSelectedModel");

		IEditorReference ier[] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();

		for (int i = 0; i < ier.length; i++) {
			IEditorPart editor = ier[i].getEditor(true); 
			if(editor instanceof PromelaEditor) {
				IFileEditorInput input = (IFileEditorInput) editor.getEditorInput();
				IFile projectfile = input.getFile(); 
				String modelFileName = projectfile.getRawLocation().toOSString();
				if(modelFileName.compareTo(selectedModel) == 0)
					filename = modelFileName;	
			}
		}

		return filename;    	
	}

}
