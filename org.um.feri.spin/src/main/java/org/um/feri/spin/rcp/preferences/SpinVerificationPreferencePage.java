/*
 * Edits the verification settings in two columns of groups. Each control is created through a
 * helper that files it under its preference key. Radio buttons go in a list per key, where the
 * button's position is the stored value; check boxes are stored as 1 or 0 and texts as trimmed
 * strings. load shows the saved values or the store's defaults, and saveAll writes every map back,
 * so adding a setting takes only one create call in createContents.
 */
package org.um.feri.spin.rcp.preferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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

/**
 * Verification settings: what pan searches for, how it stores states, its
 * parameters, error trapping and search mode.
 */
public class SpinVerificationPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Set by doLoad, performDefaults and saveAll; load reads it without fetching it, so it must be
	 * set before load runs.
	 */
	public IPreferenceStore store;
	// radio buttons of a setting, the n-th button stands for the value n
	private Map<String, List<Button>> radioButtons = new LinkedHashMap<String, List<Button>>();
	// check boxes of the settings that are 1 when checked, 0 otherwise
	private Map<String, Button> checkButtons = new LinkedHashMap<String, Button>();
	/**
	 * Text fields by preference key; LinkedHashMap keeps all three maps in creation order, so
	 * loading and saving walk the controls in page order.
	 */
	private Map<String, Text> texts = new LinkedHashMap<String, Text>();

	public SpinVerificationPreferencePage() {
		super();
	}

	public SpinVerificationPreferencePage(String title) {
		super(title);
	}

	protected Control createContents(Composite parent) {
		store = Activator.getDefault().getPreferenceStore();

		Composite verificationComposite = new Composite(parent, SWT.NONE);
		verificationComposite.setLayout(new GridLayout(2, false));
		verificationComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Two single-column composites side by side, each stacking its groups from the top.
		Composite left = createColumn(verificationComposite);
		Composite right = createColumn(verificationComposite);

		Group safetyLiveness = createGroup(left, "Safety / Liveness");
		// Radios sharing a key form one setting: here safety is value 0, and liveness, created
		// after the three check boxes, is value 1.
		createRadio(safetyLiveness, "safety", PreferenceConstants.V_SAFETY_LIVENESS);
		createCheck(safetyLiveness, "+ assertion violations", PreferenceConstants.V_ASSERTIONS);
		createCheck(safetyLiveness, "+ invalid end states (deadlock)", PreferenceConstants.V_INVALID_ENDSTATES);
		createCheck(safetyLiveness, "+ xr/xs assertions", PreferenceConstants.V_CHECK_XR_RS_ASSERTIONS);
		createRadio(safetyLiveness, "liveness", PreferenceConstants.V_SAFETY_LIVENESS);
		// SWT makes the radio buttons of one parent mutually exclusive, so the two cycle kinds get
		// their own composite. Inside it non-progress cycles is 0 and acceptance cycles is 1, and
		// choosing one does not clear safety or liveness.
		Composite cycles = new Composite(safetyLiveness, SWT.NONE);
		cycles.setLayout(new GridLayout(2, false));
		createRadio(cycles, "non-progress cycles", PreferenceConstants.V_NON_PROGRESS_ACCEPTANCE);
		createRadio(cycles, "acceptance cycles", PreferenceConstants.V_NON_PROGRESS_ACCEPTANCE);
		createCheck(safetyLiveness, "+ enforce weak fairness constraint", PreferenceConstants.V_WEAK_FAIRNESS);

		Group neverClaim = createGroup(left, "Never Claim / LTL Property");
		createCheck(neverClaim, "use a never claim or LTL property (else -DNOCLAIM)", PreferenceConstants.V_APPLY_NEVER_CLAIM);
		// Values 0, 1 and 2 choose a formula (-f), a formula file (-F) or a never claim file (-N).
		createRadio(neverClaim, "LTL formula (spin -f)", PreferenceConstants.V_LTL_NC);
		createRadio(neverClaim, "LTL formula in a one-line file (spin -F)", PreferenceConstants.V_LTL_NC);
		createRadio(neverClaim, "never claim in a file (spin -N)", PreferenceConstants.V_LTL_NC);
		createText(neverClaim, "LTL formula:", PreferenceConstants.V_LTL_FORMULA);
		createText(neverClaim, "LTL formula file:", PreferenceConstants.V_ONE_LINE_LTL_FORMULA);
		createText(neverClaim, "Never claim file:", PreferenceConstants.V_NEVER_CLAIM);
		createText(neverClaim, "Claim or ltl name (pan -N):", PreferenceConstants.V_LTL_FORMULA_NAME);

		Group storageMode = createGroup(left, "Storage Mode");
		// Exhaustive is 0, supertrace/bitstate 1 and hash-compact 2, so a stored 2 selects the
		// third button.
		createRadio(storageMode, "exhaustive", PreferenceConstants.V_EXHAUSTIVE_SUPERTRACE_HASH);
		createRadio(storageMode, "supertrace/bitstate", PreferenceConstants.V_EXHAUSTIVE_SUPERTRACE_HASH);
		createRadio(storageMode, "hash-compact", PreferenceConstants.V_EXHAUSTIVE_SUPERTRACE_HASH);
		createCheck(storageMode, "+ minimized automata (slow)", PreferenceConstants.V_MINIMIZED_AUTOMATA);
		createCheck(storageMode, "+ collapse compression", PreferenceConstants.V_COLLAPSE_COMPRESSION);

		Group fullChannel = createGroup(left, "A Full Channel");
		// Blocking is 0, losing 1.
		createRadio(fullChannel, "blocks new messages", PreferenceConstants.V_BLOCKS_LOSES);
		createRadio(fullChannel, "loses new messages", PreferenceConstants.V_BLOCKS_LOSES);

		Group parameters = createGroup(right, "Parameters");
		createText(parameters, "Physical memory available (MB):", PreferenceConstants.V_PHYSICAL_MEMORY);
		createText(parameters, "Estimated state space size:", PreferenceConstants.V_ESTIMATED_STATE_SPACE);
		createText(parameters, "Maximum search depth (steps):", PreferenceConstants.V_MAXIMUM_SEARCH);
		createText(parameters, "Nr of hash functions (bitstate):", PreferenceConstants.V_NR_HASH_FUNCTIONS);
		createText(parameters, "Size for minimized automata:", PreferenceConstants.V_SIZE_MINIMAL_AUTOMATON);
		createText(parameters, "Extra verifier generator options:", PreferenceConstants.V_EXTRA_VERIFIER);
		createText(parameters, "Extra compile-time directives:", PreferenceConstants.V_EXTRA_COMPILE_TIME);
		createText(parameters, "Extra run-time options:", PreferenceConstants.V_EXTRA_RUNTIME);

		Group errorTrapping = createGroup(right, "Error Trapping");
		// Stopping at the error number is 0 and not stopping is 1; the number itself is a separate
		// text setting.
		createRadio(errorTrapping, "stop at error nr:", PreferenceConstants.V_STOP_ERROR);
		createRadio(errorTrapping, "don't stop at errors", PreferenceConstants.V_STOP_ERROR);
		createText(errorTrapping, "Error nr:", PreferenceConstants.V_STOP_ERROR_VALUE);
		createCheck(errorTrapping, "save all error trails", PreferenceConstants.V_SAVE_ALL_ERROR_TRAILS);
		createCheck(errorTrapping, "add complexity profiling", PreferenceConstants.V_ADD_COMPLEXITY_PROFILING);
		createCheck(errorTrapping, "compute variable ranges", PreferenceConstants.V_COMPUTE_VARIABLE_RANGES);

		Group searchMode = createGroup(right, "Search Mode");
		createCheck(searchMode, "breadth-first search (else depth-first)", PreferenceConstants.V_USE_BREADTH_FIRST_SEARCH);
		createCheck(searchMode, "+ partial order reduction", PreferenceConstants.V_USE_PARTIAL_ORDER);
		createCheck(searchMode, "+ iterative search for short trail", PreferenceConstants.V_ITERATIVE_SEARCH_FOR_SHORT_TRAIL);
		createCheck(searchMode, "+ bounded context switching", PreferenceConstants.V_BOUNDED_CONTEXT_SWITCHING);
		createText(searchMode, "with bound:", PreferenceConstants.V_BOUNDED_CONTEXT_SWITCHING_VALUE);
		createCheck(searchMode, "report unreachable code", PreferenceConstants.V_REPORT_UNREACHABLE_CODE);

		Group refinement = createGroup(right, "Iterative Bitstate Search Refinement");
		createCheck(refinement, "apply iterative search refinement (spin -run)", PreferenceConstants.V_APPLY_ITERATIVE_BITSTATE_SEARCH_REFINEMENT);
		// Biterate is 0, swarm 1.
		createRadio(refinement, "biterate (runs one after another)", PreferenceConstants.V_BITERATE_SWARM_RUN);
		createRadio(refinement, "swarm (runs in parallel)", PreferenceConstants.V_BITERATE_SWARM_RUN);
		createText(refinement, "Number of runs (N):", PreferenceConstants.V_NUMBER_OF_PARALLEL_RUNS);
		createText(refinement, "Increment -w every M runs:", PreferenceConstants.V_INCREMENT_W_EVERY_M_RUNS);

		doLoad();

		return verificationComposite;
	}

	/**
	 * Top-aligned column that stretches horizontally; its groups stack one below the other.
	 */
	private Composite createColumn(Composite parent) {
		Composite column = new Composite(parent, SWT.NONE);
		column.setLayout(new GridLayout(1, false));
		column.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
		return column;
	}

	/**
	 * Groups use two columns so a text row can hold its label and field side by side.
	 */
	private Group createGroup(Composite parent, String title) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(title);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return group;
	}

	private void createRadio(Composite parent, String label, String key) {
		Button button = createButton(parent, SWT.RADIO, label);
		// The first radio of a key creates its list; later ones append, which makes their value
		// their position.
		if (!radioButtons.containsKey(key))
			radioButtons.put(key, new ArrayList<Button>());
		radioButtons.get(key).add(button);
	}

	/**
	 * A second check box with the same key would replace the first in the map.
	 */
	private void createCheck(Composite parent, String label, String key) {
		checkButtons.put(key, createButton(parent, SWT.CHECK, label));
	}

	private Button createButton(Composite parent, int style, String label) {
		Button button = new Button(parent, style);
		button.setText(label);
		GridData buttonGridData = new GridData();
		// Spanning both columns puts every button on its own row.
		buttonGridData.horizontalSpan = 2;
		button.setLayoutData(buttonGridData);
		return button;
	}

	/**
	 * Every call passes a label, which takes the first column while the field stretches across the
	 * second.
	 */
	private void createText(Composite parent, String label, String key) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		texts.put(key, text);
	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * Called by createContents after all controls exist, so every map is complete when the values
	 * are read.
	 */
	public void doLoad() {
		store = Activator.getDefault().getPreferenceStore();
		load(false);
	}

	/**
	 * Fills the controls with defaults only; the store keeps its saved values until OK or Apply.
	 */
	protected void performDefaults() {
		store = Activator.getDefault().getPreferenceStore();
		load(true);
	}

	// shows the saved values, or the defaults
	private void load(boolean defaults) {
		for (String key : radioButtons.keySet()) {
			// E.g. a stored 1 under the storage key selects supertrace/bitstate and clears the
			// other two; a value outside the list's range clears every button of the setting.
			int value = defaults ? store.getDefaultInt(key) : store.getInt(key);
			List<Button> buttons = radioButtons.get(key);
			for (int i = 0; i < buttons.size(); i++)
				buttons.get(i).setSelection(i == value);
		}
		// A check box is checked only for a stored 1.
		for (String key : checkButtons.keySet())
			checkButtons.get(key).setSelection((defaults ? store.getDefaultInt(key) : store.getInt(key)) == 1);
		for (String key : texts.keySet())
			texts.get(key).setText(defaults ? store.getDefaultString(key) : store.getString(key));
	}

	public boolean performOk() {
		saveAll();
		return true;
	}

	protected void performApply() {
		saveAll();
	}

	public void saveAll() {
		store = Activator.getDefault().getPreferenceStore();
		for (String key : radioButtons.keySet()) {
			List<Button> buttons = radioButtons.get(key);
			// Stores the index of the selected button; when none is selected, the key keeps its
			// previous value.
			for (int i = 0; i < buttons.size(); i++)
				if (buttons.get(i).getSelection())
					store.setValue(key, i);
		}
		// Check boxes store 1 when checked and 0 otherwise, matching what load expects.
		for (String key : checkButtons.keySet())
			store.setValue(key, checkButtons.get(key).getSelection() ? 1 : 0);
		// Texts are stored trimmed, so blanks around a formula or file name are dropped.
		for (String key : texts.keySet())
			store.setValue(key, texts.get(key).getText().trim());
	}
}
