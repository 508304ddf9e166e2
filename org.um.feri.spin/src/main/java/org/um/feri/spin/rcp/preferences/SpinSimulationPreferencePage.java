/*
 * Edits the simulation settings. One radio group chooses the mode, saved as its index (0 Random, 1
 * Guided, 2 Interactive). Every check box and text registers its preference key in a map when
 * created, so load and saveAll walk the maps instead of naming each widget. Loading reads either
 * the saved values or the store's defaults; saving writes check boxes as 1 or 0 and texts trimmed.
 */
package org.um.feri.spin.rcp.preferences;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.um.feri.spin.rcp.framework.Activator;

public class SpinSimulationPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public IPreferenceStore store;
	/**
	 * Radio buttons in mode order; the position of the selected one is the stored mode.
	 */
	public Button[] simulationModeButton;
	// check boxes saved as 1/0 and texts saved as they are, by preference key
	private Map<String, Button> checks = new LinkedHashMap<String, Button>();
	private Map<String, Text> texts = new LinkedHashMap<String, Text>();

	public SpinSimulationPreferencePage() {
		super();
	}

	public SpinSimulationPreferencePage(String title) {
		super(title);
	}

	protected Control createContents(Composite parent) {
		store = Activator.getDefault().getPreferenceStore();

		Group simulationMode = createGroup(parent, "Simulation Mode");
		String[] modes = { "Random", "Guided", "Interactive" };
		simulationModeButton = new Button[modes.length];
		for (int i = 0; i < modes.length; i++) {
			simulationModeButton[i] = new Button(simulationMode, SWT.RADIO);
			simulationModeButton[i].setText(modes[i]);
		}

		Group random = createGroup(parent, "Random Simulation");
		// Spanning one column leaves the second column free for the seed text created next, so the
		// check and its value share a row; checks standing alone span both columns.
		createCheck(random, "Set the seed (-n)", PreferenceConstants.SIM_SET_THE_SEED, 1);
		// A null label adds no label, so the text fills the column next to the preceding check.
		createText(random, null, PreferenceConstants.SIM_SEED_VALUE);
		createCheck(random, "Print the seed value (-h)", PreferenceConstants.SIM_PRINT_SEED_VALUE, 2);

		Group guided = createGroup(parent, "Guided Simulation");
		createCheck(guided, "Use the trail file (-k)", PreferenceConstants.SIM_PAN_FILE, 1);
		createText(guided, null, PreferenceConstants.SIM_FILE);
		createCheck(guided, "Use pan to simulate (-r)", PreferenceConstants.SIM_USE_PAN_TO_SIMULATE, 1);
		createText(guided, null, PreferenceConstants.SIM_PAN_EXECUTE_TRAIL_OPTIONS);

		Group parameters = createGroup(parent, "Simulation Parameters");
		createText(parameters, "Steps skipped (-j):", PreferenceConstants.SIM_STEPS_SKIPPED);
		createText(parameters, "Maximum number of steps (-u):", PreferenceConstants.SIM_MAX_NO_STEPS);
		createCheck(parameters, "Lose messages sent to full queues (-m)", PreferenceConstants.SIM_BLOCKS_LOSES, 2);
		createCheck(parameters, "Track global variables (-g)", PreferenceConstants.SIM_TRACK_GLOBAL_VARIABLES, 2);
		createCheck(parameters, "Track local variables (-l)", PreferenceConstants.SIM_TRACK_LOCAL_VARIABLES, 2);
		createCheck(parameters, "Very verbose tracking (-w)", PreferenceConstants.SIM_VERY_VERBOSE_TRACKING, 2);
		createCheck(parameters, "Suppress details (-B)", PreferenceConstants.SIM_SUPPRESS_DETAILS, 2);
		createCheck(parameters, "Suppress print statements (-b)", PreferenceConstants.SIM_SUPPRESS_PRINT_STATEMENTS, 2);
		createText(parameters, "Extra Spin options:", PreferenceConstants.SIM_EXTRA_SPIN_OPTIONS);

		doLoad();

		return null;
	}

	private Group createGroup(Composite parent, String title) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(title);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return group;
	}

	/**
	 * The key is also the map key, so a second control with the same key would replace the first
	 * in load and save.
	 */
	private void createCheck(Group group, String label, String key, int columns) {
		Button button = new Button(group, SWT.CHECK);
		button.setText(label);
		GridData gridData = new GridData();
		gridData.horizontalSpan = columns;
		button.setLayoutData(gridData);
		checks.put(key, button);
	}

	/**
	 * With a label, the label and the text fill one row; without one, the text takes the next free
	 * cell.
	 */
	private void createText(Group group, String label, String key) {
		if (label != null)
			new Label(group, SWT.NONE).setText(label);
		Text text = new Text(group, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		texts.put(key, text);
	}

	public void init(IWorkbench workbench) {
	}

	public void doLoad() {
		load(false);
	}

	protected void performDefaults() {
		load(true);
	}

	public boolean performOk() {
		saveAll();
		return true;
	}

	protected void performApply() {
		saveAll();
	}

	/**
	 * Reassigns the store itself, so doLoad may run right after the widgets are created.
	 */
	private void load(boolean defaults) {
		store = Activator.getDefault().getPreferenceStore();
		// A stored mode outside 0 to 2 leaves every mode button cleared.
		int mode = defaults ? store.getDefaultInt(PreferenceConstants.SIM_RANDOM_GUIDED) : store.getInt(PreferenceConstants.SIM_RANDOM_GUIDED);
		for (int i = 0; i < simulationModeButton.length; i++)
			simulationModeButton[i].setSelection(i == mode);
		// Only a stored 1 checks a box; 0 or any other number clears it.
		for (Map.Entry<String, Button> check : checks.entrySet())
			check.getValue().setSelection((defaults ? store.getDefaultInt(check.getKey()) : store.getInt(check.getKey())) == 1);
		for (Map.Entry<String, Text> text : texts.entrySet())
			text.getValue().setText(defaults ? store.getDefaultString(text.getKey()) : store.getString(text.getKey()));
	}

	public void saveAll() {
		store = Activator.getDefault().getPreferenceStore();
		// When no mode button is selected, nothing is written and the old mode stays.
		for (int i = 0; i < simulationModeButton.length; i++)
			if (simulationModeButton[i].getSelection())
				store.setValue(PreferenceConstants.SIM_RANDOM_GUIDED, i);
		// E.g. a checked "Track global variables (-g)" box stores 1 under its key, and an
		// unchecked one stores 0.
		for (Map.Entry<String, Button> check : checks.entrySet())
			store.setValue(check.getKey(), check.getValue().getSelection() ? 1 : 0);
		// Text values go into the store as strings, trimmed of surrounding blanks.
		for (Map.Entry<String, Text> text : texts.entrySet())
			store.setValue(text.getKey(), text.getValue().getText().trim());
	}
}
