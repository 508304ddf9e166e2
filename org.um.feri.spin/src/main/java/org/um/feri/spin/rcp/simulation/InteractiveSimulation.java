/*
 * Finds the open Promela editor whose file location equals the selected-model preference, starts
 * an interactive-simulation parsing thread on that file, and couples it to an MSC refresh thread
 * that updates the given viewer. Without a matching editor, no threads start.
 * setIgnoreFollowMessagesProcesses forwards filters to the refresh thread.
 */
package org.um.feri.spin.rcp.simulation;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.um.feri.spin.rcp.editors.PromelaEditor;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.msc.MSCViewer;
import org.um.feri.spin.rcp.threads.InteractiveSimulationParsingSpinThread;
import org.um.feri.spin.rcp.threads.MSCRefreshThread;

public class InteractiveSimulation {
	private static String filename = null;
	private InteractiveSimulationParsingSpinThread spinThread; 
	private MSCRefreshThread mscThread;
	private MSCViewer editor;
	IPreferenceStore store;
	
	/**
	 * The refresh thread gets the already started parsing thread, so this start order must be
	 * kept.
	 */
	public InteractiveSimulation(MSCViewer editor) {
		super();
		this.editor = editor;
		filename = getModelFilename();
		if (filename != null) {
			spinThread = new InteractiveSimulationParsingSpinThread(filename);
			spinThread.start();
			mscThread = new MSCRefreshThread(spinThread, editor);
			mscThread.start();			
		}
	}
	
	/**
	 * Passes ignore, follow, rename and process filters straight to the refresh thread.
	 */
	public void setIgnoreFollowMessagesProcesses(String ignore, String follow,  String rename, String process) {
		mscThread.setIgnoreFollowMessages(ignore, follow, rename, process);
	}
	
	/**
	 * Walks the active page's editor references and returns the OS path of the first Promela
	 * editor whose path equals "stringSelectedModel" exactly, or null when none does.
	 */
	public String getModelFilename() {
		String filename = null;
		store = Activator.getDefault().getPreferenceStore();
		String selectedModel = store.getString("stringSelectedModel");
		IEditorReference[] ier = PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow()
									.getActivePage()
									.getEditorReferences();
		for (int i = 0; i < ier.length; i++) {
			// getEditor(true) restores editors that are not yet loaded, so they can be checked.
			IEditorPart editor = ier[i].getEditor(true);
			if (editor instanceof PromelaEditor) {
				IFileEditorInput input = (IFileEditorInput)editor.getEditorInput();
				IFile projectfile = input.getFile(); 
				String modelFileName = projectfile.getRawLocation().toOSString();
				if (modelFileName.compareTo(selectedModel) == 0) {
					filename = modelFileName;
					break; 
				}
			}
		}
		return filename;
	}
}
