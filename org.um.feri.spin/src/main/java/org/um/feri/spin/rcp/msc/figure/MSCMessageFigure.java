/*
 * Paints one message arrow: a diagonal line across the figure's bounds with a filled triangular
 * head, and a name label centred on a point set by setXY. Callers set bounds through setLayout,
 * direction through setMessageOrientation and text through setMessageNameParameter, and
 * paintFigure reads these values each time it runs. getX3, getY3, getX4 and getY4 share one
 * geometry and compute the two base corners of the arrowhead.
 */
package org.um.feri.spin.rcp.msc.figure;

import org.eclipse.draw2d.BorderLayout;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.um.feri.spin.rcp.framework.Activator;

public class MSCMessageFigure extends Figure {

	private Label messageName = new Label();
	private String messageParameters;
	/**
	 * True draws from top-left to bottom-right with the head at bottom-right; false draws from
	 * bottom-left to top-right with the head at bottom-left.
	 */
	private boolean orientation;
	private int X;
	private int Y;

	protected void paintFigure(Graphics g) {
		
		super.paintFigure(g);
		
		XYLayout layout = new XYLayout();
		setLayoutManager(layout);

		messageName.setForegroundColor(ColorConstants.black);
		add(messageName);

		Rectangle textRectangle = messageName.getTextBounds();
		int halfTextWidth = Math.round(textRectangle.width / 2);
		// Moving left by half the text width centres the label horizontally on X; the -1 sizes let
		// the layout use the label's preferred size.
		setConstraint(messageName,new Rectangle(X-halfTextWidth, Y, -1, -1));
		setForegroundColor(ColorConstants.black);
		
		setOpaque(false);
		
		// Copies the bounds into Draw2D's shared static rectangle instead of allocating one per
		// paint, so r must not be kept after this method returns.
		Rectangle r = Rectangle.SINGLETON;
		r.setBounds(getBounds());
		
		if (orientation) {
			g.drawLine(r.getTopLeft(), r.getBottomRight());
			int d = 7;
			int l = 7;
			int x1 = r.getTopLeft().x;
			int y1 = r.getTopLeft().y;
			int x2 = r.getBottomRight().x;
			int y2 = r.getBottomRight().y;
	
			// Example: bounds from (0,0) to (40,30) give u = 50 and head corners (32,28) and
			// (36,23) around the tip at (40,30).
			int x3 = getX3(x1,x2,y1,y2,l,d);
			int y3 = getY3(x1,x2,y1,y2,l,d);
			int x4 = getX4(x1,x2,y1,y2,l,d);
			int y4 = getY4(x1,x2,y1,y2,l,d);
	
			PointList points = new PointList();
			points.addPoint(x3, y3);
			points.addPoint(x4, y4);
	
			points.addPoint(r.getBottomRight());
			g.setBackgroundColor(ColorConstants.black);
			g.fillPolygon(points);
		}
		
		else {
			g.drawLine(r.getBottomLeft(), r.getTopRight());
			int d = 7;
			int l = 7;
			int x1 = r.getTopRight().x;
			int y1 = r.getTopRight().y;
			int x2 = r.getBottomLeft().x;
			int y2 = r.getBottomLeft().y;
	
			int x3 = getX3(x1,x2,y1,y2,l,d);
			int y3 = getY3(x1,x2,y1,y2,l,d);
			int x4 = getX4(x1,x2,y1,y2,l,d);
			int y4 = getY4(x1,x2,y1,y2,l,d);
	
			PointList points = new PointList();
			points.addPoint(x3, y3);
			points.addPoint(x4, y4);
	
			points.addPoint(r.getBottomLeft());
			g.setBackgroundColor(ColorConstants.black);
			g.fillPolygon(points);

		}
	}
	
	/**
	 * u is the line length. The point l pixels back from the tip along the line is shifted d/2
	 * pixels sideways: one way here and in getY3, the other way in getX4 and getY4. (y2-y1)*d/2 is
	 * divided as integers before it is divided by u, so an odd product drops half a pixel.
	 */
	private int getX3(int x1,int x2,int y1,int y2,int l, int d) {
		double u = Math.sqrt( Math.pow(x2-x1,2) + Math.pow(y2-y1,2));
		return (int)(x2-((x2-x1)*l/u)-((y2-y1)*d/2/u));
	}
	
	private int getY3(int x1,int x2,int y1,int y2,int l, int d) {
		double u = Math.sqrt( Math.pow(x2-x1,2) + Math.pow(y2-y1,2));
		return (int)(y2-((y2-y1)*l/u)+((x2-x1)*d/2/u));
	}
	
	private int getX4(int x1,int x2,int y1,int y2,int l, int d) {
		double u = Math.sqrt( Math.pow(x2-x1,2) + Math.pow(y2-y1,2));
		return (int)(x2-((x2-x1)*l/u)+((y2-y1)*d/2/u));
	}
	
	private int getY4(int x1,int x2,int y1,int y2,int l, int d) {
		double u = Math.sqrt( Math.pow(x2-x1,2) + Math.pow(y2-y1,2));
		return (int)(y2-((y2-y1)*l/u)-((x2-x1)*d/2/u));
	}

	// functions for figure
	public void setLayout(Rectangle rect) {
		setBounds(rect);
	}

	protected class MSCMessageToolTip extends Figure {
		private Label scenarioMessage = new Label();
		private Label scenarioParameter = new Label();

		public MSCMessageToolTip(String messageName, String messageParameter) {
			BorderLayout layout = new BorderLayout();
			setLayoutManager(layout);
			IPreferenceStore store = Activator.getDefault()
					.getPreferenceStore();
			boolean parametersEnabled = store
					.getBoolean("stringMSCViewerMessageParameterEnable");
			// With this preference on, the channel name is cut before its first '!', so the name
			// must then contain one.
			if (parametersEnabled) {
				messageName = messageName.substring(0,
						messageName.indexOf('!'));
			}
			scenarioMessage.setLabelAlignment(PositionConstants.LEFT);
			add(scenarioMessage, BorderLayout.TOP);
			scenarioMessage.setText("Channel name: " + messageName);
			scenarioParameter.setLabelAlignment(PositionConstants.LEFT);
			add(scenarioParameter, BorderLayout.BOTTOM);
			scenarioParameter.setText("Message pars: " + messageParameter);
		}
	}

	public void setMessageNameParameter(String msgName, String msgParam) {
		messageName.setText(msgName);
		messageName.setToolTip(new MSCMessageToolTip(msgName, msgParam));
	}

	public void setMessageParameters(String text) {
		messageParameters = text;
	}

	public void setMessageOrientation(boolean orient) {
		orientation = orient;
	}
	
	public void setXY(int x,int y){
		X=x;
		Y=y;
	}
}
