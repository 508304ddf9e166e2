/*
 * GEF controller for a process node: it creates the process figure, and on refresh passes the
 * process name, process ID and simulator ID in one call, then the node's layout rectangle.
 */
package org.um.feri.spin.rcp.msc.part;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.um.feri.spin.rcp.msc.figure.MSCProcessFigure;
import org.um.feri.spin.rcp.msc.model.MSCNode;
import org.um.feri.spin.rcp.msc.model.MSCProcess;

/**
 * Draw2d part.
 * 
 * 
 */
public class MSCProcessPart extends AbstractGraphicalEditPart {
	
	@Override
	protected IFigure createFigure() {

		IFigure figure = new MSCProcessFigure();

		return figure;
	}

	@Override
	protected void createEditPolicies() {

	}
	
	@Override
	protected void refreshVisuals() {
		MSCProcessFigure figure = (MSCProcessFigure)getFigure();
		
		MSCProcess model = (MSCProcess) getModel();
		
		// All three strings go over together, so the figure gets empty strings for any not yet
		// set.
		figure.setProcessName(model.getProcessName(), model.getProcessID(), model.getSpinProcessID());
		figure.setLayout(model.getLayout());
		
	}
	
	/**
	 * Nodes added under the process become child parts of this part through this list.
	 */
	@Override
	public List<MSCNode> getModelChildren() {
		return ((MSCProcess)getModel()).getChildrenArray();
	}
}
