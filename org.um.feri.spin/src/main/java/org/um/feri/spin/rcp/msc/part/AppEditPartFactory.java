package org.um.feri.spin.rcp.msc.part;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.um.feri.spin.rcp.msc.model.MSCDocument;
import org.um.feri.spin.rcp.msc.model.MSCMessage;
import org.um.feri.spin.rcp.msc.model.MSCProcess;
import org.um.feri.spin.rcp.msc.model.MSCScenario;

/**
 * An edit part factory is used to create Edit Parts from Models.
 * 
 * Edit Parts follow MVC architecture, and represent controllers in EDF.
 * 
 */
public class AppEditPartFactory implements EditPartFactory {

	@Override
	public EditPart createEditPart(EditPart _context, Object _model) {
		AbstractGraphicalEditPart part = null;

		if (_model instanceof MSCDocument) {
			part = new MSCDocumentPart();
		} else if (_model instanceof MSCScenario) {
			part = new MSCScenarioPart();
		} else if (_model instanceof MSCProcess) {
			part = new MSCProcessPart();
		} else if (_model instanceof MSCMessage) {
			part = new MSCMessagePart();
		}

		// defining model encapsulates model to be matched with its edit part
		part.setModel(_model);
		return part;
	}
}
