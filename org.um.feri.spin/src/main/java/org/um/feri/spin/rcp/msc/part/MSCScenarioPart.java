/*
 * GEF controller for a scenario node: it creates the scenario figure, copies the scenario name and
 * layout rectangle into it on refresh, and lists the scenario's children for GEF to turn into
 * child parts.
 */
package org.um.feri.spin.rcp.msc.part;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.um.feri.spin.rcp.msc.figure.MSCScenarioFigure;
import org.um.feri.spin.rcp.msc.model.MSCNode;
import org.um.feri.spin.rcp.msc.model.MSCScenario;

/**
 * Draw2d part.
 * 
 */
public class MSCScenarioPart extends AbstractGraphicalEditPart {
	
    /** Create the Draw2D Figure */
    @Override
    protected IFigure createFigure() {
        IFigure figure = new MSCScenarioFigure();
        
        return figure;
    }
  
    /**
     * Left empty, so the scenario gets no editing behaviour.
     */
    @Override
    protected void createEditPolicies() {
    
    }
  
    @Override
    protected void refreshVisuals() {
        MSCScenarioFigure figure = (MSCScenarioFigure)getFigure();
        MSCScenario model = (MSCScenario) getModel();
        
        // The name can be null here, because the model gives it no default.
        figure.setScenarioName(model.getScenarioName());
        figure.setLayout(model.getLayout());
    }
    
	@Override
	public List<MSCNode> getModelChildren() {
		return ((MSCScenario)getModel()).getChildrenArray();
	}
}
