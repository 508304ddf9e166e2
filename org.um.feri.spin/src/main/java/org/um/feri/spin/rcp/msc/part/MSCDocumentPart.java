/*
 * GEF controller for a document node: it builds the document figure, copies the document name into
 * it on refresh, and hands the node's child list to GEF so a child part is made for each child.
 */
package org.um.feri.spin.rcp.msc.part;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.um.feri.spin.rcp.msc.figure.MSCDocumentFigure;
import org.um.feri.spin.rcp.msc.model.MSCDocument;
import org.um.feri.spin.rcp.msc.model.MSCNode;

/**
 * Draw2d part.
 * 
 */
public class MSCDocumentPart extends AbstractGraphicalEditPart {
	
	@Override
	protected IFigure createFigure() {
		IFigure figure = new MSCDocumentFigure();
		return figure;
	}

	/**
	 * No edit policies are installed, so this part answers no editing requests.
	 */
	@Override
	protected void createEditPolicies() {
		
	}
	
	@Override
	protected void refreshVisuals() {
		// The cast holds because createFigure builds a MSCDocumentFigure; only the name is copied,
		// and the node's layout rectangle is not applied here.
		MSCDocumentFigure figure = (MSCDocumentFigure)getFigure();
		
		MSCDocument model = (MSCDocument) getModel();
		
		figure.setDocumentName(model.getDocumentName());
	}
	
	@Override
	public List<MSCNode> getModelChildren() {
		return ((MSCDocument)getModel()).getChildrenArray();
	}

}
