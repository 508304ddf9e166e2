/*
 * Diagram node that adds a document name, starting as an empty string, to the shared node tree
 * behaviour.
 */
package org.um.feri.spin.rcp.msc.model;

/**
 * Draw2d model component.
 * 
 * 
 */
public class MSCDocument extends MSCNode {
	
	private String documentName = "";
	
	public void setDocumentName(String _documentName) {
		documentName = _documentName;
	}

	public String getDocumentName() {
		return documentName;
	}
}
