/*
 * Lays out the initial Spin perspective around the editor area and offers the project, folder and
 * file wizards under File > New.
 */
package org.um.feri.spin.rcp.framework;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;

/**
 * Editor area with the Project Explorer beside it and the Console below.
 */
public class Perspective implements IPerspectiveFactory {

	public static final String ID = "org.um.feri.spin.rcp.perspective";

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(true);
		// The ratio is the left or top part's share: the explorer gets the left 20%, the console
		// the bottom 30%, and the placeholder keeps the right 30% for the simulation view.
		layout.addView(IPageLayout.ID_PROJECT_EXPLORER, IPageLayout.LEFT, 0.2f, editorArea);
		layout.addView(IConsoleConstants.ID_CONSOLE_VIEW, IPageLayout.BOTTOM, 0.7f, editorArea);
		layout.addPlaceholder("org.um.feri.spin.rcp.views.SimulationView", IPageLayout.RIGHT, 0.7f, editorArea);
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.project");
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file");
	}
}
