/*
 * Builds the simulation panel and holds the state that the package's listeners share.
 * createPartControl lays out a 2x2 grid of Run, Stop, Message step and Single step buttons, then a
 * step label, two single-column tables and four labelled filter fields, two of them prefilled from
 * the preference store. Listeners reach the widgets, the store and one reference per simulation
 * kind through package-private getters and setters. Other code pushes progress back through
 * updateSimulationStep and the two fill methods, which replace what is shown.
 */
package org.um.feri.spin.rcp.views;

import java.util.ArrayList;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.msc.MSCViewer;
import org.um.feri.spin.rcp.simulation.GuidedSimulation;
import org.um.feri.spin.rcp.simulation.InteractiveSimulation;
import org.um.feri.spin.rcp.simulation.RandomSimulation;
import org.um.feri.spin.rcp.simulation.ReplaySimulation;
import org.um.feri.spin.rcp.spin_comm.SpinProcess;

/**
 * Runs, steps through and stops simulations of the selected model; shows the
 * current step and the values of the variables and queues.
 */
public class SimulationView extends ViewPart {

	/**
	 * Button state moves with the simulation: Stop starts disabled, and StopListener re-enables
	 * the other three and disables Stop again.
	 */
	private Button run;
	private Button stop;
	private Button messageStep;
	private Button singleStep;
	private Label simulationStep;
	private Table variableValuesTable;
	private Table queueValuesTable;
	private Text ignoreMessages;
	private Text followMessages;
	private Text renameMessages;
	private Text joinProcesses;

	/**
	 * Assigned in createPartControl, so it and every widget field are null before the part is
	 * created.
	 */
	private IPreferenceStore store;
	private MSCViewer editor;
	/**
	 * One reference per simulation kind, all null until same-package code sets them; StopListener
	 * stops only the replay one.
	 */
	private RandomSimulation rs;
	private GuidedSimulation gs;
	private InteractiveSimulation is;
	private ReplaySimulation rst;
	/**
	 * Cleared by StopListener when Stop is pressed.
	 */
	private boolean simulationAlreadyRunning = false;

	public void createPartControl(Composite parent) {
		// Read first because the rename and join fields below are prefilled from it.
		store = Activator.getDefault().getPreferenceStore();
		parent.setLayout(new GridLayout(1, false));

		Composite buttons = new Composite(parent, SWT.NONE);
		// Two equal-width columns put Run and Stop on the first row and the two step buttons on
		// the second.
		buttons.setLayout(new GridLayout(2, true));
		run = new Button(buttons, SWT.PUSH);
		run.setText("Run");
		run.addListener(SWT.Selection, new RunListener(this));
		stop = new Button(buttons, SWT.PUSH);
		stop.setText("Stop");
		// Nothing runs when the view opens, so Stop has nothing to act on yet.
		stop.setEnabled(false);
		stop.addListener(SWT.Selection, new StopListener(this));
		messageStep = new Button(buttons, SWT.PUSH);
		messageStep.setText("Message step");
		messageStep.addListener(SWT.Selection, new MessageStepListener(this));
		singleStep = new Button(buttons, SWT.PUSH);
		singleStep.setText("Single step");
		singleStep.addListener(SWT.Selection, new SingleStepListener(this));

		simulationStep = new Label(parent, SWT.NONE);
		simulationStep.setText("Step: ");
		simulationStep.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Both tables use FILL_BOTH, so they share whatever vertical space is left.
		variableValuesTable = createTable(parent, "Variable values");
		queueValuesTable = createTable(parent, "Queue values");

		Composite filters = new Composite(parent, SWT.NONE);
		// Two columns because createText adds a label and then a field, which pairs them on one
		// row.
		filters.setLayout(new GridLayout(2, false));
		filters.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Ignore and follow start empty each time the view is created, while rename and join keep
		// their stored preference values.
		ignoreMessages = createText(filters, "Ignore messages:", "");
		followMessages = createText(filters, "Follow messages:", "");
		renameMessages = createText(filters, "Rename messages:", store.getString("stringRenameMessages"));
		joinProcesses = createText(filters, "Join processes:", store.getString("stringJoinProcesses"));
	}

	/**
	 * Makes a table with one column headed by the title; fillTable writes each entry into column
	 * 0.
	 */
	private Table createTable(Composite parent, String title) {
		Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText(title);
		column.pack();
		return table;
	}

	/**
	 * Adds the label and the field as siblings in parent, so they line up only in a two-column
	 * layout.
	 */
	private Text createText(Composite parent, String label, String value) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setText(value);
		return text;
	}

	public void setFocus() {
		run.setFocus();
	}

	/**
	 * Replaces the whole label text, keeping the "Step: " prefix, e.g. "12" shows "Step: 12".
	 */
	public void updateSimulationStep(String step) {
		simulationStep.setText("Step: " + step);
	}

	public void fillVariableValuesTable(ArrayList<String> variableValuesList) {
		fillTable(variableValuesTable, variableValuesList);
	}

	public void fillQueueValuesTable(ArrayList<String> queueValuesList) {
		fillTable(queueValuesTable, queueValuesList);
	}

	/**
	 * Clears the old rows first, so each call shows exactly the given list and an empty list
	 * leaves the table empty; the column is then resized to its widest entry.
	 */
	private void fillTable(Table table, ArrayList<String> values) {
		table.removeAll();
		for (String value : values)
			new TableItem(table, SWT.NONE).setText(value);
		table.getColumn(0).pack();
	}

	/*
	 * Reports in the console of the simulation type that the simulation could not be started
	 */
	public void printExceptionToConsole() {
		// The console title combines the selected model with the type, e.g. preference value 1
		// gives "Guided Simulation".
		SpinProcess.openConsole(store.getString("stringSelectedModel"), getSimulationType() + " Simulation")
				.println("Simulation could not be started: open the model in the Promela editor and start it with Spin > Simulation.");
	}

	// 0-rnd; 1-guided; 2-interactive;
	String getSimulationType() {
		// Any value other than 0 or 1, not just 2, falls through to "Interactive".
		if (store.getInt("stringSimRandomGuided") == 0)
			return "Random";
		else if (store.getInt("stringSimRandomGuided") == 1)
			return "Guided";
		return "Interactive";
	}

	public Button getRun() {
		return run;
	}

	public Button getStop() {
		return stop;
	}

	public Button getMessageStep() {
		return messageStep;
	}

	public Button getSingleStep() {
		return singleStep;
	}

	public RandomSimulation getRs() {
		return rs;
	}

	public GuidedSimulation getGs() {
		return gs;
	}

	public InteractiveSimulation getIs() {
		return is;
	}

	public ReplaySimulation getRst() {
		return rst;
	}

	public void setSimulationAlreadyRunning(boolean simulationAlreadyRunning) {
		this.simulationAlreadyRunning = simulationAlreadyRunning;
	}

	boolean isSimulationAlreadyRunning() {
		return simulationAlreadyRunning;
	}

	Table getVariableValuesTable() {
		return variableValuesTable;
	}

	Table getQueueValuesTable() {
		return queueValuesTable;
	}

	IPreferenceStore getStore() {
		return store;
	}

	void setEditor(MSCViewer editor) {
		this.editor = editor;
	}

	MSCViewer getEditor() {
		return editor;
	}

	Text getRenameMessages() {
		return renameMessages;
	}

	Text getJoinProcesses() {
		return joinProcesses;
	}

	void setRs(RandomSimulation rs) {
		this.rs = rs;
	}

	Text getIgnoreMessages() {
		return ignoreMessages;
	}

	Text getFollowMessages() {
		return followMessages;
	}

	void setGs(GuidedSimulation gs) {
		this.gs = gs;
	}

	void setIs(InteractiveSimulation is) {
		this.is = is;
	}

	void setRst(ReplaySimulation rst) {
		this.rst = rst;
	}
}
