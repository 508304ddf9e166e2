/*
 * Base diagram node holding a name, a layout rectangle, and a child list with a back link to the
 * parent. Edit parts return the child list as their model children and push the rectangle into
 * their figures.
 */
package org.um.feri.spin.rcp.msc.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Draw2d model component.
 * 
 * 
 */
public class MSCNode {

	private String name = "Unknown";
	/**
	 * Each node starts at 10,10 with size 100 by 100 until a layout is set; the rectangle is
	 * stored and returned by reference, so changing it outside also changes this node.
	 */
	private Rectangle layout = new Rectangle(10, 10, 100, 100);

	// tree~like structure for easier management of nested elements
	private List<MSCNode> children = new ArrayList<MSCNode>();
	private MSCNode parent = null;

	public void setName(String _name) {
		name = _name;
	}

	public String getName() {
		return name;
	}

	public void setLayout(Rectangle _layout) {
		layout = _layout;
	}

	public Rectangle getLayout() {
		return layout;
	}

	/**
	 * The parent is set before the list add, and the list accepts duplicates, so adding the same
	 * child twice gives two entries.
	 */
	public boolean addChild(MSCNode _child) {
        _child.setParent(this);
		return children.add(_child);
	}
	
    /**
     * Only the list entry is removed; the child's parent field keeps pointing at this node.
     */
    public boolean removeChild(MSCNode _child) {
        return children.remove(_child);
    }
	
	/**
	 * Returns the live list, not a copy, so edit parts see later additions directly.
	 */
	public List<MSCNode> getChildrenArray() {
		return children;
	}

	public void setParent(MSCNode _parent) {
		parent = _parent;
	}

	public MSCNode getParent() {
		return parent;
	}
}
