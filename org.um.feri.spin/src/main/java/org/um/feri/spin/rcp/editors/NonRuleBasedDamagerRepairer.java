/*
 * Gives a whole partition one fixed style: the damager reports the entire partition as changed,
 * and the repairer covers it with a single style range built from the stored text attribute, so
 * comments and strings need no scanner.
 */
package org.um.feri.spin.rcp.editors;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.swt.custom.StyleRange;

/**
 * Damages and repairs a whole partition (comment or string) with one text
 * attribute
 */
public class NonRuleBasedDamagerRepairer implements IPresentationDamager, IPresentationRepairer {

	// text attribute of the whole partition
	protected TextAttribute fDefaultTextAttribute;

	public NonRuleBasedDamagerRepairer(TextAttribute defaultTextAttribute) {
		fDefaultTextAttribute = defaultTextAttribute;
	}

	/**
	 * Keeps no document, since neither method reads the text.
	 */
	public void setDocument(IDocument document) {
	}

	/*
	 * (non-Javadoc)
	 * @see IPresentationDamager#getDamageRegion(ITypedRegion, DocumentEvent, boolean)
	 */
	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent event, boolean documentPartitioningChanged) {
		// Any edit inside the partition restyles all of it, e.g. typing in the middle of a block
		// comment repaints the comment from its first to its last character.
		return partition;
	}

	/*
	 * (non-Javadoc)
	 * @see IPresentationRepairer#createPresentation(TextPresentation, ITypedRegion)
	 */
	public void createPresentation(TextPresentation presentation, ITypedRegion region) {
		presentation.addStyleRange(new StyleRange(region.getOffset(), region.getLength(),
				fDefaultTextAttribute.getForeground(), fDefaultTextAttribute.getBackground(),
				fDefaultTextAttribute.getStyle()));
	}
}
