package org.um.feri.spin.rcp.menu.actions;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.um.feri.spin.rcp.spin_comm.ExportToMSC;

class ExportMSCActionClosure implements IRunnableWithProgress{
	private final ExportMSCAction action;
	private final String fileexport;

	ExportMSCActionClosure(ExportMSCAction action, String fileexport){
		this.action = action;
		this.fileexport = fileexport;
	}

	public void run(IProgressMonitor monitor){
		monitor.beginTask("Exporting to MSC ...", IProgressMonitor.UNKNOWN);
		ExportToMSC export = new ExportToMSC(ExportMSCAction.access$0(action));
		String vplString = ExportMSCAction.access$1(action).getString("stringJoinProcesses");
		String rmlString = ExportMSCAction.access$1(action).getString("stringRenameMessages");
		boolean hmpCheckBox = ExportMSCAction.access$1(action).getBoolean("stringMSCViewerMessageParameterEnable");
		String[] tokens1 = new String[0];
		
		if(!vplString.equals("")){
			String[] tokens2 = new String[]{"-vpl", ExportMSCAction.access$2(action, vplString)};
			tokens1 = ExportMSCAction.concat(tokens1, tokens2);
		}
		if(!rmlString.equals("")){
			String[] tokens2 = new String[]{"-rml", ExportMSCAction.access$2(action, rmlString)};
			tokens1 = ExportMSCAction.concat(tokens1, tokens2);
		}
		if(!hmpCheckBox){
			String[] tokens2 = new String[]{"-hmp"};
			tokens1 = ExportMSCAction.concat(tokens1, tokens2);
		}
		export.convert(ExportMSCAction.access$0(action), fileexport, tokens1);
		ExportMSCAction.access$3(action, null);
		monitor.done();
	}
}
