/*
 * GEF controller for a message node: on refresh it copies the name, parameters, direction, X/Y
 * point and layout rectangle from the model into the message figure, and gives GEF the message's
 * own child list.
 */
package org.um.feri.spin.rcp.msc.part;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.um.feri.spin.rcp.msc.figure.MSCMessageFigure;
import org.um.feri.spin.rcp.msc.model.MSCMessage;
import org.um.feri.spin.rcp.msc.model.MSCNode;

/**
 * Draw2d part.
 * 
 * 
 */
public class MSCMessagePart extends AbstractGraphicalEditPart {

	@Override
	protected IFigure createFigure() {
		IFigure figure = new MSCMessageFigure();
		
		return figure;
	}

	@Override
	protected void createEditPolicies() {
	    
	}
	
	@Override
	protected void refreshVisuals() {
		MSCMessageFigure figure = (MSCMessageFigure)getFigure();
		
		MSCMessage model = (MSCMessage) getModel();
		
		// The parameters reach the figure twice, once paired with the name and once alone; both
		// calls read the same model value.
		figure.setMessageNameParameter(model.getMessageName(), model.getMessageParameters());
		figure.setMessageParameters(model.getMessageParameters());
		figure.setMessageOrientation(model.getMessageOrientation());
		// The X/Y point and the layout rectangle are separate model values, and both are passed
		// on.
		figure.setXY(model.getX(), model.getY());
		figure.setLayout(model.getLayout());
		
	}
	
	/**
	 * Returns the inherited child list, which stays empty unless children were added to the
	 * message node.
	 */
	@Override
	public List<MSCNode> getModelChildren() {
		return ((MSCMessage)getModel()).getChildrenArray();
	}

}
