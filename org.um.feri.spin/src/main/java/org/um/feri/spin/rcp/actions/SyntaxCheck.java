package org.um.feri.spin.rcp.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.console.MessageConsoleStream;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.markers.ProblemMarker;
import org.um.feri.spin.rcp.spin_comm.SpinProcess;

/**
 * Parses the Promela model in full (spin -a), prints Spin's output to the
 * console and marks the first error line. RedundancyCheck and SymbolTable run
 * Spin the same way with their own option.
 */
public class SyntaxCheck {

	// error line of Spin, e.g. "spin: model.pml:3, Error: syntax error	saw ..."
	private static final Pattern errorLine = Pattern.compile("^spin: .*:(\\d+), Error: ");

	// line of the first error, 0 when none
	public int line_error = 0;

	private String parentAction;
	private IFile resource;
	private String location;

	public SyntaxCheck(String parentAction) {
		this.parentAction = parentAction;
	}

	public void setResourceAndPath(IFile resource, String location) {
		this.resource = resource;
		this.location = location;
	}

	/**
	 * @return true when Spin reported an error
	 */
	public boolean checkSyntax() {
		return runSpin("-a");
	}

	/**
	 * Runs Spin with the option on the model in the model's folder.
	 * 
	 * @return true when Spin reported an error
	 */
	protected boolean runSpin(String option) {
		File model = new File(location);
		MessageConsoleStream stream = SpinProcess.openConsole(location, parentAction);
		ProblemMarker marker = new ProblemMarker();
		marker.deleteMarkers(resource);
		line_error = 0;

		List<String> output = new ArrayList<String>();
		String spin = Activator.getDefault().getPreferenceStore().getString("stringSpinPath");
		int exitCode = SpinProcess.run(model.getParentFile(), stream, output, spin, option, model.getName());
		for (String line : output) {
			Matcher m = errorLine.matcher(line);
			if (m.find()) {
				line_error = Integer.parseInt(m.group(1));
				marker.setMarker(line_error, line, resource);
				break;
			}
		}
		if (exitCode == 0 && line_error == 0) {
			stream.println("No errors found.");
			return false;
		}
		return true;
	}
}
