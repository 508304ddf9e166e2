/*
 * Builds the workbench window's menus and tool bar. makeActions creates the nine Spin actions plus
 * the standard Import, Save, Quit and Preferences actions and registers them. The fill methods
 * read those fields and place the same action objects in the File, Spin and Window menus and in
 * one Spin tool bar.
 */
package org.um.feri.spin.rcp.framework;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.um.feri.spin.rcp.menu.actions.AutomataViewAction;
import org.um.feri.spin.rcp.menu.actions.ExportMSCAction;
import org.um.feri.spin.rcp.menu.actions.ImportMSCAction;
import org.um.feri.spin.rcp.menu.actions.RedundancyCheckAction;
import org.um.feri.spin.rcp.menu.actions.SimulationAction;
import org.um.feri.spin.rcp.menu.actions.StateTablesAction;
import org.um.feri.spin.rcp.menu.actions.SymbolTableAction;
import org.um.feri.spin.rcp.menu.actions.SyntaxCheckAction;
import org.um.feri.spin.rcp.menu.actions.VerificationAction;

/**
 * Creates the File, Spin and Window menus and the Spin tool bar.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	private IWorkbenchWindow window;
	/**
	 * Spin actions in menu order; the Spin menu and the tool bar both use this array, so they list
	 * the same instances in the same order.
	 */
	private IAction[] spinActions;
	private IAction importAction;
	private IAction saveAction;
	private IAction exitAction;
	private IAction preferencesAction;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	protected void makeActions(IWorkbenchWindow window) {
		this.window = window;
		spinActions = new IAction[] { new SyntaxCheckAction(window), new RedundancyCheckAction(window),
				new SymbolTableAction(window), new VerificationAction(window), new AutomataViewAction(window),
				new StateTablesAction(window), new SimulationAction(window), new ImportMSCAction(window),
				new ExportMSCAction(window) };
		// Registering lets the workbench bind the actions' commands to keys and dispose the
		// actions when the window closes.
		for (IAction action : spinActions)
			register(action);
		importAction = ActionFactory.IMPORT.create(window);
		register(importAction);
		saveAction = ActionFactory.SAVE.create(window);
		register(saveAction);
		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);
		preferencesAction = ActionFactory.PREFERENCES.create(window);
		register(preferencesAction);
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
		MenuManager newMenu = new MenuManager("&New", ActionFactory.NEW.getId());
		// The New submenu lists the new wizard shortcuts of the current perspective, such as the
		// project, folder and file wizards that Perspective adds, which is why the window from
		// makeActions is kept.
		newMenu.add(ContributionItemFactory.NEW_WIZARD_SHORTLIST.create(window));
		fileMenu.add(newMenu);
		fileMenu.add(importAction);
		fileMenu.add(saveAction);
		fileMenu.add(new Separator());
		fileMenu.add(exitAction);
		menuBar.add(fileMenu);

		// The id "spin" lets other contributions locate this menu, as the standard ids do for File
		// and Window.
		MenuManager spinMenu = new MenuManager("&Spin", "spin");
		for (IAction action : spinActions)
			spinMenu.add(action);
		menuBar.add(spinMenu);

		MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
		windowMenu.add(preferencesAction);
		menuBar.add(windowMenu);
	}

	protected void fillCoolBar(ICoolBarManager coolBar) {
		// One flat tool bar; SWT.RIGHT places each action's text to the right of its icon.
		IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		for (IAction action : spinActions)
			toolbar.add(action);
		coolBar.add(new ToolBarContributionItem(toolbar, "spin"));
	}
}
