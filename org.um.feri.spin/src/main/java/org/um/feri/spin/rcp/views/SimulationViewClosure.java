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

class SimulationViewClosure implements Listener{
	
		final SimulationView simulationView;
		
		SimulationViewClosure(SimulationView simulationView){
			this.simulationView = simulationView;
		}
		
		/*
	     * Starts a new simulation of the selected type, unless one is already running
	     */
		public void handleEvent(Event event) {
			
			try{
				if(!SimulationView.access$0(simulationView)){
	    		
	    		Activator.getDefault().simulation = true;
	    		
	    		SimulationView.access$1(simulationView).setEnabled(false);
				SimulationView.access$2(simulationView).setEnabled(false);
				SimulationView.access$3(simulationView).setEnabled(false);
	    		
	    		SimulationView.access$4(simulationView).removeAll();
	    		SimulationView.access$5(simulationView).removeAll();
	    		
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
	    		
				//simulation editor window has focus again
	    		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(SimulationView.access$8(simulationView));
	    		
	    		SimulationView.access$6(simulationView).setValue("stringRenameMessages", SimulationView.access$9(simulationView).getText());
	    		SimulationView.access$6(simulationView).setValue("stringJoinProcesses", SimulationView.access$10(simulationView).getText());

	    		if(SimulationView.access$11(simulationView).equals("Random")){	    			
	    			SimulationView.access$12(simulationView, new RandomSimulation(SimulationView.access$8(simulationView)));
	    			SimulationView.access$13(simulationView).setIgnoreFollowMessagesProcesses(SimulationView.access$14(simulationView).getText(), SimulationView.access$15(simulationView).getText(), SimulationView.access$9(simulationView).getText(), SimulationView.access$10(simulationView).getText());
	    			SimulationView.access$16(simulationView).setEnabled(true);
	    		}else if(SimulationView.access$11(simulationView).equals("Guided")){
	    			SimulationView.access$17(simulationView, new GuidedSimulation(SimulationView.access$8(simulationView)));
	    			SimulationView.access$18(simulationView).setIgnoreFollowMessagesProcesses(SimulationView.access$14(simulationView).getText(), SimulationView.access$15(simulationView).getText(), SimulationView.access$9(simulationView).getText(), SimulationView.access$10(simulationView).getText());
	    			SimulationView.access$16(simulationView).setEnabled(true);
	    		}else if(SimulationView.access$11(simulationView).equals("Interactive")){
	    			SimulationView.access$19(simulationView, new InteractiveSimulation(SimulationView.access$8(simulationView)));
	    			SimulationView.access$20(simulationView).setIgnoreFollowMessagesProcesses(SimulationView.access$14(simulationView).getText(), SimulationView.access$15(simulationView).getText(), SimulationView.access$9(simulationView).getText(), SimulationView.access$10(simulationView).getText());
	    			SimulationView.access$16(simulationView).setEnabled(false);
	    		}
	    		
	    		SimulationView.access$21(simulationView, true);
	    	}
			}catch(Exception e){
				// no simulation runs: the buttons and flags are as before Run
				Activator.getDefault().simulation = false;
				SimulationView.access$1(simulationView).setEnabled(true);
				SimulationView.access$2(simulationView).setEnabled(true);
				SimulationView.access$3(simulationView).setEnabled(true);
				simulationView.printExceptionToConsole();
			}
    	}
}
