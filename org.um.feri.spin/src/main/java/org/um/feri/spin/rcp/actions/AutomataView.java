package org.um.feri.spin.rcp.actions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.console.MessageConsoleStream;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.spin_comm.SpinProcess;

/**
 * Draws the automata of a Promela model: pan -D prints one dot graph per
 * proctype (and claim), each is rendered by Graphviz dot to a file beside the
 * model, named after the model and the graph, and the result is shown in a
 * dialog.
 */
public class AutomataView {

	IPreferenceStore store;

	public AutomataView(String location) {
		store = Activator.getDefault().getPreferenceStore();
		File model = new File(location);
		File folder = model.getParentFile();
		MessageConsoleStream stream = SpinProcess.openConsole(location, "Automata View");
		if (!makePan(folder, model.getName(), stream))
			return;
		List<String> output = new ArrayList<String>();
		if (SpinProcess.run(folder, stream, output, new File(folder, "pan").getPath(), "-D") != 0)
			return;

		String format = store.getString("stringAutomataFileFormat");
		String modelName = model.getName();
		if (modelName.lastIndexOf('.') > 0)
			modelName = modelName.substring(0, modelName.lastIndexOf('.'));
		List<String> written = new ArrayList<String>();
		StringBuilder graph = null;
		String graphName = null;
		for (String line : output) {
			if (line.startsWith("digraph ")) {
				graphName = line.substring(8, line.indexOf('{')).trim();
				graph = new StringBuilder();
			}
			if (graph == null)
				continue;
			graph.append(line).append("\n");
			if (line.equals("}")) {
				// one graph read: write it, render it unless dot files are wanted
				File dotFile = new File(folder, modelName + "_" + graphName + ".dot");
				File outFile = new File(folder, modelName + "_" + graphName + "." + format);
				try {
					Files.write(dotFile.toPath(), graph.toString().getBytes());
				} catch (IOException e) {
					stream.println(e.getMessage());
					return;
				}
				if (format.equals("dot")) {
					written.add(dotFile.getPath());
				} else {
					if (SpinProcess.run(folder, stream, null, SpinProcess.toolPath("stringDotPath", "dot"),
							"-T" + format, dotFile.getName(), "-o", outFile.getName()) == 0)
						written.add(outFile.getPath());
					dotFile.delete();
				}
				graph = null;
			}
		}
		for (String path : written)
			stream.println("Automaton written to " + path);

		if (store.getInt("stringAutomataViewDialog") == 0)
			showDialog(written, format.equals("gif") || format.equals("jpg") || format.equals("png"));
	}

	/**
	 * Spin generates the verifier of the model (-o3 when statement merging is
	 * turned off) and the C compiler builds pan in the model's folder.
	 *
	 * @return true when pan was built
	 */
	static boolean makePan(File folder, String model, MessageConsoleStream stream) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		List<String> spin = new ArrayList<String>();
		spin.add(store.getString("stringSpinPath"));
		spin.add("-a");
		if (store.getString("stringTurnOffStatementMerging").equals("1"))
			spin.add("-o3");
		spin.add(model);
		if (SpinProcess.run(folder, stream, null, spin.toArray(new String[0])) != 0) {
			stream.println("Spin could not generate the verifier.");
			return false;
		}
		if (SpinProcess.run(folder, stream, null, SpinProcess.toolPath("cCompilerPath", "gcc"), "-o", "pan",
				"pan.c") != 0) {
			stream.println("The C compiler could not build pan.");
			return false;
		}
		return true;
	}

	// shows the images (gif, jpg, png) or else the paths of the written files
	private void showDialog(List<String> files, boolean images) {
		final Shell shell = new Shell(Display.getCurrent(), SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setText("Automata View");
		shell.setLayout(new FillLayout());
		ScrolledComposite scrolled = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite content = new Composite(scrolled, SWT.NONE);
		content.setLayout(new GridLayout(1, false));
		for (String file : files) {
			new Label(content, SWT.NONE).setText(file);
			if (images) {
				final Image image = new Image(shell.getDisplay(), file);
				Label imageLabel = new Label(content, SWT.NONE);
				imageLabel.setImage(image);
				imageLabel.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						image.dispose();
					}
				});
			}
		}
		content.setSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolled.setContent(content);

		Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		shell.setSize(Math.min(size.x, 800), Math.min(size.y, 600));
		shell.setLocation(PreferenceConverter.getPoint(store, "stringApreviousShellLocation"));
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				// the dialog opens here next time
				PreferenceConverter.setValue(store, "stringApreviousShellLocation", shell.getLocation());
			}
		});
		shell.open();
	}
}
