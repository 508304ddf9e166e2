package org.um.feri.spin.rcp.editors;

import org.eclipse.jface.text.rules.RuleBasedScanner;

/**
 * Scanner without rules: all text gets its default return token
 */
public class PromelaTagScanner extends RuleBasedScanner {
}
