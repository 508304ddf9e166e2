/*
 * Lets the user choose, in the plug-in preference store, one of eight graph file formats, whether
 * a dialog opens after graph creation, and whether statement merging is turned off. createContents
 * builds the radio and checkbox widgets and then calls doLoad to copy the stored values into them.
 * performDefaults copies the store's default values instead, and performOk and performApply both
 * call saveAll to write the widget state back. The button fields are shared by all these methods,
 * so none of them may run before createContents has created the widgets. Clicking a format radio
 * goes through an enable method that clears all eight radios and selects one.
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

public class AutomataViewPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Re-fetched from the activator at the start of createContents, doLoad, performDefaults and
	 * saveAll, so each of them works on the current plug-in store.
	 */
	public IPreferenceStore store;
	public Button dotButton;
	public Button epsButton;
	public Button gifButton;
	public Button jpgButton;
	public Button pdfButton;
	public Button pngButton;
	public Button svgButton;
	public Button svgzButton;
	/**
	 * Holds two radios: index 0 maps to the stored dialog value 0 and index 1 to the stored value
	 * 1.
	 */
	public Button[] showAutomataViewButton;
	/**
	 * The checked state is stored as the string "1" and the unchecked state as "0".
	 */
	public Button turnOffStatementMergingButton;
	

	public AutomataViewPreferencePage() {
	}

	public AutomataViewPreferencePage(String title) {
		super(title);
	}

	@Override
	protected Control createContents(Composite parent) {
		store = Activator.getDefault().getPreferenceStore();
		
		Composite automataViewComposite = new Composite(parent, SWT.NONE);
		GridLayout automataViewCompositeLayout = new GridLayout();
		automataViewCompositeLayout.numColumns = 1;
		automataViewComposite.setLayout(automataViewCompositeLayout);
		GridData automataViewGridData = new GridData(GridData.FILL_HORIZONTAL);
		automataViewGridData.horizontalSpan = 2;
		automataViewComposite.setLayoutData(automataViewGridData);

		GridLayout automataViewLayout = new GridLayout();
		automataViewLayout.numColumns = 2;
		// Two columns, so each format radio sits on the left and its description label on the
		// right, in creation order.
		Group automataViewMode = new Group(parent, SWT.NONE);
		automataViewMode.setText("Automata File Format");
		automataViewMode.setLayout(automataViewLayout);
		automataViewMode.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Used only for the dot label; each later label gets a fresh GridData, since SWT layout
		// data must not be shared between controls.
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
		dotButton = new Button(automataViewMode, SWT.RADIO);
		dotButton.setText("dot");
		Label dotFormat = new Label(automataViewMode, SWT.SINGLE);
		dotFormat.setText("Plain text graph description language");
		dotFormat.setLayoutData(gd2);
		// Routing the selection through enableDot clears the other seven format radios before
		// selecting this one.
		dotButton.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				enableDot();
			}	
        });
		
		epsButton = new Button(automataViewMode, SWT.RADIO);
		epsButton.setText("eps");
		Label epsFormat = new Label(automataViewMode, SWT.SINGLE);
		epsFormat.setText("Encapsulated PostScript");
		epsFormat.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		epsButton.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				enableEps();
			}	
        });
		
		gifButton = new Button(automataViewMode, SWT.RADIO);
		gifButton.setText("gif");
		Label gifFormat = new Label(automataViewMode, SWT.SINGLE);
		gifFormat.setText("Graphics Interchange Format");
		gifFormat.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		gifButton.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				enableGif();
			}	
        });
		
		jpgButton = new Button(automataViewMode, SWT.RADIO);
		jpgButton.setText("jpg");
		Label jpgFormat = new Label(automataViewMode, SWT.SINGLE);
		jpgFormat.setText("Joint Photographic Experts Group Format");
		jpgFormat.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		jpgButton.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				enableJpg();
			}	
        });
		
		pdfButton = new Button(automataViewMode, SWT.RADIO);
		pdfButton.setText("pdf");
		Label pdfFormat = new Label(automataViewMode, SWT.SINGLE);
		pdfFormat.setText("Portable Document Format");
		pdfFormat.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pdfButton.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				enablePdf();
			}	
        });
		
		pngButton = new Button(automataViewMode, SWT.RADIO);
		pngButton.setText("png");
		Label pngFormat = new Label(automataViewMode, SWT.SINGLE);
		pngFormat.setText("Portable Network Graphics");
		pngFormat.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pngButton.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				enablePng();
			}	
        });
		
		svgButton = new Button(automataViewMode, SWT.RADIO);
		svgButton.setText("svg");
		Label svgFormat = new Label(automataViewMode, SWT.SINGLE);
		svgFormat.setText("Scalable Vector Graphics");
		svgFormat.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		svgButton.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				enableSvg();
			}	
        });
		
		svgzButton = new Button(automataViewMode, SWT.RADIO);
		svgzButton.setText("svgz");
		Label svgzFormat = new Label(automataViewMode, SWT.SINGLE);
		svgzFormat.setText("Compressed Scalable Vector Graphics");
		svgzFormat.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		svgzButton.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				enableSvgz();
			}	
        });
		
		Group automataViewButton = new Group(parent, SWT.NONE);
		GridLayout automataViewButtonLayout = new GridLayout();
		automataViewButtonLayout.numColumns = 1;
		automataViewButton.setLayout(automataViewButtonLayout);
		automataViewButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		automataViewButton.setText("Automata View Dialog");
		
		// The two radios are kept in their own group, and doLoad and performDefaults always set
		// them as an opposite pair.
		showAutomataViewButton = new Button[2];
		showAutomataViewButton[0] = new Button(automataViewButton, SWT.RADIO);
		showAutomataViewButton[0].setText("Show automata view dialog after graph creation");
		showAutomataViewButton[1] = new Button(automataViewButton, SWT.RADIO);
		showAutomataViewButton[1].setText("Don't show automata view dialog");
		
		Group statementMerging = new Group(parent, SWT.NONE);
		GridLayout statementMergingLayout = new GridLayout();
		statementMergingLayout.numColumns = 1;
		statementMerging.setLayout(statementMergingLayout);
		statementMerging.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		statementMerging.setText("Statement Merging");
		turnOffStatementMergingButton = new Button(statementMerging, SWT.CHECK);
		// The label names the -o3 option, but the stored value is just "1" or "0".
		turnOffStatementMergingButton.setText("Turn off statement merging (-o3)");
		
		// An empty composite given fill-both layout data and placed after the groups.
		Composite comp = new Composite(parent, SWT.NONE);		
		comp.setLayoutData( new GridData(GridData.FILL_BOTH));
		
		// Must follow the creation of every button above, because doLoad dereferences each button
		// field.
		doLoad();
		
		return null;
	}

	/**
	 * Nothing to set up here; the store is fetched when each of the other methods runs.
	 */
	@Override
	public void init(IWorkbench workbench) {
	}

	/**
	 * Copies the stored values into the widgets. The format checks are independent ifs after a
	 * full clear, so an unrecognised format string leaves all eight radios unselected; "png", for
	 * example, selects only pngButton. The dialog setting selects the first radio only when the
	 * stored int is 0; any other value, such as 1 or 7, selects the second. The merging checkbox
	 * is unchecked only for the exact string "0".
	 */
	public void doLoad() {
		store = Activator.getDefault().getPreferenceStore();
		String fileFormat = store.getString(PreferenceConstants.A_AUTOMATA_FILE_FORMAT);
		// Clearing first stops a selection made earlier on the page from surviving the reload.
		deselectAllFormats();
		if (fileFormat.equals("dot")) {
			dotButton.setSelection(true);
        }
		if (fileFormat.equals("eps")) {
			epsButton.setSelection(true);
        }
		if (fileFormat.equals("gif")) {
			gifButton.setSelection(true);
        }
		if (fileFormat.equals("jpg")) {
			jpgButton.setSelection(true);
        }
		if (fileFormat.equals("pdf")) {
			pdfButton.setSelection(true);
        }
		if (fileFormat.equals("png")) {
			pngButton.setSelection(true);
        }
		if (fileFormat.equals("svg")) {
			svgButton.setSelection(true);
        }
		if (fileFormat.equals("svgz")) {
			svgzButton.setSelection(true);
        }
		if (store.getInt(PreferenceConstants.A_AUTOMATA_VIEW_DIALOG) == 0) {
			showAutomataViewButton[0].setSelection(true);
			showAutomataViewButton[1].setSelection(false);
		} else {
			showAutomataViewButton[0].setSelection(false);
			showAutomataViewButton[1].setSelection(true);
		}
		if(store.getString(PreferenceConstants.A_TURN_OFF_STATEMENT_MERGING).equals("0")) 
			turnOffStatementMergingButton.setSelection(false); 
		else turnOffStatementMergingButton.setSelection(true); 
	}
	
	/**
	 * Each enable method clears every format radio and then selects one, so exactly one format is
	 * selected after a click.
	 */
	public void enableDot() {
		deselectAllFormats();
		dotButton.setSelection(true);
	}
	
	public void enableEps() {
		deselectAllFormats();
		epsButton.setSelection(true);
		
	}
	
	public void enableGif() {
		deselectAllFormats();
		gifButton.setSelection(true);
		
	}
	
	public void enableJpg() {
		deselectAllFormats();
		jpgButton.setSelection(true);
		
	}
	
	public void enablePdf() {
		deselectAllFormats();
		pdfButton.setSelection(true);
		
	}
	
	public void enablePng() {
		deselectAllFormats();
		pngButton.setSelection(true);
		
	}
	
	public void enableSvg() {
		deselectAllFormats();
		svgButton.setSelection(true);
		
	}
	
	public void enableSvgz() {
		deselectAllFormats();
		svgzButton.setSelection(true);
		
	}
	
	/**
	 * Sets all eight format radios to unselected; every path that selects a format calls this
	 * first.
	 */
	public void deselectAllFormats() {
		dotButton.setSelection(false);
		epsButton.setSelection(false);
		gifButton.setSelection(false);
		jpgButton.setSelection(false);
		pdfButton.setSelection(false);
		pngButton.setSelection(false);
		svgButton.setSelection(false);
		svgzButton.setSelection(false);
	}
	
	/**
	 * Shows the store's default values in the widgets using the same mapping as doLoad, but with
	 * an else-if chain, so at most one format matches. It changes only the widgets: nothing is
	 * written to the store until saveAll runs on OK or Apply.
	 */
	protected void performDefaults() {
		store = Activator.getDefault().getPreferenceStore();
		String defaultFileFormat = store.getDefaultString(PreferenceConstants.A_AUTOMATA_FILE_FORMAT);
		deselectAllFormats();
		if (defaultFileFormat.equals("dot")) {
			dotButton.setSelection(true);
        } else if (defaultFileFormat.equals("eps")) {
			epsButton.setSelection(true);
        } else if (defaultFileFormat.equals("gif")) {
			gifButton.setSelection(true);
        } else if (defaultFileFormat.equals("jpg")) {
			jpgButton.setSelection(true);
        } else if (defaultFileFormat.equals("pdf")) {
			pdfButton.setSelection(true);
        } else if (defaultFileFormat.equals("png")) {
			pngButton.setSelection(true);
        } else if (defaultFileFormat.equals("svg")) {
			svgButton.setSelection(true);
        } else if (defaultFileFormat.equals("svgz")) {
			svgzButton.setSelection(true);
        }
		if (store.getDefaultInt(PreferenceConstants.A_AUTOMATA_VIEW_DIALOG) == 0) {
			showAutomataViewButton[0].setSelection(true);
			showAutomataViewButton[1].setSelection(false);
		} else {
			showAutomataViewButton[0].setSelection(false);
			showAutomataViewButton[1].setSelection(true);
		}
		if(store.getDefaultString(PreferenceConstants.A_TURN_OFF_STATEMENT_MERGING).equals("0")) 
			turnOffStatementMergingButton.setSelection(false); 
		else turnOffStatementMergingButton.setSelection(true); 
	}
	
	/**
	 * Saves and returns true so the preference dialog may close.
	 */
	public boolean performOk() {
		saveAll();
		return true;
	}
	
	/**
	 * Saves without closing, through the same saveAll path as OK.
	 */
	protected void performApply() {
		saveAll();
	}
	
	/**
	 * Writes the widget state to the store. The format checks are independent, so if no format
	 * radio is selected the stored format stays unchanged, and if several were selected the last
	 * match in order, up to svgz, would be stored. The dialog value is 0 only when the first radio
	 * is selected and 1 otherwise, including when neither is. The checkbox writes "1" or "0", the
	 * strings that doLoad tests.
	 */
	public void saveAll() {
		this.store = Activator.getDefault().getPreferenceStore();
		if(dotButton.getSelection())
			store.setValue(PreferenceConstants.A_AUTOMATA_FILE_FORMAT, "dot");
		if(epsButton.getSelection())
			store.setValue(PreferenceConstants.A_AUTOMATA_FILE_FORMAT, "eps");
		if(gifButton.getSelection())
			store.setValue(PreferenceConstants.A_AUTOMATA_FILE_FORMAT, "gif");
		if(jpgButton.getSelection())
			store.setValue(PreferenceConstants.A_AUTOMATA_FILE_FORMAT, "jpg");
		if(pdfButton.getSelection())
			store.setValue(PreferenceConstants.A_AUTOMATA_FILE_FORMAT, "pdf");
		if(pngButton.getSelection())
			store.setValue(PreferenceConstants.A_AUTOMATA_FILE_FORMAT, "png");
		if(svgButton.getSelection())
			store.setValue(PreferenceConstants.A_AUTOMATA_FILE_FORMAT, "svg");
		if(svgzButton.getSelection())
			store.setValue(PreferenceConstants.A_AUTOMATA_FILE_FORMAT, "svgz");
		if(showAutomataViewButton[0].getSelection())
			store.setValue(PreferenceConstants.A_AUTOMATA_VIEW_DIALOG, 0);
		else
			store.setValue(PreferenceConstants.A_AUTOMATA_VIEW_DIALOG, 1);
		if(turnOffStatementMergingButton.getSelection()) 
			store.setValue(PreferenceConstants.A_TURN_OFF_STATEMENT_MERGING, "1"); 
		else store.setValue(PreferenceConstants.A_TURN_OFF_STATEMENT_MERGING, "0");
	}
	
}
