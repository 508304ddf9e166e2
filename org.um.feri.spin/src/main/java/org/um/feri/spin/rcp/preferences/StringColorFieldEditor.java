package org.um.feri.spin.rcp.preferences;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringButtonFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.um.feri.spin.rcp.framework.Activator;

/**
 * A special field editor that extends StringButtonFieldEditor and retrieves
 * information on colored areas.
 * 
 * Key areas for the color functionality are in the doLoad and doStore methods.
 */
public class StringColorFieldEditor extends StringButtonFieldEditor {
	/**
	 * Path for the current color
	 */
	public String colorPath = "";

	/**
	 * Composite for this FieldEditor
	 */
	public Composite composite;

	/**
	 * ChangeControl for this FieldEditor
	 */
	public Button changeButton;

	/**
	 * Initial widthInChars
	 */
	public int widthInChars = 5;
	
	/**
	 * Assigned only in doLoad and doLoadDefault. doStore dereferences it, so one of those must run
	 * first.
	 */
	Text textField;
	
	/**
	 * PreferenceStore for this FieldEditor
	 */
	public IPreferenceStore store;

	/**
	 * Internal Color Selector
	 */
	private ColorSelector colorSelector;

	/**
	 * Absolute path flag given to the constructor
	 */
	private boolean enforceAbsolute = false;

	/**
	 * Constructor that does nothing special
	 */
	protected StringColorFieldEditor() {
	}

	/**
	 * Normal Constructor for this class.
	 * 
	 * @param name
	 * @param colorName
	 * @param labelText
	 * @param parent
	 */
	public StringColorFieldEditor(final String name, final String colorName,
			final String labelText, final Composite parent) {

		// The delegated constructor has already set colorPath; it is assigned again here.
		this(name, colorName, labelText, false, parent);
		colorPath = colorName;
	}

	/**
	 * Constructor with aditional enforceAbsolute flag
	 * 
	 * @param name
	 * @param colorName
	 * @param labelText
	 * @param enforceAbsolute
	 * @param parent
	 */
	public StringColorFieldEditor(final String name, final String colorName,
			final String labelText, final boolean enforceAbsolute,
			final Composite parent) {

		// init sets the preference name and label. Both must exist before createControl builds the
		// widgets.
		init(name, labelText);

		this.enforceAbsolute = enforceAbsolute;
		setErrorMessage(JFaceResources.getString("FileFieldEditor.errorMessage"));//$NON-NLS-1$
		setChangeButtonText(JFaceResources.getString("openBrowse"));//$NON-NLS-1$
		setValidateStrategy(VALIDATE_ON_FOCUS_LOST);
		colorPath = colorName;
		// createControl calls getChangeControl, which reads colorPath. That is why colorPath is
		// assigned before this line.
		createControl(parent);
		// doLoad and doLoadDefault pass this parent to getTextControl.
		composite = parent;
	}

	public ColorSelector getColorSelector() {
		return colorSelector;
	}

	/**
	 * Not used; the color selector button handles changes.
	 * 
	 * @return always null
	 */
	protected String changePressed() {
		return null;
	}

	/**
	 * Replaces the usual change button with a ColorSelector button. The selector is created only
	 * on the first call. Later calls only check that the parent is unchanged.
	 */
	public Button getChangeControl(final Composite parent) {
		// overrides get changeButtonControl
		if (colorSelector == null) {
			colorSelector = new ColorSelector(parent);

			colorSelector
					.addListener(new org.eclipse.jface.util.IPropertyChangeListener() {
						public void propertyChange(
								final org.eclipse.jface.util.PropertyChangeEvent event) {
							fireValueChanged(event.getProperty(), event
									.getOldValue(), event.getNewValue());
							// A colour picked by the user no longer counts as the default value.
							setPresentsDefaultValue(false);
						}
					});
			
			store = Activator.getDefault().getPreferenceStore();

			setPreferenceStore(store);
			RGB defaultColor;
			// The initial colour is read from the colorPath key, not from the preference name.
			defaultColor = org.eclipse.jface.preference.PreferenceConverter
					.getColor(store, colorPath);
			
			colorSelector.setColorValue(defaultColor);

		} else {
			checkParent(colorSelector.getButton(), parent);
		}
		return colorSelector.getButton();
	}

	/**
	 * Overloaded doLoadmethod for setting the colors of the field editor.
	 */
	protected void doLoad() {
		store = Activator.getDefault().getPreferenceStore();

		// Loading before the controls exist does nothing.
		if (colorSelector == null) {
			return;
		}

		// Each editor uses two keys: the colour comes from colorPath and the text from the
		// preference name.
		colorSelector.setColorValue(org.eclipse.jface.preference.PreferenceConverter
				.getColor(getPreferenceStore(), colorPath));
		
		textField = getTextControl(composite);

		if (textField != null) {
			String value = getPreferenceStore().getString(getPreferenceName());
			textField.setText(value);
		}
	}

	/**
	 * Overloaded doStore method for storing the colors
	 */
	protected void doStore() {
		store = Activator.getDefault().getPreferenceStore();

		// Writes both keys: the colour under colorPath and the text under the preference name.
		org.eclipse.jface.preference.PreferenceConverter.setValue(
				getPreferenceStore(), colorPath, colorSelector.getColorValue());
		
		getPreferenceStore().setValue(getPreferenceName(), textField.getText());
	}

	/**
	 * Overloaded doLoadDefault for setting the default colors
	 */
	protected void doLoadDefault() {
		store = Activator.getDefault().getPreferenceStore();

		RGB color = org.eclipse.jface.preference.PreferenceConverter
				.getDefaultColor(store, colorPath);
		colorSelector.setColorValue(color);
		
		textField = getTextControl(composite);

		if (textField != null) {
			String value = getPreferenceStore().getDefaultString(getPreferenceName());
			textField.setText(value);
		}

		// Refreshes the editor state and fires change events after the text is replaced.
		valueChanged();

	} 
	}
