/*
 * Diagram node for one message: a name, a parameter string, a direction flag and an X/Y point, all
 * read back by the message edit part to set up its figure.
 */
package org.um.feri.spin.rcp.msc.model;

/**
 * Draw2d model component.
 * 
 * 
 */
public class MSCMessage extends MSCNode {
	
	private String messageName = "";
	/**
	 * Parameters start as "/" rather than empty, so a message whose parameters were never set
	 * still hands that text to its figure.
	 */
	private String messageParameters = "/";
	/**
	 * Orientation starts as true, and the edit part passes the flag on to the figure unchanged.
	 */
	private boolean orientation = true;
	private int X;
	private int Y; 
	
	public void setMessageName(String _messageName) {
		messageName = _messageName;
	}

	public String getMessageName() {
		return messageName;
	}

	public void setMessageParameters(String _messageParameters) {
		messageParameters = _messageParameters;
	}

	public String getMessageParameters() {
		return messageParameters;
	}
	
	/**
	 * X and Y are always set together, and they are kept apart from the layout rectangle inherited
	 * from the node.
	 */
	public void setXY(int _x, int _y){
		this.X = _x; this.Y= _y;
	}
	
	public int getX(){return this.X;}
	public int getY(){return this.Y;}
	
	public void setMessageOrientation(boolean _orientation){this.orientation = _orientation;}
	public boolean getMessageOrientation(){return this.orientation;}
}
