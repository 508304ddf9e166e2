package org.um.feri.spin.rcp.actions;

/**
 * Applies Spin's slicing algorithm to the model (spin -A) to find redundant
 * parts of it.
 */
public class RedundancyCheck extends SyntaxCheck {

	public RedundancyCheck(String parentAction) {
		super(parentAction);
	}

	/**
	 * @return true when Spin reported an error
	 */
	public boolean checkRedundancy() {
		return runSpin("-A");
	}
}
