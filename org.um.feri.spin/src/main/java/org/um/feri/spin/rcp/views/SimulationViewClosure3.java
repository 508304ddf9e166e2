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

class SimulationViewClosure3 implements Listener{
	final SimulationView simulationView;
	
	SimulationViewClosure3(SimulationView simulationView){
		this.simulationView = simulationView;
	}
	
	/*
     * Replays the next message of the recorded simulation
     */
	public void handleEvent(Event event) {
    	
    	try{
    		Activator.getDefault().simulation = true;
    		
    		SimulationView.access$1(simulationView).setEnabled(false);
    		
    		//if simulation not stopped (or finished) only go to next message
    		if(!SimulationView.access$16(simulationView).getEnabled()){
	    		SimulationView.access$4(simulationView).removeAll();
	    		SimulationView.access$5(simulationView).removeAll();
    		}
    		
    		//find appropriate MSC Viewer window
			IEditorReference[] ier = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
			IEditorPart iEditorPart = null;
			
			String selectedModel = SimulationView.access$6(simulationView).getString("stringSelectedModel"); 
			
			for(int i = 0;i < ier.length; i++){
				iEditorPart = ier[i].getEditor(true);
				
				if (iEditorPart instanceof MSCViewer) {
					if (iEditorPart.getEditorInput().getName().equals("MSC Viewer")) {
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(iEditorPart);
						SimulationView.access$7(simulationView, (MSCViewer)iEditorPart);
						break;
					}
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

    		SimulationView.access$22(simulationView).setNextMessageTrue();
    		SimulationView.access$22(simulationView).updateStepCounter();
    	    SimulationView.access$22(simulationView).setIgnoreFollowMessagesProcesses(SimulationView.access$14(simulationView).getText(), SimulationView.access$15(simulationView).getText(), SimulationView.access$9(simulationView).getText(), SimulationView.access$10(simulationView).getText());
		   
    	}catch(Exception e){
    		simulationView.printExceptionToConsole();
    	}
	}
}
