package org.um.feri.spin.rcp.views;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.um.feri.spin.rcp.framework.Activator;

class SimulationViewClosure2 implements Listener{
	final SimulationView simulationView;
	
	SimulationViewClosure2(SimulationView simulationView){
		this.simulationView = simulationView;
	}
	
	/*
     * Stops the running simulation or replay
     */
	public void handleEvent(Event event) {
		
		//parsing threads stop reading
		Activator.getDefault().simulation = false;
		if(SimulationView.access$22(simulationView) != null){
			SimulationView.access$22(simulationView).stop();
		}
		
		SimulationView.access$1(simulationView).setEnabled(true);
		SimulationView.access$2(simulationView).setEnabled(true);
		SimulationView.access$3(simulationView).setEnabled(true);
		SimulationView.access$16(simulationView).setEnabled(false);
		
		SimulationView.access$21(simulationView, false);
	}
}
