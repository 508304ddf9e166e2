/*
 * Draws a document box with a 2-pixel black line border and the document name label pinned near
 * its top-left corner, placed by an XYLayout.
 */
package org.um.feri.spin.rcp.msc.figure;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;

public class MSCDocumentFigure extends Figure {

	private Label documentName = new Label();
	private XYLayout layout = new XYLayout();
    	
	

	public MSCDocumentFigure() {
		setLayoutManager(layout);
		documentName.setForegroundColor(ColorConstants.black);
		add(documentName);
		// A width and height of -1 make XYLayout give the label its preferred size, so a longer
		// name widens the label.
		setConstraint(documentName, new Rectangle(5,5,-1,-1));
		
		setBorder(new LineBorder(2));
		setForegroundColor(ColorConstants.black);
		
	}
	
	// functions for figure
	public void setLayout(Rectangle rect) {
		setBounds(rect);
		
	}
	
	public void setDocumentName(String text){
		documentName.setText(text);
	}
	
}
