/*
 * Checks the started Spin RCP window: its title, its perspective id, the Project Explorer and
 * Console views, the exact order of the Spin menu's contribution ids, and that a Spin 6 version
 * line was stored at plug-in start.
 */
package org.um.feri.spin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.jupiter.api.Test;
import org.um.feri.spin.rcp.framework.Activator;

public class WorkbenchTest {

	@Test
	public void startedWindowHasSpinMenuAndSpinVersion() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		assertEquals("Spin RCP", window.getShell().getText());
		assertEquals("org.um.feri.spin.rcp.perspective", window.getActivePage().getPerspective().getId());
		assertTrue(window.getActivePage().findView("org.eclipse.ui.navigator.ProjectExplorer") != null);
		assertTrue(window.getActivePage().findView("org.eclipse.ui.console.ConsoleView") != null);

		// getMenuBarManager is reached through the internal WorkbenchWindow class, so the window
		// is cast to it.
		IMenuManager menuBar = ((WorkbenchWindow) window).getMenuBarManager();
		MenuManager spinMenu = (MenuManager) menuBar.find("spin");
		String[] labels = Arrays.stream(spinMenu.getItems()).map(IContributionItem::getId).toArray(String[]::new);
		// Compared as ordered lists, so a reordered, missing or extra menu entry fails the test.
		assertEquals(Arrays.asList("org.um.feri.spin.rcp.actions.syntax", "org.um.feri.spin.rcp.actions.redundancy",
				"org.um.feri.spin.rcp.actions.symboltable", "org.um.feri.spin.rcp.actions.verification",
				"org.um.feri.spin.rcp.actions.automataview", "org.um.feri.spin.rcp.actions.statetables",
				"org.um.feri.spin.rcp.actions.simulation", "org.um.feri.spin.rcp.actions.importmsc",
				"org.um.feri.spin.rcp.actions.exportmsc"), Arrays.asList(labels));
		assertTrue(spinMenu.getItems()[0] instanceof ActionContributionItem);
		assertTrue(menuBar.find("file") != null && menuBar.find("window") != null);

		// Activator.start stores this from "spin -V", so the test needs a Spin 6 executable at the
		// configured Spin path.
		assertTrue(Activator.getDefault().getPreferenceStore().getString("spinVersion").startsWith("Spin Version 6."));
	}
}
