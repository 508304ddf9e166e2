package org.um.feri.spin.rcp.simulation;

import org.um.feri.spin.rcp.msc.MSCViewer;
import org.um.feri.spin.rcp.threads.MSCRefreshThread;
import org.um.feri.spin.rcp.threads.ReplaySimulationParsingSpinThread;

public class ReplaySimulation {
	private ReplaySimulationParsingSpinThread spinThread; 
	private MSCRefreshThread mscThread;
	
	/*
	 * Replays the simulation trail outFilename, step by step or message by message
	 */
	public ReplaySimulation(MSCViewer editor, String outFilename) {
		super();
		spinThread = new ReplaySimulationParsingSpinThread(outFilename);
		spinThread.start();
		mscThread = new MSCRefreshThread(spinThread, editor);
		mscThread.start();
	}
	
	public void setIgnoreFollowMessagesProcesses(String ignore, String follow, String rename, String process) {
		mscThread.setIgnoreFollowMessages(ignore, follow, rename, process);
	}
	
	public void setNextMessageTrue() {
		spinThread.nextMessageInReplay();
	}
	
	public void setNextStepTrue() {
		spinThread.nextStepInReplay();
	}
	
	/*
	 * The step label follows the replay through the thread's MSCParser, which shows every step it reads (setUpdatingSteps(true))
	 */
	public void updateStepCounter() {
	}
	
	public void stop() {
		spinThread.stopThread();
	}
}
