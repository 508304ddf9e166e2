/*
 * Menu action that opens the automata view for the Promela model chosen in the preferences. It
 * follows the workbench selection, so it is enabled only while a PromelaEditor is active. When
 * run, it asks the configured Spin executable for its version and shows a preference dialog. It
 * then finds the matching model among the open editors, runs a syntax check and only after that
 * constructs AutomataView. Messages go to a SpinConsole stream that run creates anew on each call.
 */
package org.um.feri.spin.rcp.menu.actions;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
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
import org.um.feri.spin.rcp.actions.AutomataView;
import org.um.feri.spin.rcp.actions.SyntaxCheck;
import org.um.feri.spin.rcp.console.SpinConsole;
import org.um.feri.spin.rcp.editors.PromelaEditor;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.preferences.AutomataViewPreferencePage;

public class AutomataViewAction extends Action implements ISelectionListener{
	private final String label = "Automata View";
	private IWorkbenchPart part;
	private TextEditor te;
	/**
	 * Reassigned from Activator's preference store by getSpinVersion and getModelFilename on every
	 * call.
	 */
	IPreferenceStore store;

    SpinConsole promelaConsole;
    MessageConsole console;
    MessageConsoleStream stream;
    
	public AutomataViewAction(IWorkbenchWindow window){
		// Only selectionChanged sets part, so without this registration part would stay null and
		// run would print "Unable to start." instead.
		window.getSelectionService().addSelectionListener(this);
		setText(label);
		setId(ICommandIds.CMD_AUTOMATA_VIEW);
		setActionDefinitionId(ICommandIds.CMD_AUTOMATA_VIEW);
		setImageDescriptor(Activator.getImageDescriptor("/icons/resource_model.gif"));
	}
	
	public void run(){
		try{
			setConsole();
		    // The stream is created before the version check so the too-old message and the catch
		    // below have somewhere to write.
		    console = promelaConsole.findCreateConsole();
		    stream = console.newMessageStream();
		    
			String[] spinVersionTokens = getSpinVersion().split("\\.");
			// Major and minor numbers are joined as digits: "6.4.9" gives 64, which passes the
			// threshold of 60, while "5.2.5" gives 52. A null version or one without a dot throws
			// here and ends in the catch.
			int lowestSpinVersionRequired = Integer.parseInt(spinVersionTokens[0]+spinVersionTokens[1]);
			
			if(lowestSpinVersionRequired >= 60){
			    IPreferencePage page = new AutomataViewPreferencePage(label);

				PreferenceManager mgr = new PreferenceManager();
				IPreferenceNode node = new PreferenceNode("1", page);
				mgr.addToRoot(node);
				
				// create a preference dialog
				PreferenceDialog dialog = new PreferenceDialog(null, mgr);
				// The dialog's message area exists only after create(), so setMessage must follow
				// it.
				dialog.create();
				dialog.setMessage(page.getTitle());

				// open the dialog as modal
				dialog.open();

				// process the selections
				if(dialog.getReturnCode() != PreferenceDialog.CANCEL){
					// Run Automata View
					if(part != null){ 
						// selectionChanged stores only PromelaEditor instances, so a non-null part
						// can be cast here.
						te = ((TextEditor) part);	
						
						// Obtain filename
						String location = getModelFilename();
						
						IFileEditorInput input = (IFileEditorInput) te.getEditorInput();
						IFile projectfile = input.getFile();
						
						// Check syntax of the Promela model first
						SyntaxCheck sc = new SyntaxCheck(label);
						sc.setResourceAndPath(projectfile, location);
	
						// AutomataView is constructed only when the check on the editor's file and
						// the chosen path returns false.
						if(!sc.checkSyntax()){
							new AutomataView(location);
						}
					}
					else{
						stream.println("Unable to start.");
					}
				}
			}
			else{
				printMessageToConsole(stream,  "Spin Version 6.0.0 or higher is required for Automata View.");
			}
		} catch(Exception e){
			printMessageToConsole(stream, "Stopped by an error: " + e);
		}
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection){
		// Any part other than a PromelaEditor clears the stored part and disables the action.
		if(part instanceof PromelaEditor){
			this.part = part;
			setEnabled(true);
		}
		else{
			this.part = null;
			setEnabled(false);
		}
	}
	
	public void setConsole(){
		promelaConsole = new SpinConsole();
		// An empty file name and this action's label identify the console.
		promelaConsole.file = "";
		promelaConsole.parentAction = label;
	}
	
	public void printMessageToConsole(MessageConsoleStream stream, String line){
		// Printing failures, including a null stream, are ignored, so reporting an error never
		// raises a second exception.
		try{
			stream.println(line);
		}
		catch(Exception e){}
	}
	
	private String getSpinVersion(){
		store = Activator.getDefault().getPreferenceStore();
		String line = "";
		String[] spinFirstLineTokens = null;
		String spinVersion = null;
		// The executable path comes from the "stringSpinPath" preference and is run with -V.
		// Merging stderr means the version line is read whichever stream it is printed on.
		String[] spinCommand = new String[] {store.getString("stringSpinPath"), "-V"};
		ProcessBuilder pb = new ProcessBuilder(spinCommand);
		pb.redirectErrorStream(true);
		try{
			Process proc = pb.start();
			BufferedReader inputFromSpin = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			while((line = inputFromSpin.readLine()) != null){
				// Takes the third space-separated token, so "Spin Version 6.4.9 -- ..." yields
				// "6.4.9". If several lines match, the last one wins. If none match, null is
				// returned.
				if(line.startsWith("Spin Version")){
					spinFirstLineTokens = line.split(" ");
					spinVersion = spinFirstLineTokens[2];
				}
			}
			inputFromSpin.close();
			return spinVersion;
		} catch(Exception ex){
			ex.printStackTrace();
			return spinVersion;
		}
	}
	
    public String getModelFilename(){
        String filename  = null;
        store = Activator.getDefault().getPreferenceStore();
        String selectedModel = store.getString("stringSelectedModel");
        
    	// Scans every open editor reference. getEditor(true) restores editors that have not been
    	// instantiated yet.
    	IEditorReference[] ier = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
    	for(int i=0;i<ier.length;i++){
	    	IEditorPart editor = ier[i].getEditor(true);
	    	
	    	if(editor instanceof PromelaEditor){
				IFileEditorInput input = (IFileEditorInput) editor.getEditorInput();
				IFile projectfile = input.getFile();
				String modelFileName = projectfile.getRawLocation().toOSString();
				// Exact string comparison against the OS-specific raw location. If several editors
				// match, the last one wins.
				if(modelFileName.compareTo(selectedModel) == 0)
					filename = modelFileName;
	    	}
		} 
		return filename;
    }
}
