/*
 * Menu action that exports the message sequence chart shown in an MSCViewer to a user-chosen .msc
 * file. It is enabled only while an MSCViewer part is active. run builds the simulation output
 * path from the selected model and a simulation-mode preference, then asks for a target file in a
 * save dialog opened at the model's folder. The work is handed to ExportMSCRunnable inside a
 * progress dialog. The runnable reads filename and store back through the package-private
 * accessors and clears filename when done, so these fields carry state from run to the runnable.
 */
package org.um.feri.spin.rcp.menu.actions;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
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

public class ExportMSCAction extends Action implements ISelectionListener{
	private final String label = "Export to MSC";
	SpinConsole promelaConsole;
    MessageConsole console;
    MessageConsoleStream stream;
	private IWorkbenchPart part = null;
	/**
	 * Holds the simulation output path from run until the runnable finishes; it is reset to null
	 * after each export.
	 */
	private String filename = null;
	private IPreferenceStore store;
	
	public ExportMSCAction(IWorkbenchWindow window){
		window.getSelectionService().addSelectionListener(this);
		setText(label);
		setId(ICommandIds.CMD_EXPORTMSC);
		setActionDefinitionId(ICommandIds.CMD_EXPORTMSC);
		setImageDescriptor(Activator.getImageDescriptor("/icons/export_wiz.gif"));
	}

	public void run(){
		if(part != null && part instanceof MSCViewer){
			try{
				filename = getModelFilename();
				store = Activator.getDefault().getPreferenceStore();
				
				// Mode 0 appends ".rnd_sim.out", 1 appends ".gui_sim.out", and any other value
				// appends ".int_sim.out"; for example, "/m/a.pml" with mode 1 becomes
				// "/m/a.pml.gui_sim.out".
				if(store.getInt("stringSimRandomGuided") == 0)
					filename=filename+".rnd_sim.out";
				else if(store.getInt("stringSimRandomGuided") == 1)
					filename=filename+".gui_sim.out";
				else
					filename=filename+".int_sim.out";
				
				// This temporary shell only parents the save dialog and is disposed as soon as
				// open returns.
				Shell shell = new Shell(Display.getDefault());
				FileDialog fileDialog = new FileDialog(shell, SWT.SAVE); 
		
				fileDialog.setText("Export to MSC");
				String[] fileTypesNames = new String[] {"MSC Files (*.msc)", "All Files (*.*)"};
				String[] fileTypes = new String[] {"*.msc", "*.*"};
				fileDialog.setFilterNames(fileTypesNames);
				fileDialog.setFilterExtensions(fileTypes);
				fileDialog.setFilterPath(getModelFolder());
				
				// Null when the user cancels the dialog.
				final String fileexport = fileDialog.open();
				shell.dispose();
				
		    	// The console is named after the simulation output path built above.
		    	setConsole(filename);
				console = promelaConsole.findCreateConsole();
			    stream = console.newMessageStream();
				stream.println("Exporting to MSC ...");
				
				if(fileexport != null){
					ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
					try{
						// Perform time-consuming task
						dialog.run(true, false, new ExportMSCRunnable(this, fileexport));
				    }
				    catch(InvocationTargetException e){// Use e.getTargetException() to determine cause
				    	e.printStackTrace();
				    }
				    catch(InterruptedException e){
				    	e.printStackTrace();
				    }
				}
				else{
					stream.println("Export canceled.");
				}
			}
			catch(Exception e){
				// Any exception in the steps above, such as a failed editor lookup, is reported on
				// a fresh console stream.
				setConsole(filename);
				promelaConsole.findCreateConsole().newMessageStream().println("No content to export: " + e);
			}
		}
	}

	/**
	 * For example, "  a   b\t\tc" becomes "a b c". Space runs and tab runs are replaced
	 * separately, so a space run followed by a tab run leaves two spaces.
	 */
	String replaceMultiSpace(String _line){
    	if(_line.startsWith(" ")){
    		_line = _line.replaceFirst("[ ]+", ""); 
    	}
		_line = _line.replaceAll("([ ]+)|([\t]+)", " "); 
		return _line;
	}
	 
	/**
	 * Returns s1's elements followed by s2's, so {"-vpl","x"} plus {"-hmp"} gives three elements.
	 * Neither array may be null.
	 */
	public static final String[] concat(String[] s1, String[] s2){
	    String[] erg = new String[s1.length + s2.length];
	    System.arraycopy(s1, 0, erg, 0, s1.length);
	    System.arraycopy(s2, 0, erg, s1.length, s2.length);
	    return erg;
	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection selection){
		if(part instanceof MSCViewer){
			this.part = part;
			setEnabled(true);
		}
		else{
			this.part = null;
			setEnabled(false);
		}
	}
	
	public void setConsole(String input){
    	promelaConsole = new SpinConsole();
		promelaConsole.file = input;
		promelaConsole.parentAction = "Export MSC";
    }
	
	/**
	 * Returns everything before the last separator: "/m/a.pml" gives "/m". A path with no
	 * separator gives an empty string.
	 */
	public String getFolder(String path){
		int lastChar = 0;
		for(int i=0; i<path.length(); i++){
			if(path.charAt(i) == File.separatorChar)
				lastChar = i;
		}
		return path.substring(0, lastChar);
	}
	
    public String getModelFilename(){
        String filename  = null;
        store = Activator.getDefault().getPreferenceStore();
        String selectedModel = store.getString("stringSelectedModel");
        
    	IEditorReference[] ier = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
    	for(int i=0;i<ier.length;i++){
	    	IEditorPart editor = ier[i].getEditor(true);
	    	
	    	if(editor instanceof PromelaEditor){
				IFileEditorInput input = (IFileEditorInput) editor.getEditorInput();
				IFile projectfile = input.getFile();
				String modelFileName = projectfile.getRawLocation().toOSString();
				if(modelFileName.compareTo(selectedModel) == 0)
					filename = modelFileName;
	    	}
		} 
		return filename;
    }
    
    /**
     * Matches editors the same way getModelFilename does, then cuts at the last separator as
     * getFolder does. Returns null when no editor matches.
     */
    public String getModelFolder(){
    	String modelFolder = null;
    	
        store = Activator.getDefault().getPreferenceStore();
        String selectedModel = store.getString("stringSelectedModel");
        
        IEditorReference[] ier = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
        for(int i=0;i<ier.length;i++){
            IEditorPart editor = ier[i].getEditor(true);
            
            if(editor instanceof PromelaEditor){
                IFileEditorInput input = (IFileEditorInput) editor.getEditorInput();
                IFile projectfile = input.getFile();
                String modelFileName = projectfile.getRawLocation().toOSString();
                if(modelFileName.compareTo(selectedModel) == 0){
                	
                	int lastChar = 0;
            		for(int j=0; j<modelFileName.length(); j++){
            			if(modelFileName.charAt(j) == File.separatorChar)
            				lastChar = j;
            		}
                    modelFolder = modelFileName.substring(0, lastChar);
                }
            }
        }
        return modelFolder;
    }

    String getFilename(){
    	return filename;
    }

    IPreferenceStore getStore(){
    	return store;
    }

    void setFilename(String filename){
    	this.filename = filename;
    }
}
