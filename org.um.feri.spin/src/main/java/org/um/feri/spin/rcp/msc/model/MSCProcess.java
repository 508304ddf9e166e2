/*
 * Diagram node for one process, with a display name, an ID and a simulator ID, all empty by
 * default; the process edit part passes all three to its figure in one call.
 */
package org.um.feri.spin.rcp.msc.model;

import org.eclipse.draw2d.ChopboxAnchor;

/**
 * Draw2d model component.
 * 
 * 
 */
public class MSCProcess extends MSCNode {
	
	private String processName = "";
	private String processID = "";
	private String spinProcessID = "";
	/**
	 * Public Draw2d anchor for connection ends; it starts null and is not assigned in this class.
	 */
	public ChopboxAnchor anchor;
	
	public void setProcessName(String _processName) {
		processName = _processName;
	}

	public String getProcessName() {
		return processName;
	}
	
	public void setProcessID(String _processID) {
		processID = _processID;
	}

	public String getProcessID() {
		return processID;
	}
	
	public void setSpinProcessID(String _processID) {
		spinProcessID = _processID;
	}

	public String getSpinProcessID() {
		return spinProcessID;
	}
}
