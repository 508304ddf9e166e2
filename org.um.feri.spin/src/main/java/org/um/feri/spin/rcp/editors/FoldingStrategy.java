package org.um.feri.spin.rcp.editors;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension;
import org.eclipse.swt.widgets.Display;

/**
 * Folding strategy for the Promela source editor
 */
public class FoldingStrategy implements IReconcilingStrategy, IReconcilingStrategyExtension {

	/**
	 * Set before the first reconcile; calculatePositions hands the folds to this editor.
	 */
	private PromelaEditor editor;

	public PromelaEditor getEditor() {
		return editor;
	}

	public void setEditor(PromelaEditor editor) {
		this.editor = editor;
	}

	public String word = "";
	public String[] foldingWords = { "do", "od;", "if", "fi;" };
	public String wordFromChars;
	
	private IDocument fDocument;

	public void setDocument(IDocument doc) {
		fDocument = doc;
	}

	/*
	 * (non-Javadoc)
	 * @see IReconcilingStrategy#reconcile(IRegion)
	 */
	public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
		// We are going to calculate the complete model here, so there is
		// no need to differentiate on dirty / regions
		initialReconcile();
	}

	/*
	 * (non-Javadoc)
	 * @see IReconcilingStrategy#reconcile(IRegion)
	 */
	public void reconcile(IRegion partition) {
		initialReconcile();
	}

	public void setProgressMonitor(IProgressMonitor monitor) {
	}

	/**
	 * Reused across passes and cleared at the start of each one, which is why calculatePositions
	 * copies it before posting to the UI thread.
	 */
	protected final ArrayList<Position> fPositions = new ArrayList<Position>();
	protected int fOffset;
	protected int fRangeEnd;

	/**
	 * Always rescans the whole document from offset 0. setDocument must have been called first.
	 */
	public void initialReconcile() {
		fOffset = 0;
		fRangeEnd = fDocument.getLength();
		calculatePositions();
	}

	// current scan position in the document
	protected int cNextPos = 0;

	/**
	 * Calculates the positions for folded regions in the document Subclasses may
	 * override this method to specify different folded regions.
	 */
	protected void calculatePositions() {
		fPositions.clear();
		cNextPos = fOffset;

		try {
			baseLevelFold();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

		// add a copy of the computed positions to viewer in UI thread (the next reconcile clears fPositions)
		final ArrayList<Position> positions = new ArrayList<Position>(fPositions);
		// Reconciling runs off the UI thread, but projection annotations must be changed on it, so
		// the update is posted asynchronously.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				editor.updateFoldingStructure(positions);
			}
		});
	}

	protected void baseLevelFold() throws BadLocationException {
		// Only top-level brace blocks fold; nested braces only move level. Braces are counted as
		// raw characters, including those inside comments.
		int start = 0, end = 0, level = 0, lineNumber = 0, lineNumberStart = 0;

		while (cNextPos < fRangeEnd) {
			char c = fDocument.getChar(cNextPos++);

			if (c == '{') {
				if (level == 0) {
					lineNumberStart = lineNumber;
					// The fold starts at the newline that ends the '{' line, so that line stays
					// visible.
					start = getFoldStartFromNewLine(fDocument, cNextPos);
				}
				level++;
			} else if (c == '}') {
				level--;
				if (level == 0) {
					// The fold ends just past the newline after the closing '}', so the closing
					// line is hidden too. Example: "init {\n  x=1\n}\n" gives start 6, end 15,
					// Position(6, 9).
					end = getBlankForeward(fDocument, cNextPos);
					// A block that opens and closes on the same line is not folded.
					if (lineNumberStart != lineNumber)
						emitPosition(start, end - start);
				}
			}
			if (c == '\n')
				lineNumber++;
		}
	}

	private int getFoldStartFromNewLine(IDocument fDocument, int cNext)
			throws BadLocationException {
		// With no newline after '{', start stays just after the brace.
		int documentRange = fDocument.getLength(), start = cNext;
		char c;

		while (cNext < documentRange) {
			c = fDocument.getChar(cNext++);
			if (c == '\n') {
				start = cNext - 1; // subtract 1 here to avoid line ending control characters, such
									// as \r. This shouldn't cause any issues since the folding
									// regions are not included anyway.
				break;
			}
		}
		return start;
	}

	private int getBlankForeward(IDocument fDocument, int cNext)
			throws BadLocationException {
		// With no newline after '}', end stays just after the brace.
		int documentRange = fDocument.getLength(), end = cNext;
		char c;

		while (cNext < documentRange) {
			c = fDocument.getChar(cNext++);
			if (c == '\n') {
				end = cNext;
				break;
			}
		}
		return end;
	}

	/**
	 * Emits a folding position.
	 * 
	 * @param startOffset
	 *            the offset of the first line
	 * @param length
	 *            the length of the folded region
	 */
	protected void emitPosition(int startOffset, int length) {
		fPositions.add(new Position(startOffset, length));
	}
}
