/*
 * Builds a preference page for choosing one of four verifier state table versions with radio
 * buttons and for turning statement merging off with a check box, and keeps both choices as
 * strings in the plugin's preference store. The version code stored under
 * "stringStateTablesVersion" is also the button's index in the array: "1" to "3" are Step 1 to
 * Step 3 and "0" is Final. createContents builds the widgets and then calls doLoad, so every other
 * method expects the buttons to exist. OK and Apply both write through saveAll, while Restore
 * Defaults reads the store's default values rather than the current ones.
 */
package org.um.feri.spin.rcp.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.um.feri.spin.rcp.framework.Activator;

public class StateTablesPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	/**
	 * Indexed by the stored version code, so index 0 is the Final button, not Step 1; filled in by
	 * createContents.
	 */
	public Button[] stateTablesVersionButton;
	public Button turnOffStatementMergingButton;

	/**
	 * Fetched again from the Activator in each load, default and save method, so it never depends
	 * on which of them ran first.
	 */
	public IPreferenceStore store;

	public StateTablesPreferencePage() {
		super();
	}

	public StateTablesPreferencePage(String title) {
		super(title);
	}

	protected Control createContents(Composite parent) {
		store = Activator.getDefault().getPreferenceStore();

		// this will take care of the layout of the preferences
		Composite stateTablesComposite = new Composite(parent, SWT.NONE);
		GridLayout stateTablesCompositeLayout = new GridLayout();
		stateTablesCompositeLayout.numColumns = 1;
		stateTablesComposite.setLayout(stateTablesCompositeLayout);
		GridData stateTablesGridData = new GridData(
				GridData.FILL_HORIZONTAL);
		stateTablesGridData.horizontalSpan = 2;
		stateTablesComposite.setLayoutData(stateTablesGridData);

		GridLayout stateTablesLayout = new GridLayout();
		stateTablesLayout.numColumns = 2;

		Group stateTablesMode = new Group(parent, SWT.NONE);
		stateTablesMode.setText("Verifier State Tables Version");

		stateTablesMode.setLayout(stateTablesLayout);
		stateTablesMode.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));

		GridData labelGridData = new GridData(
				GridData.FILL_HORIZONTAL);

		// Four slots, so each index matches its code string "0" to "3".
		stateTablesVersionButton = new Button[4];

		stateTablesVersionButton[1] = new Button(stateTablesMode, SWT.RADIO);
		stateTablesVersionButton[1].setText("Step 1");
		Label step1 = new Label(stateTablesMode, SWT.SINGLE);
		step1.setText("original (-d -d -d -d)");
		step1.setEnabled(true);
		step1.setLayoutData(labelGridData);

		stateTablesVersionButton[1]
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						enableStep1();
					}
				});

		stateTablesVersionButton[2] = new Button(stateTablesMode, SWT.RADIO);
		stateTablesVersionButton[2].setText("Step 2");
		Label step2 = new Label(stateTablesMode, SWT.SINGLE);
		step2.setText("intermediate (-d -d -d)");

		step2.setLayoutData(labelGridData);
		stateTablesVersionButton[2]
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						enableStep2();
					}
				});

		stateTablesVersionButton[3] = new Button(stateTablesMode, SWT.RADIO);
		stateTablesVersionButton[3].setText("Step 3");
		Label step3 = new Label(stateTablesMode, SWT.SINGLE);
		step3.setText("intermediate (-d -d)");

		step3.setLayoutData(labelGridData);
		stateTablesVersionButton[3]
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						enableStep3();
					}
				});

		// Created last so Final appears at the bottom of the group, even though it takes index 0.
		stateTablesVersionButton[0] = new Button(stateTablesMode, SWT.RADIO);
		stateTablesVersionButton[0].setText("Final");
		Label step0 = new Label(stateTablesMode, SWT.SINGLE);
		step0.setText("optimized (-d)");

		step0.setLayoutData(labelGridData);
		stateTablesVersionButton[0]
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						enableStep0();
					}
				});
		
		Group statementMerging = new Group(parent, SWT.NONE);
		GridLayout statementMergingLayout = new GridLayout();
		statementMergingLayout.numColumns = 1;
		statementMerging.setLayout(statementMergingLayout);
		statementMerging.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		statementMerging.setText("Statement Merging");
		
		// When checked, merging is off, and saveAll stores "1".
		turnOffStatementMergingButton = new Button(statementMerging, SWT.CHECK);
		turnOffStatementMergingButton.setText("Turn off statement merging (-o3)");
		
		Composite comp = new Composite(parent, SWT.NULL);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Runs only after every button exists, because doLoad calls setSelection on all of them.
		doLoad();

		return null;
	}

	public void init(IWorkbench workbench) {

	}

	protected void performDefaults() {
		store = Activator.getDefault().getPreferenceStore();
		// Reads the default value, not the current one, so Restore Defaults ignores what the user
		// saved earlier.
		String defaultStepNo = store
				.getDefaultString("stringStateTablesVersion");
		
		// Clears the radios first, so a default outside "0" to "3" leaves no version selected.
		deselectAllSteps();
		
		if (defaultStepNo.equals("1")) {
			stateTablesVersionButton[1].setSelection(true);
		} else {
			if (defaultStepNo.equals("2")) {
				stateTablesVersionButton[2].setSelection(true);
			} else {
				if (defaultStepNo.equals("3")) {
					stateTablesVersionButton[3].setSelection(true);
				} else {
					if (defaultStepNo.equals("0")) {
						stateTablesVersionButton[0].setSelection(true);
					}
				}
			}
		}
		
		// Any default other than "0" checks the box.
		if (store.getDefaultString("stringTurnOffStatementMerging").equals("0")) {
			turnOffStatementMergingButton.setSelection(false);
		} else {
			turnOffStatementMergingButton.setSelection(true);
		}		
	}

	/**
	 * Returning true lets the dialog close after saving.
	 */
	public boolean performOk() {
		saveAll();
		return true;
	}

	protected void performApply() {
		saveAll();
	}

	public void doLoad() {
		store = Activator.getDefault().getPreferenceStore();
		String stepNo = store.getString("stringStateTablesVersion");

		// Without this, a selection made earlier in the session would stay checked next to the
		// loaded one.
		deselectAllSteps();
		
		// At most one test matches; a stored value such as "5" selects no button.
		if (stepNo.equals("1")) {
			stateTablesVersionButton[1].setSelection(true);
		}
		if (stepNo.equals("2")) {
			stateTablesVersionButton[2].setSelection(true);
		}
		if (stepNo.equals("3")) {
			stateTablesVersionButton[3].setSelection(true);
		}
		if (stepNo.equals("0")) {
			stateTablesVersionButton[0].setSelection(true);
		}
		
		// As with the defaults, only "0" leaves the box unchecked.
		if (store.getString("stringTurnOffStatementMerging").equals("0")) {
			turnOffStatementMergingButton.setSelection(false);		
		} else {
			turnOffStatementMergingButton.setSelection(true);
		}

	}

	/**
	 * Called by the Step 1 listener; deselecting all four first keeps at most one version
	 * selected, whatever the platform does with radio groups.
	 */
	public void enableStep1() {
		deselectAllSteps();
		stateTablesVersionButton[1].setSelection(true);
	}

	public void enableStep2() {
		deselectAllSteps();
		stateTablesVersionButton[2].setSelection(true);
	}

	public void enableStep3() {
		deselectAllSteps();
		stateTablesVersionButton[3].setSelection(true);
	}

	public void enableStep0() {
		deselectAllSteps();
		stateTablesVersionButton[0].setSelection(true);
	}

	public void deselectAllSteps() {
		stateTablesVersionButton[1].setSelection(false);
		stateTablesVersionButton[2].setSelection(false);
		stateTablesVersionButton[3].setSelection(false);
		stateTablesVersionButton[0].setSelection(false);
	}

	/**
	 * Each selected button writes its code, so the last one wins: if Step 2 and Final were both
	 * selected, "0" would be stored. With none selected, the old version value stays in the store.
	 */
	public void saveAll() {
		store = Activator.getDefault().getPreferenceStore();
		if (stateTablesVersionButton[1].getSelection()) {
			store.setValue("stringStateTablesVersion", "1");
		}
		if (stateTablesVersionButton[2].getSelection()) {
			store.setValue("stringStateTablesVersion", "2");
		}
		if (stateTablesVersionButton[3].getSelection()) {
			store.setValue("stringStateTablesVersion", "3");
		}
		if (stateTablesVersionButton[0].getSelection()) {
			store.setValue("stringStateTablesVersion", "0");
		}
		// The check box is always written, as "1" when checked and "0" when not.
		if (turnOffStatementMergingButton.getSelection()) {
			store.setValue("stringTurnOffStatementMerging", "1");						
		} else {
			store.setValue("stringTurnOffStatementMerging", "0");
		}
	}
}
