/*
 * Adds and clears error-severity problem markers on a workspace resource. deleteMarkers removes
 * the markers setMarker creates because both use the same marker type string.
 */
package org.um.feri.spin.rcp.markers;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ProblemMarker
{
	public void setMarker(int line_number, String msg, IResource resource)
	{
		try
		{
			IMarker m = resource.createMarker("org.eclipse.core.resources.problemmarker");

			m.setAttribute(IMarker.LINE_NUMBER, line_number);
			m.setAttribute(IMarker.MESSAGE, msg);
			m.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
			m.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			m.setAttribute(IMarker.TRANSIENT, true);//dont write to the disk
		}
		catch(CoreException e)
		{}
	}

	public void deleteMarkers(IResource resource)
	{
		int depth = IResource.DEPTH_INFINITE;
		try
		{
			// Subtypes are included and depth is infinite, so markers on a folder's descendants
			// are removed as well as those on the resource itself.
			resource.deleteMarkers("org.eclipse.core.resources.problemmarker", true, depth);
		}
		catch(CoreException e)
		{}
	}
}
