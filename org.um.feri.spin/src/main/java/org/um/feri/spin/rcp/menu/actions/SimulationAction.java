/*
 * Toggles a Spin simulation on and off from one action whose label and icon switch between a start
 * state and a close state, with the Activator's simulation flag as the shared running marker.
 * Starting shows a simulation preference dialog, then opens SimulationView and brings up an MSC
 * viewer for the selected model: an open viewer whose file path begins with the stored model path
 * is reused, otherwise a new one is opened. Stopping stops the view's runner, closes every MSC
 * viewer without saving and hides the view. Selecting a Promela editor records its path under
 * "stringSelectedModel"; Promela editors and MSC viewers both enable the action.
 */
package org.um.feri.spin.rcp.menu.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.um.feri.spin.rcp.editors.PromelaEditor;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.msc.MSCViewer;
import org.um.feri.spin.rcp.msc.MSCViewerInput;
import org.um.feri.spin.rcp.preferences.SpinSimulationPreferencePage;
import org.um.feri.spin.rcp.views.SimulationView;

public class SimulationAction extends Action implements ISelectionListener {
	private final String labelSim = "Simulation";
	/**
	 * Shown while a simulation runs; a label other than labelSim also sends run into the stop
	 * branch.
	 */
	private final String labelStop = "     Close     ";

	private IWorkbenchPart part;
	IPreferenceStore store;
	/**
	 * Set only when a simulation starts, and the stop branch dereferences it, so stopping depends
	 * on an earlier successful start.
	 */
	private SimulationView sView;
	/**
	 * Becomes true once a matching MSC viewer is activated; it decides whether a new viewer must
	 * be opened.
	 */
	boolean mscViewerActivated = false;


	public SimulationAction(IWorkbenchWindow window) {
		window.getSelectionService().addSelectionListener(this);
		setText(labelSim);
		setId("org.um.feri.spin.rcp.actions.simulation");
		setActionDefinitionId("org.um.feri.spin.rcp.actions.simulation");
		setImageDescriptor(Activator.getImageDescriptor("/icons/command_obj.gif"));
	}

	public void run() {
		try {
			// Preference store
			store = Activator.getDefault().getPreferenceStore();
			
			// Get all editors
			IEditorReference ier[] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
			
			// Start/stop simulation
			String labelText = getText();
			// Takes the stop branch when the shared flag says a simulation runs or the label is no
			// longer the start label this action set; otherwise it starts a simulation.
			if (Activator.getDefault().simulation == true || labelText != labelSim) {
				Activator.getDefault().simulation = false;
				// getRst may return null when no runner exists, so stop is called only when one is
				// present.
				if(sView.getRst() != null)
					sView.getRst().stop();
				
				// Close simulation trail msc
				for (int i = 0; i < ier.length; i++) {
					IEditorPart editor = ier[i].getEditor(true);  
					if(editor instanceof MSCViewer){
						// Passing false closes each viewer without a save prompt.
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(editor, false);
						mscViewerActivated = false;
					} 
				}
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(sView);
				setText(labelSim);
				setImageDescriptor(Activator.getImageDescriptor("/icons/command_obj.gif"));
			}
			else {
				IPreferencePage pageSimulation = new SpinSimulationPreferencePage(labelSim);
				PreferenceManager mgr = new PreferenceManager();
				// A manager with a single node makes the dialog show only the simulation page.
				IPreferenceNode node = new PreferenceNode("1", pageSimulation);
				mgr.addToRoot(node);

				PreferenceDialog dialog = new PreferenceDialog(null, mgr);
				dialog.create();
				dialog.setMessage(pageSimulation.getTitle());

				dialog.open();

				// Any return code other than CANCEL, such as OK, starts the simulation.
				if(dialog.getReturnCode() != Window.CANCEL) {
					sView = (SimulationView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("org.um.feri.spin.rcp.views.SimulationView");

					setText(labelStop);
					Activator.getDefault().simulation = true;
					setImageDescriptor(Activator.getImageDescriptor("/icons/ch_cancel.gif"));

					mscViewerActivated = false;
					for (int i = 0; i < ier.length; i++) {
						// showEditor before getEditor(true) brings each editor forward so that it
						// is created before its type is checked.
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showEditor(ier[i]);
						IEditorPart editor = ier[i].getEditor(true); 
						if(editor instanceof MSCViewer) {

							IFile file = (IFile) ((MSCViewer) editor).getEditorInput().getAdapter(IFile.class);
							String modelFullPath = file.getRawLocation().toOSString();
							// get selected model from preference store
							String selectedModel = store.getString("stringSelectedModel");

							// Any viewer whose file path begins with the selected model path
							// counts as that model's viewer; the first one found is activated and
							// the loop ends.
							if(modelFullPath.startsWith(selectedModel)){
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(editor);
								mscViewerActivated = true;
								break;
							} 
						}
					}
					if(!mscViewerActivated) {
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						// Opens a fresh viewer by its editor id, with an input titled "MSC
						// Viewer".
						page.openEditor(new MSCViewerInput("MSC Viewer"),"org.um.feri.spin.rcp.msc.viewer");
					}
				}
			}
		} catch (PartInitException e) {
			// Failures to show the view or open an editor are only printed to stderr, and the
			// label state stays as already set.
			e.printStackTrace();
		}
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		store = Activator.getDefault().getPreferenceStore();

		if (part instanceof PromelaEditor){
			this.part = part;
			IFile file = (IFile) ((PromelaEditor) part).getEditorInput().getAdapter(IFile.class);
			String modelFullPath = file.getRawLocation().toOSString();
			store.setValue("stringSelectedModel", modelFullPath);
			setEnabled(true);
		}
		else {
			// MSC viewers enable the action but leave the stored model path unchanged.
			if (part instanceof MSCViewer){
				this.part = part;
				setEnabled(true);
			}
			else {
				this.part = null;
				setEnabled(false); 
			}
		}
	}
}
