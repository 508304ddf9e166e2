/*
 * Checks the Promela editor: colouring driven by keyword and colour preferences, keyword
 * completion, block folding and how folds follow edits, and that Undo acts only on the active
 * editor. The colouring preferences are set before the editor opens and reset in a finally block
 * right after. The editor that was opened with them keeps them, and the checks read them from
 * style ranges of the text widget at chosen offsets of MODEL.
 */
package org.um.feri.spin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;
import org.um.feri.spin.rcp.editors.PromelaCompletionProcessor;
import org.um.feri.spin.rcp.editors.PromelaEditor;
import org.um.feri.spin.rcp.framework.Activator;

public class PromelaEditorTest {

	/**
	 * Contains colouring traps, do inside a string and inside the name undo, and two brace blocks,
	 * proctype P and init, that must fold.
	 */
	static final String MODEL = "/* two blocks */\nproctype P() {\n\tbyte undo; do :: break od\n}\ninit {\n\tprintf(\"do\");\n\trun P()\n}\n";

	@Test
	public void modelIsColouredCompletedAndFolded() throws Exception {
		// keywords and colours of the preference page apply to editors opened later
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue("stringStringOmissions", "float byte");
		// do at "do ::" is expected in this green.
		PreferenceConverter.setValue(store, "stringColorControlFlow", new RGB(0, 128, 0));
		PromelaEditor editor;
		try {
			editor = (PromelaEditor) SpinTestSupport.open(SpinTestSupport.createFile("ed", "two.pml", MODEL));
		} finally {
			store.setToDefault("stringStringOmissions");
			store.setToDefault("stringColorControlFlow");
		}
		ProjectionViewer viewer = (ProjectionViewer) editor.getAdapter(ITextOperationTarget.class);
		StyledText text = viewer.getTextWidget();
		// Offset 3 lies inside the opening comment, which is expected in the colour (42, 0, 255),
		// the same as the string.
		assertEquals(new RGB(42, 0, 255), color(text, 3));
		assertEquals(new RGB(42, 0, 255), color(text, MODEL.indexOf("\"do") + 1));
		assertEquals(new RGB(127, 0, 85), color(text, MODEL.indexOf("proctype")));
		assertEquals(new RGB(127, 0, 85), color(text, MODEL.indexOf("byte")));
		assertEquals(new RGB(0, 128, 0), color(text, MODEL.indexOf("do ::")));
		// indexOf("undo") + 2 is the d of undo, which must stay black because it is part of a
		// name.
		assertEquals(new RGB(0, 0, 0), color(text, MODEL.indexOf("undo") + 2));
		assertEquals(new RGB(0, 0, 0), color(text, MODEL.indexOf("P()")));

		// proctype + 3 is mid-word after "pro"; the proposals there must include proctype.
		viewer.setSelectedRange(MODEL.indexOf("proctype") + 3, 0);
		ICompletionProposal[] proposals = new PromelaCompletionProcessor(editor).computeCompletionProposals(viewer,
				MODEL.indexOf("proctype") + 3);
		assertTrue(Arrays.stream(proposals).anyMatch(p -> p.getDisplayString().equals("proctype - Declarators Rule")));

		IDocument document = viewer.getDocument();
		ProjectionAnnotationModel model = viewer.getProjectionAnnotationModel();
		// Folds are computed after the editor opens, so the test waits up to 5 s for both.
		SpinTestSupport.waitUntil("two folds", 5000, () -> folds(model, document).size() == 2);
		// Each fold runs from the end of its opening line through the newline after the closing
		// brace; folds returns them sorted.
		assertEquals(Arrays.asList("\n\tbyte undo; do :: break od\n}\n", "\n\tprintf(\"do\");\n\trun P()\n}\n"), folds(model, document));
		// a new reconcile replaces the old folds
		document.replace(MODEL.indexOf("init"), MODEL.length() - MODEL.indexOf("init"), "");
		SpinTestSupport.waitUntil("one fold", 5000, () -> folds(model, document).size() == 1);
		editor.close(false);
	}

	@Test
	public void undoActsOnTheActiveEditorOnly() throws Exception {
		ITextEditor first = (ITextEditor) SpinTestSupport.open(SpinTestSupport.createFile("ed", "a.pml", "active proctype A() { byte x = 1; x++ }"));
		ITextEditor second = (ITextEditor) SpinTestSupport.open(SpinTestSupport.createFile("ed", "b.pml", "active proctype B() { byte y = 2; y-- }"));
		IDocument a = first.getDocumentProvider().getDocument(first.getEditorInput());
		IDocument b = second.getDocumentProvider().getDocument(second.getEditorInput());
		a.replace(a.getLength(), 0, " AAA");
		b.replace(b.getLength(), 0, " BBB");
		// Activation plus an event pass makes first the active editor before the undo command goes
		// through the handler service.
		SpinTestSupport.page().activate(first);
		SpinTestSupport.processEvents();
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("org.eclipse.ui.edit.undo", null);
		assertFalse(a.get().contains("AAA"));
		assertTrue(b.get().endsWith(" BBB"));
		first.close(false);
		second.close(false);
	}

	private static RGB color(StyledText text, int offset) {
		return text.getStyleRangeAtOffset(offset).foreground.getRGB();
	}

	private static List<String> folds(ProjectionAnnotationModel model, IDocument document) {
		List<String> folds = new ArrayList<String>();
		// Each projection annotation's position is cut out of the current document text.
		for (Iterator<?> it = model.getAnnotationIterator(); it.hasNext();) {
			Position p = model.getPosition((Annotation) it.next());
			folds.add(document.get().substring(p.offset, p.offset + p.length));
		}
		// Natural order, so the comparison does not depend on the annotation model's iteration
		// order.
		folds.sort(null);
		return folds;
	}
}
