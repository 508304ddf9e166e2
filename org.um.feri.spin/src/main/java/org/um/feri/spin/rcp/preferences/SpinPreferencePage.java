/*
 * Edits the three tool paths kept in the plug-in's preference store. createContents builds a
 * two-column group of label and text rows and fills them through doLoad. Restore Defaults fills
 * the fields from the store's defaults without saving, and OK or Apply write the trimmed texts
 * back.
 */
package org.um.feri.spin.rcp.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.um.feri.spin.rcp.framework.Activator;

/**
 * Paths of Spin, the C compiler and Graphviz dot (empty: gcc and dot from the PATH).
 */
public class SpinPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Fetched again by doLoad, performDefaults and saveAll before each use.
	 */
	public IPreferenceStore store;
	public Text spinPathText;
	public Text cCompilerPathText;
	public Text dotPathText;

	protected Control createContents(Composite parent) {
		GridLayout spinLayout = new GridLayout();
		spinLayout.numColumns = 2;
		Group spin = new Group(parent, SWT.NONE);
		spin.setText("Spin Parameters");
		spin.setLayout(spinLayout);
		spin.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The rows must exist before doLoad, which writes into these fields.
		spinPathText = createPathText(spin, "Spin path:");
		cCompilerPathText = createPathText(spin, "C compiler path (empty: gcc):");
		dotPathText = createPathText(spin, "Dot path (empty: dot):");
		// Empty composite that takes the rest of the page's space below the group.
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));

		doLoad();

		return null;
	}

	/**
	 * Adds a label in the first column and a horizontally stretching text in the second, so each
	 * call fills one grid row.
	 */
	private Text createPathText(Group group, String label) {
		new Label(group, SWT.NONE).setText(label);
		Text text = new Text(group, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return text;
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	public void doLoad() {
		store = Activator.getDefault().getPreferenceStore();
		spinPathText.setText(store.getString(PreferenceConstants.S_SPIN_PATH));
		cCompilerPathText.setText(store.getString(PreferenceConstants.S_C_COMPILER_PATH));
		dotPathText.setText(store.getString(PreferenceConstants.S_DOT_PATH));
	}

	/**
	 * Only the fields change; the stored values stay until OK or Apply.
	 */
	protected void performDefaults() {
		store = Activator.getDefault().getPreferenceStore();
		spinPathText.setText(store.getDefaultString(PreferenceConstants.S_SPIN_PATH));
		cCompilerPathText.setText(store.getDefaultString(PreferenceConstants.S_C_COMPILER_PATH));
		dotPathText.setText(store.getDefaultString(PreferenceConstants.S_DOT_PATH));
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
		// Trimming means a path typed with surrounding spaces is saved without them, and a field
		// of only spaces is saved empty.
		store.setValue(PreferenceConstants.S_SPIN_PATH, spinPathText.getText().trim());
		store.setValue(PreferenceConstants.S_C_COMPILER_PATH, cCompilerPathText.getText().trim());
		store.setValue(PreferenceConstants.S_DOT_PATH, dotPathText.getText().trim());
	}
}
