/*
 * Builds a process lifeline. A BorderLayout puts a head box at the top and an end box at the
 * bottom, and a PolylineConnection between chopbox anchors on the two boxes draws the line that
 * joins them. setProcessName writes the same "name:id" text into the head and end labels and gives
 * each a tooltip with the name, ID and Spin process ID. The end figure is an inner class and
 * reaches processNameEnd through the outer instance.
 */
package org.um.feri.spin.rcp.msc.figure;

import org.eclipse.draw2d.BorderLayout;
import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Rectangle;

public class MSCProcessFigure extends Figure {
	private Label processName = new Label();
	/**
	 * Kept apart from processName because a figure can have only one parent, and the end box shows
	 * its own copy of the name.
	 */
	private Label processNameEnd = new Label();
	private MSCProcessHeadFigure processHead;
	private MSCProcessEndFigure processEnd;
	public ChopboxAnchor anchor;

	
	public MSCProcessFigure() {
		
		BorderLayout layout = new BorderLayout();
		setLayoutManager(layout);
		setForegroundColor(ColorConstants.black);
	
		processHead = new MSCProcessHeadFigure(processName);
		processHead.setBounds(new Rectangle(0, 0, 30, 30));
		processHead.setBackgroundColor(ColorConstants.white);
		add(processHead, BorderLayout.TOP);
				
		processEnd = new MSCProcessEndFigure(processName);
		processEnd.setBounds(new Rectangle(30, 30, 30, 30));
		processEnd.setBackgroundColor(ColorConstants.white);
		add(processEnd, BorderLayout.BOTTOM);
		
		PolylineConnection connection = new PolylineConnection(); 
		// Chopbox anchors end the connection on the edge of each box that faces the other, so the
		// line follows the boxes when the layout moves them.
		ChopboxAnchor sourceAnchor = new ChopboxAnchor(processHead); 
		ChopboxAnchor targetAnchor = new ChopboxAnchor(processEnd); 
		connection.setSourceAnchor(sourceAnchor); 
		connection.setTargetAnchor(targetAnchor); 
		add(connection);
	}
	
	// functions for figure
	public void setLayout(Rectangle rect) {
		setBounds(rect);
		
	}
	
	public void setProcessName(String processNameText, String processIDText, String spinProcessIDText) {
		processName.setText(processNameText + ":" + processIDText); //$NON-NLS-1$
		// The head's tooltip covers the whole head figure, while the end's tooltip covers only the
		// end name label; each gets its own tooltip instance.
		processHead.setToolTip(new MSCProcessToolTip(processNameText,processIDText, spinProcessIDText));
		processNameEnd.setText(processNameText + ":" + processIDText); //$NON-NLS-1$
		processNameEnd.setToolTip(new MSCProcessToolTip(processNameText,processIDText, spinProcessIDText));
		
	}

	
	protected class MSCProcessHeadFigure extends Figure {

		private RectangleFigure processHead = new RectangleFigure();

		public MSCProcessHeadFigure(Label processName) {
			// ToolbarLayout stacks its children vertically by default, and index 0 keeps the name
			// first, so the name sits above the yellow box.
			ToolbarLayout layout = new ToolbarLayout();
			setLayoutManager(layout);

			processName.setForegroundColor(ColorConstants.black);
			add(processName, 0);

			processHead = new RectangleFigure();
			processHead.setBounds(new Rectangle(0, 0, 30, 30));
			processHead.setBackgroundColor(ColorConstants.yellow);
			add(processHead);
		}
	}
	
	protected class MSCProcessEndFigure extends Figure {
		private RectangleFigure processEnd = new RectangleFigure();

		public MSCProcessEndFigure(Label processName) {
			BorderLayout layout = new BorderLayout();
			setLayoutManager(layout);
			processEnd = new RectangleFigure();
			processEnd.setBounds(new Rectangle(0, 0, 30, 30));
			processEnd.setBackgroundColor(ColorConstants.yellow);
			// Mirrors the head: the box goes on top and the name below it, so the name ends up at
			// the very bottom of the lifeline.
			add(processEnd, BorderLayout.TOP);
			processNameEnd.setForegroundColor(ColorConstants.black);
			add(processNameEnd, BorderLayout.BOTTOM);
		}
	}
	
	protected class MSCProcessToolTip extends Figure {
		
		private Label processNameLabel = new Label();
		private Label spinProcessIDLabel = new Label();
		private Label processIDLabel = new Label();
		public MSCProcessToolTip(String processName, String processID, String spinProcessID){
			BorderLayout layout = new BorderLayout();
			setLayoutManager(layout);
			processNameLabel.setLabelAlignment(PositionConstants.LEFT);
			add(processNameLabel,BorderLayout.TOP);
			processNameLabel.setText("Process name: " + processName);
            processIDLabel.setLabelAlignment(PositionConstants.LEFT);
            processIDLabel.setText("Process ID: " + processID);
			add(processIDLabel,BorderLayout.CENTER);
			spinProcessIDLabel.setLabelAlignment(PositionConstants.LEFT);
			spinProcessIDLabel.setText("Spin Process ID: " + spinProcessID);
			add(spinProcessIDLabel,BorderLayout.BOTTOM);
		}
	}
}
