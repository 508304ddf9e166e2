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

class SimulationViewClosure4 implements Listener{
	final SimulationView simulationView;
	
	SimulationViewClosure4(SimulationView simulationView){
		this.simulationView = simulationView;
	}
    
	/*
     * Replays the next step of the recorded simulation
     */
	public void handleEvent(Event event) {
		
    	try{
    		Activator.getDefault().simulation = true;
    		
    		SimulationView.access$1(simulationView).setEnabled(false);
    	
	    	//if simulation not stopped (or finished) only go to next step
			if(!SimulationView.access$16(simulationView).getEnabled()){
				SimulationView.access$4(simulationView).removeAll();
				SimulationView.access$5(simulationView).removeAll();
			}
			
			String selectedModel = SimulationView.access$6(simulationView).getString("stringSelectedModel"); 
			
			//find appropriate MSC Viewer window
			IEditorReference[] ier = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
			IEditorPart iEditorPart = null;
			for(int i = 0;i < ier.length; i++){
				iEditorPart = ier[i].getEditor(true);
				
				if (iEditorPart instanceof MSCViewer) {
					// Case 1: no open MSC Viewer file -> select MSC Viewer that is initially blank
					if (iEditorPart.getEditorInput().getName().equals("MSC Viewer")) {
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(iEditorPart);
						SimulationView.access$7(simulationView, (MSCViewer)iEditorPart);
						break;
					}
					// Case 2: some file already opened in MSC Viewer -> select editor associated with the selected model
					else {
						IFile file = (IFile)((MSCViewer)iEditorPart).getEditorInput().getAdapter(IFile.class); 
						String modelFullPath = file.getRawLocation().toOSString();
						if (modelFullPath.startsWith(selectedModel)) {
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(iEditorPart);
							SimulationView.access$7(simulationView, (MSCViewer)iEditorPart);
							break;
						}
					}
				}
			}
		    	    		
    		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(SimulationView.access$8(simulationView));
    		
    		SimulationView.access$6(simulationView).setValue("stringRenameMessages", SimulationView.access$9(simulationView).getText());
	    	SimulationView.access$6(simulationView).setValue("stringJoinProcesses", SimulationView.access$10(simulationView).getText());
	    	
	    	String outFilename = null;
	    	if(SimulationView.access$11(simulationView).equals("Random")){
	    		outFilename = selectedModel + ".rnd_sim.out";
	    	}else if(SimulationView.access$11(simulationView).equals("Guided")){
	    		outFilename = selectedModel + ".gui_sim.out";
	    	}else if(SimulationView.access$11(simulationView).equals("Interactive")){
	    		outFilename = selectedModel + ".int_sim.out";
	    	}
    		
    		if(SimulationView.access$22(simulationView) == null || !SimulationView.access$16(simulationView).getEnabled()){
    			SimulationView.access$23(simulationView, new ReplaySimulation(SimulationView.access$8(simulationView), outFilename));
    			SimulationView.access$16(simulationView).setEnabled(true);
    		}

    		SimulationView.access$22(simulationView).setNextStepTrue();
    		SimulationView.access$22(simulationView).updateStepCounter();
    	    SimulationView.access$22(simulationView).setIgnoreFollowMessagesProcesses(SimulationView.access$14(simulationView).getText(), SimulationView.access$15(simulationView).getText(), SimulationView.access$9(simulationView).getText(), SimulationView.access$10(simulationView).getText());
	   
    	}catch(Exception e){
    		simulationView.printExceptionToConsole();
    	}
    	
	}
}
