package org.um.feri.spin.rcp.msc_parser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.views.SimulationView;

/** Class for parsing simulation log and parsing it into MSC datastructures.
 *  Implemented in such way that whole simulation log file does not have to be transferred into datastructures, do this we do not allocate extra memory. */
public class MSCParser {
	
    private Logger logger = Logger.getLogger("MSCLogger");
    private String[] tokens = null;
    private Pattern pattern = null;
    private Matcher matcher = null;
    private MSCProcessParsed process = null;

    /**
     * Current process fields are overwritten on each process line and only read while that line is
     * handled.
     */
    private String processID = "-1"; // "-1" ~ init = proc process
    private String processName = null; // WARNING: if not found problem with formating or process equals null!
    private String processParentName = null;
    private String processParentID = null;
    private String messageMessage = null;
    private String messageValue = null;
    private Boolean messageType = null; // ! ~ true or ? ~ false

    private String line = "";
    /**
     * Row counter. Send and receive IDs are taken from it, and MSCViewer turns them into y
     * positions.
     */
    private int lineID = 0;

    private MSCMessageParsed tmpMessage = null;
    private MSCMessageParsed tmpMessageFromList = null;
    private MSCMessageParsed endMessage = null;
    private String messageProcessID = null;

    private String[] messageMessageValue = null;

    private boolean startYsteps = false; // flag for second part of parsing messages
    private boolean prevIsNewProcess = false; // increment line ID after newProc

    // process list ~ MSC objects
    private ArrayList<MSCProcessParsed> processList = new ArrayList<>();
    // temporary: ! messages
    private ArrayList<MSCMessageParsed> tmpMessageList = new ArrayList<>();
    // messages ~ process null
    private ArrayList<MSCMessageParsed> messageList = new ArrayList<>();
    
    private String[] spinFirstLineTokens = null;
    private int spinVersion;
    private SimulationView sView;
    private String step;

	private boolean updatingSteps = true;

    /* If parsing == visualize than motion step changes, if loading == no motion steps till end
     * @param updatingSteps <code>true</code> if simulation steps should be updated in SimulationView
     */
    public void setUpdatingSteps(boolean updatingSteps) {
        this.updatingSteps = updatingSteps;
    }

	/** Constructor of MSC simulation parser. Gets SPIN major version from the preference store. */
    public MSCParser(){
	    IPreferenceStore store = Activator.getDefault().getPreferenceStore();
    	String spinVersionLine = store.getString("spinVersion");
    	spinFirstLineTokens = spinVersionLine.split(" ");
        // Takes the third space-separated token of "spinVersion" up to its first '.'. For example,
        // "a b 6.4.9" gives 6. It throws if there are fewer than three tokens or no '.'.
        spinVersion = Integer.parseInt(spinFirstLineTokens[2].substring(0, spinFirstLineTokens[2].indexOf('.')));
    }

	/** Whole parsing process may be started from simulation log file path. Simulation log is parsed line by line.
	 * @param filename path of simulation log file */
    public void withFilename(String filename) {
        BufferedReader bufferedReader = null;

        try {
        	// A null filename reads nothing and leaves all lists empty.
        	if(filename != null) {
	        	// open buffered reader for the simulation log file
	        	bufferedReader = new BufferedReader(new FileReader(filename));
	        	
	            while ((line = bufferedReader.readLine()) != null) {
	            	processLine(line);
	            }
        	}
        } catch (IOException ex) {
            // On a read error, whatever was parsed before it stays in the lists.
            logger.severe("Cannot read input file!");
            System.err.println(ex.getMessage());
        } finally {
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (IOException ex) {
                System.err.println(ex.getMessage());
            }
        }
    }

    /** Whole parsing process may be started by simulation log line-by-line, using this method.
     * @param line simulation log line
     */
    public void withLine(String line) {
        processLine(line);
    }

    /** Method for parsing simulation log line and save processes and messages into MSC datastructure.
     * @param _line simulation log line
     */
    private void processLine(String _line) {
        // remove leading spaces and collapse sequences of spaces or tabs
        _line = replaceMultiSpace(_line);

        // Lines that are empty or only a space after collapsing are skipped.
        if (_line.length() > 0 && _line.equals(" ") != true) {

            tokens = _line.split(" ");

            // Only lines whose first token is a step like "12:", "Starting", or both are parsed;
            // all others are ignored.
            pattern = Pattern.compile("^(([ ]*[0-9]+[:])?(Starting)?)$");
            matcher = pattern.matcher(tokens[0]);

            if (matcher.matches()) {

                // ********************************** PROCESS **********************************

                // update simulation step
                if ((tokens[0].endsWith(":")) && updatingSteps)
                {
                    // The step number without its colon, e.g. "12:" becomes "12".
                    step = tokens[0].substring(0, tokens[0].length() - 1);

					updateSimulationStep();
                }

                // process created by another process
                // 0  1   2 3 4       5    6  7
                // 3: #1 (:root:) creates proc  0 (P)
                if (tokens.length >= 7 && tokens[4].equals("creates")) {

                    // Once messages have started, a new process takes its own row and marks that
                    // the next message needs extra space.
                    if (startYsteps == true) {
                        lineID += 1;
                        prevIsNewProcess = true;
                    }

                    // Token 2 is the parent ID, token 3 the parent name, token 6 the child ID, and
                    // token 7 the child name in parentheses.
                    processParentID = tokens[2];
                    processParentName = tokens[3];
                    processID = tokens[6];
                    processName = getName(tokens[7]);

                    process = new MSCProcessParsed(processID, processName, processParentID, processParentName, lineID);
                    processList.add(process);
                }

                // SPIN 6 and above put "[values:" at token 7; older versions put it at token 9.
                if (spinVersion > 5) {
                	
					// process line in SPIN 6 and above
                    // 0  1     2 3   4        5      6  7
                    // 1: proc  0 (P) pc.pml:3 (state 3) [values:
                    if (tokens.length >= 8
                    		&& tokens[1].equals("proc")
                    		&& isProcessSaved(tokens[2]) != true
                    		&& !tokens[2].equals("-")) {

                        if (startYsteps == true) {
                            lineID += 1;
                            prevIsNewProcess = true;
                        }

                        processParentID = "NULL";
                        processParentName = "NULL";
                        processID = tokens[2];
                        // Removes the parentheses: "(P)" becomes "P".
                        processName = tokens[3].substring(1, tokens[3].length()-1);
                        process = new MSCProcessParsed(processID, processName, processParentID, processParentName, lineID);
                        processList.add(process);
                    }

                    // indexOf > 0 needs a channel name before '!' or '?'. A token that starts with
                    // the operator is not a message.
                    if (tokens.length > 8 && tokens[7].equals("[values:") && (tokens[8].indexOf("!") > 0 || tokens[8].indexOf("?") > 0)) {

                        startYsteps = true;

                        if (prevIsNewProcess) {
                            lineID += 3; //to be able to draw messages from left to right
                            prevIsNewProcess = false;
                        } else {
                            lineID += 1;
                        }

                        messageProcessID = tokens[2];

                        messageMessage = getMessage(tokens[8]);
                        messageValue = getMessageValue(tokens[8]);
                        messageType = getMessageType(tokens[8]);

                        // A send waits in tmpMessageList. A receive pairs with the earliest
                        // waiting send that has the same channel and value, and a receive with no
                        // match is dropped.
                        if (messageType) {
                            //365: proc  1 (PumpControl) PumpControl.pml:104 (state 11)    [Q!pack_full]
                            tmpMessage = new MSCMessageParsed(messageMessage, messageValue, messageProcessID, lineID);
                            tmpMessageList.add(tmpMessage);
                        } else {
                            //368: proc  0 (LidSensor) LidSensor.pml:30 (state 4)  [Q?Closed]
                            tmpMessageFromList = returnTmpListMessage(messageMessage, messageValue);
                            if (tmpMessageFromList != null) {
                                //			  MessageParsed(String _message, String _value, String _from, String _to, int _sendID, int _receiveID)
                                endMessage = new MSCMessageParsed(tmpMessageFromList.getMessage(), tmpMessageFromList.getValue(), tmpMessageFromList.getFrom(), messageProcessID, tmpMessageFromList.getSendID(), lineID);
                                messageList.add(endMessage);
                            }
                        }
                    }
                } else { // the old way for process creation
                	
					// process line in SPIN 5 and below
                    // 18: proc  1 (so:1) UDRV_s.pml:62 (state 10) [pseudo-recv]  ## STARTING A PROCESS or 50: proc  2 (ORD_w:1) UDRV_s.pml:67 (state 14) [turn = 3]  ## SENDING A MESSAGE
                    if (tokens.length >= 10 && tokens[1].equals("proc") && isProcessSaved(tokens[2]) != true) {

                        if (startYsteps == true) {
                            lineID += 1;
                            prevIsNewProcess = true;
                        }

                        processParentID = "NULL";
                        processParentName = "NULL";
                        processID = tokens[2];
                        processName = tokens[3].substring(1, tokens[3].length()-1);
                        process = new MSCProcessParsed(processID, processName, processParentID, processParentName, lineID);
                        processList.add(process);
                    }

                    // Same message handling as the SPIN 6 branch, shifted two tokens right.
                    if (tokens.length > 10 && tokens[9].equals("[values:") && (tokens[10].indexOf("!") > 0 || tokens[10].indexOf("?") > 0)) {

                        startYsteps = true;

                        if (prevIsNewProcess) {
                            lineID += 3; //to be able to draw messages from left to right
                            prevIsNewProcess = false;
                        } else {
                            lineID += 1;
                        }

                        messageProcessID = tokens[2];

                        messageMessage = getMessage(tokens[10]);
                        messageValue = getMessageValue(tokens[10]);
                        messageType = getMessageType(tokens[10]);

                        if (messageType) {
                            //365: proc  1 (PumpControl) PumpControl.pml:104 (state 11)    [Q!pack_full]
                            tmpMessage = new MSCMessageParsed(messageMessage, messageValue, messageProcessID, lineID);
                            tmpMessageList.add(tmpMessage);
                        } else {
                            //368: proc  0 (LidSensor) LidSensor.pml:30 (state 4)  [Q?Closed]
                            tmpMessageFromList = returnTmpListMessage(messageMessage, messageValue);
                            if (tmpMessageFromList != null) {
                                //			  MessageParsed(String _message, String _value, String _from, String _to, int _sendID, int _receiveID)
                                endMessage = new MSCMessageParsed(tmpMessageFromList.getMessage(), tmpMessageFromList.getValue(), tmpMessageFromList.getFrom(), messageProcessID, tmpMessageFromList.getSendID(), lineID);
                                messageList.add(endMessage);
                            }
                        }
                    }
                }
            }
        }
    }

    /** Check if a process is already saved in internal MSC datastructure.
     * @param id process id
     * @return true if process with given id is already saved in datastructure
     */
	private boolean isProcessSaved(String id) {
		for (int i = 0; i < processList.size(); i++) {
			MSCProcessParsed checkProcess = processList.get(i);
			if (checkProcess.getProcID().equals(id))
				return true;
		}
		
		return false;
	}

	/**
	 * Removes leading spaces, then turns each run of spaces or of tabs into one space: "  12:
	 * proc" becomes "12: proc".
	 */
	private String replaceMultiSpace(String _line) {
		if(_line.startsWith(" "))
			_line = _line.replaceFirst("[ ]+", "");
		
		_line = _line.replaceAll("([ ]+)|([\t]+)", " ");
		return _line;
	}
	
	/**
	 * Update current simulation step in Simulation View.
	 */
	public void updateSimulationStep()
	{
		Display display = PlatformUI.getWorkbench().getDisplay();

		// syncExec runs on the UI thread and waits, so step cannot change before the view reads
		// it. showView opens SimulationView if needed.
		display.syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					sView = (SimulationView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.showView("org.um.feri.spin.rcp.views.SimulationView");
					sView.updateSimulationStep(step);
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		});
	}

    /**
     * Removes the surrounding parentheses: "(P)" becomes "P".
     */
    private String getName(String _procName){
	
	    // remove brackets
	    _procName = _procName.substring(1, _procName.length()-1);

	    return _procName;
    }

    private String getMessage(String _messageValue) {
	
        // Drops the trailing character, e.g. "q!5]" becomes "q!5" and then "q". '?' is escaped
        // because split takes a regex.
        _messageValue = _messageValue.substring(0, _messageValue.length()-1);

        if (_messageValue.contains("!")) {
            messageMessageValue = _messageValue.split("!");
            _messageValue = messageMessageValue[0]; 
        } else {
            messageMessageValue = _messageValue.split("\\?");
            _messageValue = messageMessageValue[0]; 
        }

        return _messageValue;
    }

    private String getMessageValue(String _messageValue) {

        // Same trimming as getMessage, but keeps the part after the operator: "q!5]" becomes "5".
        _messageValue = _messageValue.substring(0, _messageValue.length()-1);

        if (_messageValue.contains("!")) {
            messageMessageValue = _messageValue.split("!");
            _messageValue = messageMessageValue[1]; 
        } else {
            messageMessageValue = _messageValue.split("\\?");
            _messageValue = messageMessageValue[1];
        }

        return _messageValue;
    }
    
    // true ~ ! or false ~ ?
    private boolean getMessageType(String _messageValue) {

        // Also stores the result in the messageType field.
        if (_messageValue.contains("!")) {
            messageType = true;
        } else {
            messageType = false;
        }

        return messageType;
    }

	/**
	 * Searches in send order and removes the match, so each send pairs with at most one receive.
	 */
	private MSCMessageParsed returnTmpListMessage(String _message, String _value) {
		
		MSCMessageParsed tmpListMessage = null;
		
		for(int i = 0; i < tmpMessageList.size(); i++) {
		    tmpListMessage = tmpMessageList.get(i);
	    
		    if(tmpListMessage.getMessage().equals(_message) && tmpListMessage.getValue().equals(_value)) {
		        tmpMessageList.remove(i);
		        return tmpListMessage;
		    }
		}
		
		return null; // returns null if not found
	}

    // returns processed process list
	public ArrayList<MSCProcessParsed> getProcessList() {
		// Returns the live list, which later parsed lines keep changing.
		return processList;
	}

    // returns processed message list (! to ?)
	public ArrayList<MSCMessageParsed> getMessageList() {
		// Holds only sends already paired with a receive. The live list is returned.
		return messageList;
	}

    // returns not processed message list (only ! ~ messages not received for errors)
	public ArrayList<MSCMessageParsed> getNotReceivedMessageList() { return tmpMessageList; }
}
