/*
 * Background job that calls ExportToMSC on the action's simulation output file, building the
 * converter options from three preferences. "-vpl" and "-rml" are added with whitespace-collapsed
 * values only when those preferences are non-empty. "-hmp" is added only when the
 * message-parameter checkbox is off. For example, a join value of "p  q" with the other two unset
 * and the checkbox on gives {"-vpl","p q"}.
 */
package org.um.feri.spin.rcp.menu.actions;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.um.feri.spin.rcp.spin_comm.ExportToMSC;

class ExportMSCRunnable implements IRunnableWithProgress{
	private final ExportMSCAction action;
	private final String fileexport;

	ExportMSCRunnable(ExportMSCAction action, String fileexport){
		this.action = action;
		this.fileexport = fileexport;
	}

	public void run(IProgressMonitor monitor){
		monitor.beginTask("Exporting to MSC ...", IProgressMonitor.UNKNOWN);
		ExportToMSC export = new ExportToMSC(action.getFilename());
		String vplString = action.getStore().getString("stringJoinProcesses");
		String rmlString = action.getStore().getString("stringRenameMessages");
		boolean hmpCheckBox = action.getStore().getBoolean("stringMSCViewerMessageParameterEnable");
		String[] options = new String[0];
		
		if(!vplString.equals("")){
			String[] option = new String[]{"-vpl", action.replaceMultiSpace(vplString)};
			options = ExportMSCAction.concat(options, option);
		}
		if(!rmlString.equals("")){
			String[] option = new String[]{"-rml", action.replaceMultiSpace(rmlString)};
			options = ExportMSCAction.concat(options, option);
		}
		if(!hmpCheckBox){
			String[] option = new String[]{"-hmp"};
			options = ExportMSCAction.concat(options, option);
		}
		export.convert(action.getFilename(), fileexport, options);
		// Clears the path so a later run on the action must rebuild it.
		action.setFilename(null);
		monitor.done();
	}
}
