/*
 * Text editor for Promela models. The constructor wires a ColorManager into PromelaConfiguration
 * and installs a document provider whose partitioner splits out comments. createPartControl wraps
 * the ProjectionViewer built by createSourceViewer in projection support, switches folding on and
 * keeps its annotation model. updateFoldingStructure then swaps the whole set of folding
 * annotations on each call. dispose releases the configuration first and then the colours.
 */
package org.um.feri.spin.rcp.editors;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * Editor for Promela models: syntax colouring, content assist and folding of
 * the { ... } blocks
 */
public class PromelaEditor extends TextEditor {

	/**
	 * Shared with PromelaConfiguration and owned by this editor, which disposes it.
	 */
	private ColorManager colorManager;
	private ProjectionSupport projectionSupport;
	private ProjectionAnnotationModel annotationModel;
	// folding annotations of the last reconcile
	private Annotation[] oldAnnotations;

	public PromelaEditor() {
		super();
		colorManager = new ColorManager();
		setSourceViewerConfiguration(new PromelaConfiguration(colorManager, this));
		setDocumentProvider(new PromelaDocumentProvider());
	}

	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// The cast holds because createSourceViewer always returns a ProjectionViewer.
		ProjectionViewer viewer = (ProjectionViewer) getSourceViewer();
		projectionSupport = new ProjectionSupport(viewer, getAnnotationAccess(), getSharedColors());
		projectionSupport.install();
		// turn projection mode on
		viewer.doOperation(ProjectionViewer.TOGGLE);
		// Set only here, so updateFoldingStructure must not be called before the part control
		// exists.
		annotationModel = viewer.getProjectionAnnotationModel();
	}

	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
		ISourceViewer viewer = new ProjectionViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(),
				styles);
		// ensure decoration support has been created and configured
		getSourceViewerDecorationSupport(viewer);
		return viewer;
	}

	/**
	 * Replaces the folding annotations with new ones at the given positions
	 * (called by FoldingStrategy in the UI thread)
	 */
	public void updateFoldingStructure(ArrayList<Position> positions) {
		// Creates one new annotation per position. For example, three positions give three
		// annotations mapped to their positions.
		Annotation[] annotations = new Annotation[positions.size()];
		HashMap<Annotation, Position> newAnnotations = new HashMap<Annotation, Position>();
		for (int i = 0; i < positions.size(); i++) {
			ProjectionAnnotation annotation = new ProjectionAnnotation();
			newAnnotations.put(annotation, positions.get(i));
			annotations[i] = annotation;
		}
		// Removes the previous annotations and adds the new ones in one step. On the first call
		// oldAnnotations is still null, so there is nothing to remove.
		annotationModel.modifyAnnotations(oldAnnotations, newAnnotations, null);
		oldAnnotations = annotations;
	}

	public void dispose() {
		((PromelaConfiguration) getSourceViewerConfiguration()).dispose();
		// Runs after the configuration is disposed. The colours were created lazily through
		// getColor.
		colorManager.dispose();
		super.dispose();
	}

	/**
	 * Document provider that partitions the model into comments, strings and
	 * the rest
	 */
	private static class PromelaDocumentProvider extends FileDocumentProvider {

		protected IDocument createDocument(Object element) throws CoreException {
			IDocument document = super.createDocument(element);
			if (document != null) {
				// Beyond the default partition, comments are the only content type that the
				// partitioner reports.
				IDocumentPartitioner partitioner = new FastPartitioner(new PromelaPartitionScanner(),
						new String[] { PromelaPartitionScanner.PROMELA_COMMENT });
				// Connected before being set so that the partitions are computed for the
				// document's current text.
				partitioner.connect(document);
				document.setDocumentPartitioner(partitioner);
			}
			return document;
		}
	}
}
