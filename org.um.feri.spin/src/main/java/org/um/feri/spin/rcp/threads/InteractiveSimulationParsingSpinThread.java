/*
 * Runs Spin as a child process for an interactive simulation of the selected Promela model and
 * steers it from its output, one line at a time. run() builds the command line from
 * preference-store flags, starts Spin in the model's folder, and copies each output line to a
 * console stream and to a .int_sim.out trail file. Ordinary output lines go to the MSC parser and
 * to the variable and queue tables of the simulation view. At each selection prompt a dialog on
 * the UI thread collects a choice, and the number or "q" is written to Spin's stdin. The option
 * getters read store, so they need run() to have set it first.
 */
package org.um.feri.spin.rcp.threads;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.um.feri.spin.rcp.console.SpinConsole;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.msc_parser.MSCMessageParsed;
import org.um.feri.spin.rcp.msc_parser.MSCParser;
import org.um.feri.spin.rcp.msc_parser.MSCProcessParsed;
import org.um.feri.spin.rcp.simulation.InteractiveSimulationStatementSelectionDialog;
import org.um.feri.spin.rcp.views.SimulationView;

public class InteractiveSimulationParsingSpinThread extends Thread {
	
	public String modelfilename = "";
	String parentAction = "Interactive Simulation";
	
	private SpinConsole promelaConsole;
	
	private MessageConsole console;
	private MessageConsoleStream stream;
	
	public ArrayList<MSCProcessParsed> processList = new ArrayList<MSCProcessParsed>();
	public ArrayList <MSCMessageParsed> messageList = new ArrayList <MSCMessageParsed>();
	
	String tableTitle;
	ArrayList<String> choices = new ArrayList<String>();
	
	public InteractiveSimulationStatementSelectionDialog dialog;
	
	public IPreferenceStore store;
	
	public SimulationView sView;
	ArrayList<String> variableValuesList;
	ArrayList<String> queueValuesList;
	
	BufferedWriter inputToSpin;
	BufferedReader outputFromSpin;
	BufferedWriter out;
	
	/**
	 * Choice from the dialog, or -1 when the dialog shell was disposed without a button press.
	 */
	int selectedChoiceInt;
	
	/**
	 * Set from the UI runnable when the user quits, and checked by the read loop in run(), which
	 * then stops reading.
	 */
	boolean pressedQuit = false;
	/**
	 * Set by membershipOfArray when the extra options hold a flag listed in getExtraSpinOptions.
	 * It makes run() delete the trail file instead of reporting it.
	 */
	private boolean noSimulationFile = false;
	
	public ArrayList<String> getVariableValuesList() {
		return variableValuesList;
	}

	public InteractiveSimulationParsingSpinThread(String filename) {
		modelfilename = filename;
	}
	
	@Override
	public void run() {
		try {
			String line = null;
			
			store = Activator.getDefault().getPreferenceStore();
            String spin_path = store.getString("stringSpinPath");
            
            File workingDirectory = new File( getFolder(modelfilename)); 
			
			// Each getter returns either an empty string or its flag plus one space, which keeps
			// the string single-spaced for the split below. For example, with only suppressDetails
			// set, 500 steps and model /m/x.pml it becomes "-X -B -p -s -r -v -u500 -i x.pml".
			String arguments = "-X " + getSuppressDetails()+getSuppressPrintStatements()+"-p "+"-s "+"-r "+"-v "+getOutputFiltering()+getFirstStep()+getSemanticsOfSendEvents()+
                    				getExtraSpinOptions()+"-u"+store.getString("maximumNumberOfSteps")+" -i "+ getFileName(store.getString("stringSelectedModel"));
            
            
            setConsole();
            console = promelaConsole.findCreateConsole();
			stream = console.newMessageStream();
			
			String[] argumentTokens = arguments.split(" ");
			String[] spinStringCommand = new String[argumentTokens.length+ 1];
			
			spinStringCommand[0] = spin_path;
		
			System.arraycopy(argumentTokens, 0,spinStringCommand,1,argumentTokens.length)  ;
			
			ProcessBuilder pbSpin = new ProcessBuilder(spinStringCommand);
			// Merging stderr into stdout lets the single reader below drain both, and Spin's error
			// text shows up in the console and the trail.
			pbSpin.redirectErrorStream(true);
			pbSpin.directory(workingDirectory);
			Process proc = pbSpin.start();
			stream.println(spin_path + " " + arguments + "\n");
			
			outputFromSpin = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			inputToSpin = new BufferedWriter(new OutputStreamWriter(proc.getOutputStream()));
			
			// The folder comes from modelfilename, but the trail name comes from the
			// selected-model preference.
			File file = new File(workingDirectory.toString() + File.separator + getFileName(store.getString("stringSelectedModel")) + ".int_sim.out"); 
			
			 // An existing trail from an earlier run is replaced; FileWriter creates the file when
			 // it is absent.
			 if (file.exists())
			 {
				 file.delete();
				 file.createNewFile();
			 }
				
			
			FileWriter fstream = new FileWriter(file);
			out = new BufferedWriter(fstream);
			
			MSCParser parser = new MSCParser();
			variableValuesList = new ArrayList<String>();
			queueValuesList = new ArrayList<String>();
			
			// Reading stops at end of Spin output, when the Activator simulation flag is cleared
			// (for example by stopRefreshing), or after the user chooses quit.
			while ((line = outputFromSpin.readLine()) != null
					&& Activator.getDefault().simulation
					&& !pressedQuit)
			{

				if (line.startsWith("Select a statement") || line.startsWith("Select stmnt"))
				{
					// A prompt header starts a fresh choice list. The following tab-indented
					// "choice" lines are collected, except those marked unexecutable.
					choices = new ArrayList<String>();
					
					// Select a statement
		    		tableTitle = line;
		    		
				}
				else if (line.startsWith("\tchoice"))
				{
					// 1 choice
					if (!line.contains("unexecutable"))
						choices.add(line);
				}
				else if (line.startsWith("Make Selection"))
				{
					// 2 Make Selection:
					Display display = PlatformUI.getWorkbench().getDisplay();
					// syncExec blocks this thread until the runnable ends, so the answer reaches
					// Spin before the next output line is read.
					display.syncExec(new Runnable() {
		    		@Override
		    		public void run() {
		    			dialog = new InteractiveSimulationStatementSelectionDialog(new Shell());
		    			dialog.setTableTitle( tableTitle );
		    			dialog.setStream( stream );
		    			dialog.showDialog(choices);
		    			
		    			// The loop waits until a button is pressed or the dialog shell is
		    			// disposed. A disposed shell without a press counts as quit.
		    			while(!dialog.isButtonPressed() && !dialog.getShell().isDisposed())
		    			{
		    				try {
		    					Thread.sleep(100);
		    				} catch (InterruptedException e) {
		    					e.printStackTrace();
		    				}
		    			}
		    			if(dialog.isButtonPressed())
		    				selectedChoiceInt = dialog.getSelectedChoiceInt();
		    			else
		    				selectedChoiceInt = -1;
		    			
		    			try {
							if (selectedChoiceInt != -1)
							{
			    				inputToSpin.write( selectedChoiceInt + "\n");
			    				// The flush delivers the choice at once, because Spin waits on
			    				// this input before it prints further output.
			    				inputToSpin.flush();
			    				out.write("Selected: " + selectedChoiceInt+"\n");
			    				pressedQuit = false;
							}
							else
							{
								inputToSpin.write("q\n");
								inputToSpin.flush();
								out.write("Selected: " + "q");
								stream.println("Selected: " + "q");
								// The loop condition sees this on its next check and ends the
								// simulation.
								pressedQuit = true;
							}
		    			} catch (IOException e) {
							e.printStackTrace();
						}
		    			
		    		}});
				}
				else
				{
					// 3 statements
					out.write(line + "\n");
					stream.println(line);
					
					// Every other line is written to the trail and console and scanned for values.
					// The parser then receives it, and the process and message lists are replaced
					// by the parser's current lists after each line.
					parseVariableAndQueueValues( line );
					
					parser.withLine(line);
					processList = parser.getProcessList();
					messageList = parser.getMessageList();
				}
			}	
			out.close();
			outputFromSpin.close();
			inputToSpin.close();
			
			// The trail is reported only when Spin was expected to write one; otherwise the file
			// is removed.
			if(!noSimulationFile)
			{
				stream.println("\nInteractive simulation trail written to " + getFileName(store.getString("stringSelectedModel")) + ".int_sim.out" + "\n\n");
			}
			else
			{
				stream.println("\n");
				if (file.exists())
				{
					file.delete();
				}
			}
			stopRefreshing();
			
       	} catch(Exception ex) {
       		ex.printStackTrace();
       		// Called on both the normal and the exception path, so the view's buttons are restored
       		// either way.
       		stopRefreshing();
        } 
	}
	/**
	 * Returns "-B " only when the preference equals 1; the trailing space separates it from the
	 * next option.
	 */
	public String getSuppressDetails()
	{
		String suppressDetails = "";
		
		if( store.getInt("suppressDetails") == 1 ) 
			suppressDetails += "-B ";
		
		return suppressDetails;
	}
	
	public String getSuppressPrintStatements()
	{	
		String suppressPrintStatements = "";
		
		if( store.getInt( "suppressPrintStatements" ) == 1 ) 
			suppressPrintStatements += "-b ";
		
		return suppressPrintStatements;
	}
	
	/**
	 * Each of the three flags adds its own option. For example, global tracking plus very verbose
	 * gives "-g -w ".
	 */
	public String getOutputFiltering()
	{
		String outputFiltering = "";
		
		if( store.getInt( "trackGlobalVariables" ) == 1 )
			outputFiltering += "-g ";
		
		if( store.getInt( "trackLocalVariables" ) == 1 )
			outputFiltering += "-l ";
		
		if( store.getInt( "veryVerboseTracking" ) == 1 )
			outputFiltering += "-w ";
		
		return outputFiltering;
	}
	
	public String getFirstStep()
	{
		// Values 0 and 1 add nothing. Any other value, such as 5, read again as a string, gives
		// "-j5 ".
		if( store.getInt( "stringSimStepsSkipped" ) != 0  && store.getInt( "stringSimStepsSkipped" ) != 1)
		{
			String firstStep = store.getString( "stringSimStepsSkipped" );
			return "-j" + firstStep + " ";
		}
		else
			return "";
	}
	
	public String getSemanticsOfSendEvents()
	{	
		String semanticsOfSendEvents = "";
	
		// Any nonzero value adds "-m ".
		if( store.getInt( "stringSimBlockLoses" ) != 0 )
			semanticsOfSendEvents = "-m ";
		
		return semanticsOfSendEvents;			
	}
	
	/**
	 * Normalizes free-form user options and flags noSimulationFile if any token is listed below. A
	 * space is appended so the following "-u" option stays a separate token; an empty preference
	 * returns an empty string.
	 */
	public String getExtraSpinOptions()
	{
		String extraSpinParameters = store.getString( "stringExtraSpinOptions" );
		
		extraSpinParameters = replaceMultiSpace( extraSpinParameters );
		
		if( extraSpinParameters.compareTo("") != 0 )
		{
			String[] extraSpinParametersTokens = null;
			
			// options after which spin produces no simulation trail
			String[] spinMiscellaneousCommands = {"-C", "-d", "-e", "-I", "-V"};
			
			extraSpinParametersTokens =  extraSpinParameters.split(" ");
			membershipOfArray( extraSpinParametersTokens , spinMiscellaneousCommands );
			
			extraSpinParameters += " ";	
		}
		return extraSpinParameters;
	}
	
	/**
	 * Drops leading spaces and turns each run of spaces, or each run of tabs, into one space. For
	 * example, "  -a\t\t-b   -c" becomes "-a -b -c".
	 */
	private String replaceMultiSpace(String _line) 
	{
		if( _line.startsWith(" ") )
			_line  = _line.replaceFirst("[ ]+","");
		
		_line = _line.replaceAll("([ ]+)|([\t]+)", " ");
		
		return _line;
	}
	
	/**
	 * Stops at the first token that equals a target, and only ever sets noSimulationFile, never
	 * clears it.
	 */
	private void membershipOfArray(String[] arr ,String[] targetCommand)
	{
		for(String token: arr )
		{	
			for(String target: targetCommand)
			{
				if(token.equals(target))	
				{
					noSimulationFile =  true;
					break;		
				}	
			}
			if( noSimulationFile )
				break;
		}
	}
	
	public void setConsole()
	{	
    	
    	promelaConsole = new SpinConsole();
    	promelaConsole.file = modelfilename;
    	promelaConsole.parentAction = parentAction;
    	
	}
	
	/**
	 * Returns the text before the last separator, without it. For example, "/a/b/m.pml" gives
	 * "/a/b".
	 */
	private String getFolder(String path) {

		int lastChar = 0;

		for (int i = 0; i < path.length(); i++) {
			if (path.charAt(i) == File.separatorChar) {
				lastChar = i;
			}
		}

		return path.substring(0, lastChar);

	}
	
	/**
	 * Only lines that begin with exactly two tabs, not followed by a space, are handled. Queue
	 * lines are keyed by "queue N" and other lines by the text before '='. A matching entry is
	 * overwritten, otherwise the line is added, and the list is sorted and pushed to the view.
	 */
	public void parseVariableAndQueueValues( String line )
	{
		int returnIndex = -1;
		
		if(line.startsWith("\t\t"))
		{
			line = line.substring(2);
			if(!line.startsWith(" "))
			{
				if(line.startsWith("queue "))
				{
					// The search starts after "queue ", so it finds the space following the queue
					// number. For example, "queue 2 (ch): [1]" gives the key "queue 2".
					int secondSpaceIndex = line.indexOf(' ', 6);
					String queueNo = line.substring(0, secondSpaceIndex);
					
					for( int i= 0; i < queueValuesList.size(); i++)
					{
						// The trailing space keeps "queue 1" from matching "queue 12".
						if(queueValuesList.get(i).startsWith(queueNo + " "))
						{
							returnIndex = i;
							break;
						}
					}
					
					if(returnIndex == -1)
						queueValuesList.add(line);
					else
						queueValuesList.set(returnIndex, line);
					
					Collections.sort(queueValuesList);
					updateQueueTable();
					
					return;
				}
				else
				{
					int equalsIndex = line.indexOf("=");
					if(equalsIndex != -1)
					{
						String variableName = line.substring(0, equalsIndex);
						
						for( int i= 0; i < variableValuesList.size(); i++)
						{
							// This is a prefix match on the text before '=', so the first stored
							// line that starts with that text is replaced.
							if(variableValuesList.get(i).startsWith(variableName))
							{
								returnIndex = i;
								break;
							}
						}
						
						if(returnIndex == -1)
							variableValuesList.add(line);
						else
							variableValuesList.set(returnIndex, line);
						
						Collections.sort(variableValuesList);
						updateVariableTable();
						
						return;
					}
				}	
			}
		}
	}
	
	/**
	 * showView must run on the UI thread, so it goes through syncExec. It opens or activates the
	 * view and then refills its queue table with the whole sorted list.
	 */
	public void updateQueueTable()
	{
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
		@Override
		public void run() {
			try {
				sView = (SimulationView) PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage()
						.showView("org.um.feri.spin.rcp.views.SimulationView");
				sView.fillQueueValuesTable(queueValuesList);
				
				
			} catch (PartInitException e) {
				
				e.printStackTrace();
			}
		}});
	}
	
	/**
	 * Same as updateQueueTable, for the variable table.
	 */
	public void updateVariableTable()
	{
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
		@Override
		public void run() {
			try {
				
				sView = (SimulationView) PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage()
						.showView("org.um.feri.spin.rcp.views.SimulationView");
				sView.fillVariableValuesTable(variableValuesList);
				
				
			} catch (PartInitException e) {
				
				e.printStackTrace();
			}
		}});
	}

	/**
	 * Clears the Activator simulation flag and resets the run, stop and step buttons, but only
	 * when the view's getIs() is not null.
	 */
	public void stopRefreshing()
	{
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
		@Override
		public void run() {
			try {
				
				sView = (SimulationView) PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage()
						.showView("org.um.feri.spin.rcp.views.SimulationView");
				
				if (sView.getIs()!= null)
				{	
					Activator.getDefault().simulation = false;
					sView.setSimulationAlreadyRunning(false);
					sView.getRun().setEnabled(true);
					sView.getStop().setEnabled(false);
					sView.getMessageStep().setEnabled(true);
					sView.getSingleStep().setEnabled(true);
				}
			} catch (PartInitException e) {
				
				e.printStackTrace();
			}
		}});
	}
	
	/**
	 * Returns the text after the last separator. For example, "/a/b/m.pml" gives "m.pml".
	 */
	public String getFileName(String path) {
		int lastChar = 0;

		for (int i = 0; i < path.length(); i++) {
			if (path.charAt(i) == File.separatorChar) {
				lastChar = i;
			}
		}

		return path.substring(lastChar + 1);
	}
}
