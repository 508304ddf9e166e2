/*
 * Starts a simulation when the Run control fires, using the SimulationView it was built with for
 * every widget, store value and simulation object it touches. When no simulation is marked
 * running, it sets the application-wide simulation flag and turns off Run and both step controls.
 * It then clears the variable and queue tables and points the view at an MSC Viewer editor. Next
 * it copies the rename and join texts into the store and creates a Random, Guided or Interactive
 * simulation on that editor. Any exception on the way turns the flag off, turns the three controls
 * back on and prints to the console.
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
import org.um.feri.spin.rcp.simulation.GuidedSimulation;
import org.um.feri.spin.rcp.simulation.InteractiveSimulation;
import org.um.feri.spin.rcp.simulation.RandomSimulation;

class RunListener implements Listener{
	
		final SimulationView simulationView;
		
		RunListener(SimulationView simulationView){
			this.simulationView = simulationView;
		}
		
		/*
	     * Starts a new simulation of the selected type, unless one is already running
	     */
		public void handleEvent(Event event) {
			
			try{
				// A second Run while the view says a simulation is running does nothing at all: no
				// flag, control or table changes.
				if(!simulationView.isSimulationAlreadyRunning()){
	    		
	    		Activator.getDefault().simulation = true;
	    		
	    		// Run and both step controls stay off for the life of the new simulation; only the
	    		// catch block below turns them back on here.
	    		simulationView.getRun().setEnabled(false);
				simulationView.getMessageStep().setEnabled(false);
				simulationView.getSingleStep().setEnabled(false);
	    		
	    		simulationView.getVariableValuesTable().removeAll();
	    		simulationView.getQueueValuesTable().removeAll();
	    		
	    		//find appropriate MSC Viewer window
				IEditorReference[] ier = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
				IEditorPart iEditorPart = null;
				
				// The stored model path is compared by prefix with each viewer file's location
				// below, so a viewer file named as the model path plus any suffix counts as that
				// model's viewer.
				String selectedModel = simulationView.getStore().getString("stringSelectedModel"); 
				
				// The first suitable viewer wins because of the breaks. getEditor(true) restores
				// an editor that is not yet instantiated, so unrestored viewers are checked too.
				for(int i = 0;i < ier.length; i++){
					iEditorPart = ier[i].getEditor(true);
					
					if (iEditorPart instanceof MSCViewer) {
						// A blank viewer, whose input is named "MSC Viewer", is taken as soon as
						// it is reached, without looking at the model path.
						if (iEditorPart.getEditorInput().getName().equals("MSC Viewer")) {
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(iEditorPart);
							simulationView.setEditor((MSCViewer)iEditorPart);
							break;
						}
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
	    		
				//simulation editor window has focus again
	    		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(simulationView.getEditor());
	    		
	    		// The current rename and join texts are saved before the simulation is built, so
	    		// later reads of these store keys see what the user typed for this run.
	    		simulationView.getStore().setValue("stringRenameMessages", simulationView.getRenameMessages().getText());
	    		simulationView.getStore().setValue("stringJoinProcesses", simulationView.getJoinProcesses().getText());

	    		// The type label must match one of the three strings exactly; any other value
	    		// builds no simulation, yet the view is still marked running below.
	    		if(simulationView.getSimulationType().equals("Random")){	    			
	    			simulationView.setRs(new RandomSimulation(simulationView.getEditor()));
	    			simulationView.getRs().setIgnoreFollowMessagesProcesses(simulationView.getIgnoreMessages().getText(), simulationView.getFollowMessages().getText(), simulationView.getRenameMessages().getText(), simulationView.getJoinProcesses().getText());
	    			simulationView.getStop().setEnabled(true);
	    		}else if(simulationView.getSimulationType().equals("Guided")){
	    			simulationView.setGs(new GuidedSimulation(simulationView.getEditor()));
	    			simulationView.getGs().setIgnoreFollowMessagesProcesses(simulationView.getIgnoreMessages().getText(), simulationView.getFollowMessages().getText(), simulationView.getRenameMessages().getText(), simulationView.getJoinProcesses().getText());
	    			simulationView.getStop().setEnabled(true);
	    		}else if(simulationView.getSimulationType().equals("Interactive")){
	    			simulationView.setIs(new InteractiveSimulation(simulationView.getEditor()));
	    			simulationView.getIs().setIgnoreFollowMessagesProcesses(simulationView.getIgnoreMessages().getText(), simulationView.getFollowMessages().getText(), simulationView.getRenameMessages().getText(), simulationView.getJoinProcesses().getText());
	    			// Interactive runs leave Stop off, while Random and Guided turn it on.
	    			simulationView.getStop().setEnabled(false);
	    		}
	    		
	    		// Marked running only after every step above succeeded, so a failure leaves the
	    		// flag off and the next Run tries again.
	    		simulationView.setSimulationAlreadyRunning(true);
	    	}
			}catch(Exception e){
				// no simulation runs: the buttons and flags are as before Run
				Activator.getDefault().simulation = false;
				simulationView.getRun().setEnabled(true);
				simulationView.getMessageStep().setEnabled(true);
				simulationView.getSingleStep().setEnabled(true);
				simulationView.printExceptionToConsole();
			}
    	}
}
