/*
 * Offers keyword completions for the Promela editor. The constructor joins seven space-separated
 * keyword lists from the preference store into one string. On each request,
 * computeCompletionProposals takes the letters and digits just before the selection start as the
 * prefix, and computeTitleProposals proposes each keyword starting with that text, labelled with
 * its group by getTypeOfWord. Context information and auto-activation characters are not provided,
 * so proposals appear only when assist is invoked explicitly.
 */
package org.um.feri.spin.rcp.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.graphics.Image;
import org.um.feri.spin.rcp.framework.Activator;

public class PromelaCompletionProcessor implements IContentAssistProcessor {

	/**
	 * Simple template-like proposal comparator.
	 * <p>
	 * Note that this comparator imposes orderings that are inconsistent with
	 * equals for some inputs.
	 * </p>
	 */
	private static final class ProposalComparator implements Comparator<Object> {
		/*
		 * @see Comparator#compare(Object, Object)
		 */
		public int compare(Object o1, Object o2) {
			return ((TemplateProposal) o2).getRelevance()
					- ((TemplateProposal) o1).getRelevance();
		}
	}

	private static final Comparator<Object> fgProposalComparator = new ProposalComparator();

	private final PromelaEditor fEditor;

	public PromelaCompletionProcessor(PromelaEditor editor) {
		fEditor = editor;
		store = Activator.getDefault().getPreferenceStore();
		// Keywords are collected once here, so later preference edits change the group labels from
		// getTypeOfWord but not which keywords are offered.
		keywords = store.getString("stringStringMetaTerms");
		keywords += " " + store.getString("stringStringControlFlow");
		keywords += " " + store.getString("stringStringDeclaratorsRule");
		keywords += " " + store.getString("stringStringBasicStatements");
		keywords += " " + store.getString("stringStringPredefined");
		keywords += " " + store.getString("stringStringEmbeddedCCode");
		keywords += " " + store.getString("stringStringOmissions");
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		ITextSelection selection = (ITextSelection) viewer.getSelectionProvider().getSelection();

		// adjust offset to start of selection
		if (selection.getOffset() != offset)
			offset = selection.getOffset();

		String prefix = getPrefix(viewer, offset);
		// The region spans the typed prefix plus any selected text: with "typ" at offsets 2 to 4
		// and a two-character selection starting at 5, the region is offset 2, length 5, and
		// accepting a proposal replaces all of it.
		Region region = new Region(offset - prefix.length(), prefix.length()+ selection.getLength());

		ICompletionProposal[] titleProposals = computeTitleProposals(viewer, region, prefix);
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		result.addAll(Arrays.asList(titleProposals));
		return result.toArray(new ICompletionProposal[result.size()]);
	}
	
	public String keywords;
	/* (non-Javadoc)
	 * @see java.util.StringTokenizer
	 */
	StringTokenizer keywordTokens;
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferenceStore
	 */
	private IPreferenceStore store;
	public String keyword;

	@SuppressWarnings("unchecked")
	private ICompletionProposal[] computeTitleProposals(ITextViewer viewer, IRegion region, String prefix) {
		List<CompletionProposal> props = new ArrayList(1);
		String word="";
		IDocument id = viewer.getDocument();
		
		try {
			word = id.get(region.getOffset(), region.getLength());
		} catch (Exception e) {
		}
		// An empty region, or a failed read that leaves word empty, produces no proposals rather
		// than the whole list.
		if (word.length()!=0){
		keywordTokens = new StringTokenizer(keywords);
		while(keywordTokens.hasMoreTokens()){
			keyword = keywordTokens.nextToken();
			// Matching is a case-sensitive prefix test, and a keyword present in two groups is
			// proposed twice.
			if(keyword.startsWith(word))
				props.add(createTitleProposal(keyword, region, viewer));
		}}
		return props.toArray(new ICompletionProposal[props.size()]);
	}

	private CompletionProposal createTitleProposal(String name, IRegion region, ITextViewer viewer) {
		// The proposal replaces the whole region and puts the cursor after the inserted keyword;
		// its label is the keyword followed by " - " and its group name.
		return new CompletionProposal(name, region.getOffset(), region.getLength(), name.length(), getImage(), name+getTypeOfWord(name), null, null); 
	}
	/**
	 * Returns the label of the first group, in storeParts order, whose list holds name exactly, or
	 * an empty string if none does; the two arrays are parallel, so index i must name the same
	 * group in both.
	 */
	private String getTypeOfWord(String name){
		String[] storeParts = {"stringStringMetaTerms", "stringStringDeclaratorsRule", "stringStringControlFlow", "stringStringBasicStatements", "stringStringPredefined", "stringStringEmbeddedCCode", "stringStringOmissions"};
		String[] typeOfWord = {"Meta Terms", "Declarators Rule", "Control Flow", "Basic Statements", "Predefined", "Embedded C Code", "Omissions"};
		String allKeywords;
		for(int i=0; i<storeParts.length; i++)
		{
			allKeywords = store.getString(storeParts[i]);
			String[] splitKeywords = allKeywords.split(" ");
			for (int j=0; j<splitKeywords.length;j++)
			{
				if(name.equals(splitKeywords[j]))
				{
					return " - " + typeOfWord[i];
				}
			}
		}
		return "";
	}

	private String getPrefix(ITextViewer viewer, int offset) {

		int i = offset;
		IDocument document = viewer.getDocument();
		if (i > document.getLength())
			return "";

		try {
			// Only letters and digits extend the prefix, so an underscore ends it: with "my_var"
			// before the caret the prefix is "var".
			while (i > 0) {
				char ch = document.getChar(i - 1);
				if (!Character.isLetterOrDigit(ch))
					break;
				--i;
			}

			return document.get(i, offset - i);

		} catch (BadLocationException e) {
			return "";
		}

	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;

	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	public Image getImage() {

		// The icon path doubles as the registry key; the descriptor is registered on first use and
		// the registry creates and owns the image, so callers must not dispose it.
		final String promelaIcon = "icons/spin.gif";
		ImageRegistry registry = Activator.getDefault().getImageRegistry();
		Image image = registry.get(promelaIcon);
		if (image == null) {
			ImageDescriptor desc = Activator.imageDescriptorFromPlugin(
					"org.um.feri.spin", promelaIcon);
			registry.put(promelaIcon, desc);
			image = registry.get(promelaIcon);
		}
		return image;
		
	}

}
