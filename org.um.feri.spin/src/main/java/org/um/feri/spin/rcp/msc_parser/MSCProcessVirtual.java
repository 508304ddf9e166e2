/*
 * Pairs a process ID with a second name and a used flag that starts false; the fields are public,
 * so the getters and setter are only one way to reach them.
 */
package org.um.feri.spin.rcp.msc_parser;

public class MSCProcessVirtual {

	public String processID = "";
	public String virtualName = "";
	public boolean used = false;
	
	public MSCProcessVirtual(String processID, String virtualName) {
		this.processID = processID;
		this.virtualName = virtualName;
	}
	
	public String getVirtualProcessID() {
		return processID;
	}
	
	public String getVirtualProcessName() {
		return virtualName;
	}
	
	public boolean getUsed() {
		return used;
	}
	
	public void setUsed(boolean used) {
		this.used = used;
	}
}
