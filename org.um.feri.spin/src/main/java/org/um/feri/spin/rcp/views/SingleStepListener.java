/*
 * Replays one step of a saved simulation output each time the single-step control fires. The
 * enabled state of Stop serves as the marker for a replay in progress. While Stop is off, each
 * click clears the tables and starts a new ReplaySimulation from the output file of the selected
 * model and type, then turns Stop on. While Stop is on, the existing replay is kept and only
 * advanced. Viewer lookup and the saving of rename and join texts match the Run listener.
 */
package org.um.feri.spin.rcp.views;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.msc.MSCViewer;
import org.um.feri.spin.rcp.simulation.ReplaySimulation;

class SingleStepListener implements Listener{
	final SimulationView simulationView;
	
	SingleStepListener(SimulationView simulationView){
		this.simulationView = simulationView;
	}
    
	/*
     * Replays the next step of the recorded simulation
     */
	public void handleEvent(Event event) {
		
    	try{
    		// Failures below are only printed, so the simulation flag and the disabled Run control
    		// stay as set here.
    		Activator.getDefault().simulation = true;
    		
    		simulationView.getRun().setEnabled(false);
    	
	    	//if simulation not stopped (or finished) only go to next step
			if(!simulationView.getStop().getEnabled()){
				simulationView.getVariableValuesTable().removeAll();
				simulationView.getQueueValuesTable().removeAll();
			}
			
			// The model path serves twice: as the prefix for matching a viewer's file and as the
			// stem of the replay output file name.
			String selectedModel = simulationView.getStore().getString("stringSelectedModel"); 
			
			//find appropriate MSC Viewer window
			IEditorReference[] ier = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
			IEditorPart iEditorPart = null;
			for(int i = 0;i < ier.length; i++){
				iEditorPart = ier[i].getEditor(true);
				
				if (iEditorPart instanceof MSCViewer) {
					// Case 1: no open MSC Viewer file -> select MSC Viewer that is initially blank
					if (iEditorPart.getEditorInput().getName().equals("MSC Viewer")) {
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(iEditorPart);
						simulationView.setEditor((MSCViewer)iEditorPart);
						break;
					}
					// Case 2: some file already opened in MSC Viewer -> select editor associated with the selected model
					else {
						IFile file = (IFile)((MSCViewer)iEditorPart).getEditorInput().getAdapter(IFile.class); 
						String modelFullPath = file.getRawLocation().toOSString();
						if (modelFullPath.startsWith(selectedModel)) {
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(iEditorPart);
							simulationView.setEditor((MSCViewer)iEditorPart);
							break;
						}
					}
				}
			}
		    	    		
    		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(simulationView.getEditor());
    		
    		simulationView.getStore().setValue("stringRenameMessages", simulationView.getRenameMessages().getText());
	    	simulationView.getStore().setValue("stringJoinProcesses", simulationView.getJoinProcesses().getText());
	    	
	    	// The suffix follows the type, e.g. model path m.pml with type Guided gives
	    	// m.pml.gui_sim.out. An unknown type leaves the name null, and that null is what the
	    	// replay receives.
	    	String outFilename = null;
	    	if(simulationView.getSimulationType().equals("Random")){
	    		outFilename = selectedModel + ".rnd_sim.out";
	    	}else if(simulationView.getSimulationType().equals("Guided")){
	    		outFilename = selectedModel + ".gui_sim.out";
	    	}else if(simulationView.getSimulationType().equals("Interactive")){
	    		outFilename = selectedModel + ".int_sim.out";
	    	}
    		
    		// A new replay is made when none exists yet or when Stop is off, meaning the last
    		// replay was stopped or finished; otherwise the same replay object moves on one step.
    		if(simulationView.getRst() == null || !simulationView.getStop().getEnabled()){
    			simulationView.setRst(new ReplaySimulation(simulationView.getEditor(), outFilename));
    			simulationView.getStop().setEnabled(true);
    		}

    		simulationView.getRst().setNextStepTrue();
    		simulationView.getRst().updateStepCounter();
    	    // The filter texts are passed again on every step, so edits made between steps apply
    	    // to the next replayed step.
    	    simulationView.getRst().setIgnoreFollowMessagesProcesses(simulationView.getIgnoreMessages().getText(), simulationView.getFollowMessages().getText(), simulationView.getRenameMessages().getText(), simulationView.getJoinProcesses().getText());
	   
    	}catch(Exception e){
    		simulationView.printExceptionToConsole();
    	}
    	
	}
}
