package org.um.feri.spin.rcp.actions;

/**
 * Prints Spin's symbol table of the model (spin -d).
 */
public class SymbolTable extends SyntaxCheck {

	public SymbolTable(String parentAction) {
		super(parentAction);
	}

	/**
	 * @return true when Spin reported an error
	 */
	public boolean symbolTable() {
		return runSpin("-d");
	}
}
