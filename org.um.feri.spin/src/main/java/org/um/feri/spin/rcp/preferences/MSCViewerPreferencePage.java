/*
 * Edits two plug-in store values: a refresh interval in milliseconds and whether message
 * parameters are shown. createContents builds a label, a text field and a checkbox, then calls
 * doLoad to fill them from the store. performDefaults fills them from the store defaults, and
 * performOk and performApply both write them back through saveAll.
 */
package org.um.feri.spin.rcp.preferences;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.um.feri.spin.rcp.framework.Activator;

public class MSCViewerPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public IPreferenceStore store;
	public Label refreshInterval;
	public Text refreshIntervalText;
	public Button messageParameterButton;
	/**
	 * Created together with the page object and released in dispose before the superclass disposes
	 * the page.
	 */
	Shell sh = new Shell();

	protected Control createContents(Composite parent) {
		store = Activator.getDefault().getPreferenceStore();
		
		Composite mscViewerComposite = new Composite(parent, SWT.NONE);
		GridLayout mscViewerCompositeLayout = new GridLayout();
		mscViewerCompositeLayout.numColumns = 1;
		mscViewerComposite.setLayout(mscViewerCompositeLayout);
		GridData mscViewerGridData = new GridData(GridData.FILL_HORIZONTAL);
		mscViewerGridData.horizontalSpan = 2;
		mscViewerComposite.setLayoutData(mscViewerGridData);

		GridLayout mscViewerLayout = new GridLayout();
		mscViewerLayout.numColumns = 2;
		Group mscViewer = new Group(parent, SWT.NONE);
		mscViewer.setText("MSC Viewer Parameters");
		mscViewer.setLayout(mscViewerLayout);
		mscViewer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		this.refreshInterval = new Label(mscViewer, SWT.NONE);
		this.refreshInterval.setText("MSC refresh interval (in ms):");
		// Holds the interval as free text; it is stored as a string and is not parsed on this
		// page.
		this.refreshIntervalText = new Text(mscViewer, SWT.SINGLE | SWT.BORDER);
		this.refreshIntervalText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.messageParameterButton = new Button(mscViewer, SWT.CHECK);
		this.messageParameterButton.setText("Show message parameters");
		Composite comp = new Composite(parent, SWT.NONE);		
		comp.setLayoutData( new GridData(GridData.FILL_BOTH));
		
		// Runs after the text field and checkbox exist, since doLoad writes into both.
		doLoad();
		
		return null;
	}

	@Override
	public void init(IWorkbench workbench) {
	}
	
	/**
	 * Reads the interval with getString and the checkbox with getBoolean, matching the types
	 * saveAll writes.
	 */
	public void doLoad() {
		store = Activator.getDefault().getPreferenceStore();
		this.refreshIntervalText.setText(store.getString(PreferenceConstants.M_MSCVIEWER_REFRESH_INTERVAL));
		this.messageParameterButton.setSelection(store.getBoolean(PreferenceConstants.M_MSCVIEWER_PARAMETER_ENABLED));
	}
	
	/**
	 * Changes only the widgets; the defaults reach the store when saveAll runs.
	 */
	protected void performDefaults() {
		store = Activator.getDefault().getPreferenceStore();
		this.refreshIntervalText.setText(store.getDefaultString(PreferenceConstants.M_MSCVIEWER_REFRESH_INTERVAL));
		this.messageParameterButton.setSelection(store.getDefaultBoolean(PreferenceConstants.M_MSCVIEWER_PARAMETER_ENABLED));
	}
	
	/**
	 * Returns true so the dialog may close after saving.
	 */
	public boolean performOk() {
		saveAll();
		return true;
	}
	
	protected void performApply() {
		saveAll();
	}
	
	public void saveAll() {
		this.store = Activator.getDefault().getPreferenceStore();
		// Trims the text before storing, so " 500 " is saved as "500".
		this.store.setValue(PreferenceConstants.M_MSCVIEWER_REFRESH_INTERVAL, this.refreshIntervalText.getText().trim());
		this.store.setValue(PreferenceConstants.M_MSCVIEWER_PARAMETER_ENABLED, this.messageParameterButton.getSelection());
	}

	/**
	 * Disposes the extra shell first, then lets the page dispose its own resources.
	 */
	public void dispose() {
		sh.dispose();
		super.dispose();
	}
}
