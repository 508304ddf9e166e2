/*
 * Diagram node that adds a scenario name; unlike the other nodes, this name starts as null, not
 * empty.
 */
package org.um.feri.spin.rcp.msc.model;

/**
 * Draw2d model component.
 * 
 * 
 */
public class MSCScenario extends MSCNode {
	
	private String scenarioName;
	
	public void setScenarioName(String _scenarioName) {
		scenarioName = _scenarioName;
	}

	public String getScenarioName() {
		return scenarioName;
	}
}
