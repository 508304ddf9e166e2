package org.um.feri.spin.rcp.msc;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for the MSC viewer, identified by a name.
 */
public class MSCViewerInput implements IEditorInput {
	/**
	 * A null name makes exists() false and the input never equal to another.
	 */
	public String name = null;

	public MSCViewerInput(String name) {
		this.name = name;
	}

	public boolean exists() {
		if (name != null)
			return true;
		else
			return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MSCViewerInput))
			return false;
		String otherName = ((MSCViewerInput) obj).getName();
		return otherName != null && otherName.equals(getName());
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	/**
	 * Returns the missing image descriptor.
	 * 
	 * @return the missing image descriptor
	 */
	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	/**
	 * @return the name.
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @return null
	 */
	public IPersistableElement getPersistable() {
		// Null means the workbench cannot save and restore this input between sessions.
		return null;
	}

	/**
	 * @return the name
	 */
	public String getToolTipText() {
		return name;
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		return null;
	}

}
