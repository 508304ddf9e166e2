/*
 * Lets the user review verification settings in a one-page preference dialog, then starts a Spin
 * verification of the last active Promela model. selectionChanged only tracks whether a
 * PromelaEditor is the active part. The model path comes from the "stringSelectedModel"
 * preference, such as the value SyntaxCheckAction writes, and getModelFilename matches it against
 * open editors. Depending on the iterative bitstate refinement setting, a syntax check may run
 * before verification. Errors and the no-editor case go to a SpinConsole.
 */
package org.um.feri.spin.rcp.menu.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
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
import org.um.feri.spin.rcp.actions.SyntaxCheck;
import org.um.feri.spin.rcp.console.SpinConsole;
import org.um.feri.spin.rcp.editors.PromelaEditor;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.preferences.SpinVerificationPreferencePage;
import org.um.feri.spin.rcp.spin_comm.Verification;

/**
 * Action that shows the verification settings and starts verification of the
 * model in the active Promela editor.
 */
public class VerificationAction extends Action implements ISelectionListener {
	
	private final String label = "Verification";
	private IWorkbenchPart part;
	private TextEditor te;
	IPreferenceStore store;
	SpinConsole promelaConsole;
	MessageConsole console;
	MessageConsoleStream stream;
	
	/**
	 * Constructs new action.
	 */
	public VerificationAction(IWorkbenchWindow window) {
		super();
		// Subscribes to selection changes so the enabled state follows the active part.
		window.getSelectionService().addSelectionListener(this);
        setText(label);
        setId("org.um.feri.spin.rcp.actions.verification");
        setActionDefinitionId("org.um.feri.spin.rcp.actions.verification");
        setImageDescriptor(Activator.getImageDescriptor("/icons/command_obj2.gif"));
    }
	
	/**
	 * Runs action.
	 */
	public void run() {
		try {
            // open preference window and allow change of default verification parameters
			IPreferencePage page = new SpinVerificationPreferencePage(label);
	
	        PreferenceManager mgr = new PreferenceManager();
	        // A manager with a single root node makes the dialog show only this page.
	        IPreferenceNode node = new PreferenceNode("1", page);
	        mgr.addToRoot(node);
	
	        // No parent shell is given to the dialog.
	        PreferenceDialog dialog = new PreferenceDialog(null, mgr);
	        // create builds the dialog controls, which setMessage needs, before the blocking open.
	        dialog.create();
	        dialog.setMessage(page.getTitle());
	        dialog.open();
	        // continue unless the dialog was cancelled
	        if (dialog.getReturnCode() != Window.CANCEL) {
				if (part != null) {
					// part only ever holds a PromelaEditor, set in selectionChanged.
					te = (TextEditor) part;
	
				    // Besides finding the path, this call assigns store, which the next check
				    // reads. Nothing else in this class sets store, so the check must stay after
				    // this call.
				    String location = getModelFilename();
					IFileEditorInput input = (IFileEditorInput) te.getEditorInput();
					IFile projectfile = input.getFile();
					// With the setting at 0, a syntax check runs first and verification starts
					// only when checkSyntax returns false; any other value starts verification
					// directly without the check.
					if (store.getInt("stringApplyIterativeBitstateSearchRefinement") == 0) {
						SyntaxCheck sc = new SyntaxCheck("Verification");
						sc.setResourceAndPath(projectfile, location);
						if (sc.checkSyntax() == false) {
							// location can be null when no open Promela editor matches the stored
							// path.
							new Verification(location);
						}
					} else {
						new Verification(location);
					}
				} else {
					// Reached when the last active part was not a Promela editor.
					setConsole();
					console = promelaConsole.findCreateConsole();
					stream = console.newMessageStream();
					stream.println("Unable to start.");
				}
	        }
		} catch (Exception e) {
			// promelaConsole may not exist yet, so a new console is set up before the exception is
			// printed.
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
        // Unlike SyntaxCheckAction, this listener does not store the model path.
        if (part instanceof PromelaEditor) {
            this.part = part;
            setEnabled(true);
        } else {
            this.part = null;
            setEnabled(false);
        }
    }

	public void setConsole() {
		// Creates a new SpinConsole on each call, labelled "Verification".
		promelaConsole = new SpinConsole();
		promelaConsole.file = "";
		promelaConsole.parentAction = "Verification";
	}
	/**
	 * Scans all editors on the active page, restoring ones not yet opened, and returns the path of
	 * the Promela editor whose file equals the stored selected model, or null if none does.
	 */
	public String getModelFilename() {
		String filename = null;
		store = Activator.getDefault().getPreferenceStore();
		String selectedModel = store.getString("stringSelectedModel");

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
