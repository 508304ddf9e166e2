/*
 * Draws a scenario frame with a 1-pixel border, an opaque background and its name placed at
 * (10,10) inside it by an XYLayout.
 */
package org.um.feri.spin.rcp.msc.figure;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;

public class MSCScenarioFigure extends Figure {
	
	private Label scenarioName = new Label();
	
	public MSCScenarioFigure() {
		XYLayout layout = new XYLayout();
		setLayoutManager(layout);
		
		scenarioName.setForegroundColor(ColorConstants.black);
		add(scenarioName, 0);
		setConstraint(scenarioName, new Rectangle(10,10,-1,-1));
		setForegroundColor(ColorConstants.black);
		setBorder(new LineBorder(1));
		setOpaque(true);
	}
	
	// functions for figure
	public void setScenarioName(String name) {
		scenarioName.setText(name);
	}
	
	public void setLayout(Rectangle rect) {
		// Bounds are set as the parent's layout constraint rather than directly, so the figure
		// must already have a parent whose layout manager accepts Rectangle constraints.
		getParent().setConstraint(this, rect);
	}
}
