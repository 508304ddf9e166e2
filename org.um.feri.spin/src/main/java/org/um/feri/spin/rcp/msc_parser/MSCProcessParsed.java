/*
 * Record for one process found in a simulation log: its ID, its name, its parent's ID and name,
 * and the row position where it first appeared. When the parser sees a process with no creating
 * process, it stores the text "NULL" as parent ID and name.
 */
package org.um.feri.spin.rcp.msc_parser;

public class MSCProcessParsed {
	
	private String procID;
	private String procName;
	
	private String parentID;
	private String parentName;

	/**
	 * The line ID is the value of the parser's running row counter at the moment the process was
	 * recorded.
	 */
	public MSCProcessParsed(String _procID, String _procName, String _parentID, String _parentName, int _processLineID) {
		procID = _procID;
		procName = _procName;
		parentID = _parentID;
		parentName = _parentName;
		processLineID = _processLineID;
	}

	public String getProcID() {
		return procID;
	}
	public void setProcID(String procID) {
		this.procID = procID;
	}

	public void setProcName(String procName) { this.procName = procName; }
	public String getProcName() {
		return procName;
	}

	public String getParentID() {
		return parentID;
	}

	public String getParentName() {
		return parentName;
	}
	
	private int processLineID;

	public int getProcessLineID() {
		return this.processLineID;
	}
}
