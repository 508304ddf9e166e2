package org.um.feri.spin.rcp.editors;

import java.util.StringTokenizer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.um.feri.spin.rcp.framework.Activator;

/**
 * Colours the Promela keywords of each category (Promela Editor preferences)
 * with the colour of the category
 */
public class PromelaScanner extends RuleBasedScanner {

	private static final String[] keywordKeys = { "stringStringMetaTerms", "stringStringDeclaratorsRule",
			"stringStringControlFlow", "stringStringBasicStatements", "stringStringPredefined",
			"stringStringEmbeddedCCode", "stringStringOmissions" };
	private static final String[] colorKeys = { "stringColorMetaTerms", "stringColorDeclaratorsRule",
			"stringColorControlFlow", "stringColorBasicStatements", "stringColorPredefined",
			"stringEmbeddedEmbeddedCCode", "stringColorOmissions" };

	// token of the words that are not keywords, gets the default colour
	private Token word = new Token(null);

	public PromelaScanner(ColorManager manager) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		WordRule rule = new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				return Character.isLetter(c) || c == '_';
			}

			public boolean isWordPart(char c) {
				return Character.isLetterOrDigit(c) || c == '_';
			}
		}, word);
		for (int i = 0; i < keywordKeys.length; i++) {
			IToken keyword = new Token(new TextAttribute(manager.getColor(PreferenceConverter.getColor(store,
					colorKeys[i]))));
			StringTokenizer keywords = new StringTokenizer(store.getString(keywordKeys[i]));
			while (keywords.hasMoreTokens())
				rule.addWord(keywords.nextToken(), keyword);
		}
		setRules(new IRule[] { rule });
	}

	/*
	 * (non-Javadoc)
	 * whole words that are not keywords get the default token too, so that a
	 * keyword at the end of a longer name is not coloured
	 */
	public void setDefaultReturnToken(IToken defaultReturnToken) {
		super.setDefaultReturnToken(defaultReturnToken);
		word.setData(defaultReturnToken.getData());
	}
}
