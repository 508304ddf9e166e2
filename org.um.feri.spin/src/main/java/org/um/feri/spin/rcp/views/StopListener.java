/*
 * Handles Stop clicks: it clears the Activator's shared simulation flag, stops a replay if one
 * exists, and returns the buttons and running flag to the idle state.
 */
package org.um.feri.spin.rcp.views;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.um.feri.spin.rcp.framework.Activator;

class StopListener implements Listener{
	final SimulationView simulationView;
	
	StopListener(SimulationView simulationView){
		this.simulationView = simulationView;
	}
	
	/*
     * Stops the running simulation or replay
     */
	public void handleEvent(Event event) {
		
		//parsing threads stop reading
		Activator.getDefault().simulation = false;
		// Null when no replay was created, so this call is skipped.
		if(simulationView.getRst() != null){
			simulationView.getRst().stop();
		}
		
		simulationView.getRun().setEnabled(true);
		simulationView.getMessageStep().setEnabled(true);
		simulationView.getSingleStep().setEnabled(true);
		simulationView.getStop().setEnabled(false);
		
		simulationView.setSimulationAlreadyRunning(false);
	}
}
