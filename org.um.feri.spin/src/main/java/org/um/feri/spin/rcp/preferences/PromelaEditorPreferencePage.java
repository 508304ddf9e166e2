/*
 * Provides a grid-style preference page for the Promela editor's syntax colours, kept in the
 * plugin's preference store. Its field editors sit inside a titled group that holds a single
 * composite. The first two fields edit a plain colour each, and the next seven each edit a keyword
 * list together with its colour, using keys that match the defaults set by the preference
 * initializer.
 */
package org.um.feri.spin.rcp.preferences;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.um.feri.spin.rcp.framework.Activator;

public class PromelaEditorPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	/**
	 * The constructor, createFieldEditors and init all set the same Activator preference store, so
	 * the field editors load and save against that store whichever call runs last.
	 */
	public PromelaEditorPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Activator.getDefault()
				.getPreferenceStore());
	}

	@Override
	public void createFieldEditors() {
		IPreferenceStore store =Activator.getDefault()
				.getPreferenceStore();
		setPreferenceStore(store);
		
		GridLayout promelaEditorLayout = new GridLayout();
		promelaEditorLayout.numColumns = 2;
		Group promelaEditor = new Group(getFieldEditorParent(), SWT.NONE);
		promelaEditor.setText("Promela Editor Parameters");
		promelaEditor.setLayout(promelaEditorLayout);
		promelaEditor.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		GridLayout singleColumnLayout = new GridLayout();
		singleColumnLayout.numColumns = 1;
		// This single-column layout replaces the two-column one set above, so the group lays out
		// its one composite child in a single column.
		promelaEditor.setLayout(singleColumnLayout);
		GridData gd = new GridData();
		gd.horizontalIndent = 0;
		// This new GridData replaces the one built just before, so the horizontal indent of 0 is
		// not applied. The width hint asks for about 30 average characters.
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = this.convertWidthInCharsToPixels(30);
		// Every field editor is parented to this composite rather than directly to
		// getFieldEditorParent(), so all of them appear inside the group.
		Composite comp = new Composite(promelaEditor, SWT.NONE);
		comp.setLayoutData(gd);
		addField(new ColorFieldEditor("stringColorDefault", "Default:", comp));
		addField(new ColorFieldEditor("stringColorComments", "Comments:", comp));
		// StringColorFieldEditor takes the keyword-list key first, then the colour key, then the
		// label. Both keys must match those given defaults in PreferenceInitializer.
		addField(new StringColorFieldEditor("stringStringMetaTerms", "stringColorMetaTerms","Meta terms:", comp));
		addField(new StringColorFieldEditor("stringStringDeclaratorsRule", "stringColorDeclaratorsRule","Declarators:", comp));
		addField(new StringColorFieldEditor("stringStringControlFlow", "stringColorControlFlow","Control flow:", comp));
		addField(new StringColorFieldEditor("stringStringBasicStatements", "stringColorBasicStatements","Basic statements:", comp));
		addField(new StringColorFieldEditor("stringStringPredefined", "stringColorPredefined","Predefined:", comp));
		addField(new StringColorFieldEditor("stringStringEmbeddedCCode", "stringEmbeddedEmbeddedCCode","Embedded C code:", comp));
		addField(new StringColorFieldEditor("stringStringOmissions", "stringColorOmissions","Omissions:", comp));
		
	}


	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault()
				.getPreferenceStore());
	}

}
