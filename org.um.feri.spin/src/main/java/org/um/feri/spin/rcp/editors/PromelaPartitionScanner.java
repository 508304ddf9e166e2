package org.um.feri.spin.rcp.editors;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

public class PromelaPartitionScanner extends RuleBasedPartitionScanner 
{
	public static final String PROMELA_COMMENT = "";

	public PromelaPartitionScanner()
	{
		super();

		IToken comment = new Token(PROMELA_COMMENT);

		// Block comments and double-quoted strings share the same partition token; a string never
		// spans lines.
		IPredicateRule[] rules = new IPredicateRule[2];
		rules[0] = new MultiLineRule("/*", "*/", comment);
		rules[1] = new SingleLineRule("\"", "\"", comment);

		setPredicateRules(rules);
	}
}
