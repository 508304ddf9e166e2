/*
 * Record for one message read from a simulation log: its name, its value, the sending and
 * receiving process IDs, and the row positions of send and receive. The parser makes a
 * four-argument instance on a send and builds a six-argument one once it matches a receive to it.
 */
package org.um.feri.spin.rcp.msc_parser;

public class MSCMessageParsed {
	
	private String message; // message name
	private String value;
	private String from;
	private String to;
	private int sendID;
	private int receiveID;
	
	/**
	 * Pending send: to stays null and receiveID stays 0 until a full record is built.
	 */
	public MSCMessageParsed(String _message, String _value, String _from, int _sendID) {
		this.message = _message;
		this.value = _value;
		this.from = _from;
		this.sendID = _sendID;
	}
	
	/**
	 * Full record for a matched receive; sendID and receiveID are values of the parser's running
	 * row counter at send and at receive.
	 */
	public MSCMessageParsed(String _message, String _value, String _from, String _to, int _sendID, int _receiveID) {
		this.message = _message;
		this.value = _value;
		this.from = _from;
		this.to = _to;
		this.sendID = _sendID;
		this.receiveID = _receiveID;
	}

	public String getMessage() {
		return this.message;
	}

	public String getValue() {
		return this.value;
	}

	public String getFrom() {
		return this.from;
	}
	public void setFrom(String _from){this.from=_from;}

	public String getTo() {
		return this.to;
	}
	public void setTo(String _to){this.to=_to;}
	
	public int getSendID() {
		return this.sendID;
	}

	public int getReceiveID() {
		return this.receiveID;
	}
}
