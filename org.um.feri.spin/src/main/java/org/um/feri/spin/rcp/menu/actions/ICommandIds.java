/*
 * Command ids shared by the menu actions. Both actions here pass their constant to setId and to
 * setActionDefinitionId, so a command definition or key binding must use the same string.
 */
package org.um.feri.spin.rcp.menu.actions;

public interface ICommandIds{
	public static final String CMD_SYNTAX = "org.um.feri.spin.rcp.actions.syntax";
	public static final String CMD_REDUNDANCY = "org.um.feri.spin.rcp.actions.redundancy";
	public static final String CMD_SYMBOL_TABLE = "org.um.feri.spin.rcp.actions.symboltable";
	public static final String CMD_SIMULATION = "org.um.feri.spin.rcp.actions.simulation";
	public static final String CMD_VERIFICATION = "org.um.feri.spin.rcp.actions.verification";
	public static final String CMD_AUTOMATA_VIEW = "org.um.feri.spin.rcp.actions.automataview";
	public static final String CMD_STATE_TABLES = "org.um.feri.spin.rcp.actions.statetables";
	public static final String CMD_EXPORTMSC = "org.um.feri.spin.rcp.actions.exportmsc";
	public static final String CMD_IMPORTMSC = "org.um.feri.spin.rcp.actions.importmsc";
}
