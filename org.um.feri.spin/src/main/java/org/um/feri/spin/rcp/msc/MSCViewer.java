/*
 * Shows a Message Sequence Chart in a GEF graphical editor, built from processes and messages
 * parsed from a trace. createMSCDocument turns the parsed lists into a model tree: a document, one
 * scenario, one column per process and one arrow per message. Every rectangle in that tree is
 * computed from fixed spacing constants. processPositions is refilled by createMSCDocument before
 * its message loop, which reads it through getProcessPosition to map process IDs to columns.
 * initializeGraphicalViewer fills the chart from a file input, while addToMSCDocument replaces the
 * contents with fresh lists and scrolls to the latest messages.
 */
package org.um.feri.spin.rcp.msc;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.MouseWheelHandler;
import org.eclipse.gef.MouseWheelZoomHandler;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.msc.model.MSCDocument;
import org.um.feri.spin.rcp.msc.model.MSCMessage;
import org.um.feri.spin.rcp.msc.model.MSCProcess;
import org.um.feri.spin.rcp.msc.model.MSCScenario;
import org.um.feri.spin.rcp.msc.part.AppEditPartFactory;
import org.um.feri.spin.rcp.msc_parser.MSCMessageParsed;
import org.um.feri.spin.rcp.msc_parser.MSCParser;
import org.um.feri.spin.rcp.msc_parser.MSCProcessParsed;

/**
 * Message Sequence Chart viewer.
 * 
 */
public class MSCViewer extends GraphicalEditor {
        public static final String ID = "org.um.feri.spin.rcp.msc.viewer"; //$NON-NLS-1$
	private IPreferenceStore store;	
	/**
	 * Root edit part with zoom support; set in configureGraphicalViewer and used for its
	 * ZoomManager.
	 */
	public ScalableRootEditPart root;
	/**
	 * Maps each column index to its process ID, with -1 for a process whose ID is "-".
	 */
	private ArrayList<Integer> processPositions = new ArrayList<Integer>(); 

	/**
	 * Creates the viewer with its edit domain.
	 */
	public MSCViewer() throws PartInitException {
		setEditDomain(new DefaultEditDomain(this));
	    store = Activator.getDefault().getPreferenceStore();	    
	}
	/**
	 * Creates MSC document.
	 * 
	 * @param processList
	 *            List of processes.
	 * @param messageList
	 *            List of messages.
	 * @return the created document
	 */
	public MSCDocument createMSCDocument(
			ArrayList<MSCProcessParsed> processList,
			ArrayList<MSCMessageParsed> messageList) {

		int processListNum = processList.size();
		int messageListNum = messageList.size();
		int spaceBetweenProcesses = 20;
		int processStartX = 40;
		int processStartY = 30;
		int processEndSpace = 100;
		int processWidth = 100;
		int messageHeight = 40;

		int maxID = getMaxID(messageList);

		// Leaves one 40-pixel row per ID plus one spare row; for maxID 3 this is 30 + 3*40 + 40 =
		// 190.
		int processHeight = processStartY + maxID * messageHeight
				+ messageHeight; // Calculate the appropriate height of the
									// process
		int documentWidth = processStartX * 2 + processListNum * processWidth
				+ (processListNum - 1) * spaceBetweenProcesses;
		// For 3 processes the width from the previous statement is 2*40 + 3*100 + 2*20 = 420; for
		// maxID 3 this height is 30 + 120 + 100 = 250.
		int documentHeight = processStartY + maxID * messageHeight
				+ processEndSpace;
		int processX = 0;

		MSCDocument mscDocument = new MSCDocument();
		mscDocument.setDocumentName("MSC Document");
		mscDocument.setLayout(new Rectangle(0, 0, documentWidth, documentHeight));
		MSCScenario mscScenario = new MSCScenario();
		mscScenario.setScenarioName("Scenario");

		mscScenario.setLayout(new Rectangle(10, 30, documentWidth,
				documentHeight));// Header offset

		// Cleared on each rebuild so that index i again matches column i; otherwise columns from
		// the previous chart would remain.
		processPositions.clear();
		for (int i = 0; i < processListNum; i++) {
			// Left edge of column i; for i=2 it is 2*20 + 2*100 + 40 = 280.
			processX = i * spaceBetweenProcesses + i * processWidth
					+ processStartX;
			MSCProcessParsed parsedProcess = processList.get(i);
			MSCProcess mscProcess = new MSCProcess();
			mscProcess.setProcessName(parsedProcess.getProcName());
			mscProcess.setProcessID(parsedProcess.getProcID());
			mscProcess.setLayout(new Rectangle(processX, processStartY,
					processWidth, processHeight));
			mscScenario.addChild(mscProcess);	
			// "-" marks a process without a numeric ID and is stored as -1. Any other ID must
			// parse as an integer, or NumberFormatException ends the build.
			if (parsedProcess.getProcID().equals("-")){
				processPositions.add(i, -1);
			} else {
				processPositions.add(i, Integer.parseInt(parsedProcess.getProcID()));
			}
		}
		
		int startX = 0;
		int startY = 0;
		int endX = 0;
		int endY = 0;
		int from = 0;
		int to = 0;
		boolean orientation = true;
		
		for (int j = 0; j < messageListNum; j++) {
			MSCMessageParsed parsedMessage = messageList.get(j);
			// Message endpoints arrive as process IDs and are mapped to column indexes; an ID with
			// no column maps to column 0.
			from = getProcessPosition(Integer.parseInt(parsedMessage.getFrom()));
			to = getProcessPosition(Integer.parseInt(parsedMessage.getTo()));

			// The arrow starts at the centre of the leftmost of the two columns, and its width
			// reaches the other centre; orientation records the direction. For a message from
			// column 0 to column 2: startX = 40 + 50 = 90, width = 2*100 + 2*20 = 240, orientation
			// true.
			if (from < to) {
				startX = processStartX + from * processWidth + from
						* spaceBetweenProcesses + processWidth / 2;
				endX = (to - from) * processWidth
						+ (to - from) * spaceBetweenProcesses;
				orientation = true;
			} else {
				startX = processStartX + to * processWidth + to * spaceBetweenProcesses
						+ processWidth / 2;
				endX = (from - to) * processWidth
						+ (from - to) * spaceBetweenProcesses;
				// A message within the same column also takes this branch, giving width 0.
				orientation = false;
			}
			// Rows are 40 pixels apart, after a 40-pixel offset. A sendID of 1 gives startY 80,
			// and a receiveID of 3 then gives a height of (3-1)*40 = 80.
			startY = parsedMessage.getSendID() * messageHeight + 40;
			endY = (parsedMessage.getReceiveID() - parsedMessage.getSendID())
					* messageHeight;
			// Midpoint of the arrow relative to its rectangle, e.g. (120, 40) for the example
			// above; passed to the message through setXY.
			int X = endX / 2;
			int Y = endY / 2;
			MSCMessage mscMessage = new MSCMessage();
			// When this preference is on, the label shows the message and its value joined by "!";
			// the value is stored as parameters either way.
			if (store.getBoolean("stringMSCViewerMessageParameterEnable")) {
				mscMessage.setMessageName(parsedMessage.getMessage() + "!"
						+ parsedMessage.getValue());			
			} else {
				mscMessage.setMessageName(parsedMessage.getMessage());
			}
			mscMessage.setMessageParameters(parsedMessage.getValue());					
			mscMessage.setMessageOrientation(orientation);
			mscMessage.setXY(X, Y);
			mscMessage.setLayout(new Rectangle(startX, startY, endX, endY));
			mscScenario.addChild(mscMessage);
		}
		 mscScenario.setLayout(new Rectangle(10, 30, documentWidth,
		 documentHeight));// Header offset
		mscDocument.addChild(mscScenario);

		return mscDocument;
	}
	/**
	 * Get maximum id.
	 * 
	 * @param messageList
	 *            List of messages.
	 * @return the highest receive ID of the messages
	 */
	private int getMaxID(ArrayList<MSCMessageParsed> messageList) {
		// Starts at 0, so an empty list yields 0.
		int maxID = 0;
		for (int i = 0; i < messageList.size(); i++) {
			MSCMessageParsed parsedMessage = messageList.get(i);
			if (parsedMessage.getReceiveID() >= maxID) {
				maxID = parsedMessage.getReceiveID();
			}
		}
		return maxID;
	}

	/**
	 * Configures the {@link GraphicalViewer} created in the {@link
	 * org.eclipse.gef.ui.parts.GraphicalEditor GraphicalEditor's} <code>createEditor</code> method.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();

		GraphicalViewer viewer = getGraphicalViewer();

		// ScalableRootEditPart supplies the ZoomManager used below and by getAdapter.
		root = new ScalableRootEditPart();
		viewer.setRootEditPart(root);
		// AppEditPartFactory creates the edit parts for the model objects passed to setContents.
		viewer.setEditPartFactory(new AppEditPartFactory());
		((FigureCanvas) viewer.getControl()).setScrollBarVisibility(FigureCanvas.ALWAYS);
		
		// Offers fit-all, fit-width and fit-height as zoom choices; zoom starts at 100%.
		List<String> zoomLevels = new ArrayList<String>(3);
		zoomLevels.add(ZoomManager.FIT_ALL);
		zoomLevels.add(ZoomManager.FIT_WIDTH);
		zoomLevels.add(ZoomManager.FIT_HEIGHT);
		root.getZoomManager().setZoomLevelContributions(zoomLevels);
		root.getZoomManager().setZoom(1.0);
		
		// Holding MOD1 (Ctrl on most platforms, Command on macOS) while turning the mouse wheel
		// zooms the chart.
		getGraphicalViewer().setProperty(
				MouseWheelHandler.KeyGenerator.getKey(SWT.MOD1),
				MouseWheelZoomHandler.SINGLETON);
	}
	
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class type) {
		// Exposes the zoom manager so zoom actions and contributions can find it through the
		// adapter.
		if (type == ZoomManager.class)
			return ((ScalableRootEditPart) getGraphicalViewer().getRootEditPart())
					.getZoomManager();
		return super.getAdapter(type);
	}

	protected void initializeGraphicalViewer() {
		GraphicalViewer viewer = getGraphicalViewer();
		IEditorInput input = super.getEditorInput();
		// Only file inputs are parsed here; other inputs, such as MSCViewerInput, leave the viewer
		// empty until addToMSCDocument supplies lists.
		if (input instanceof IFileEditorInput) {
			IFile ifile = ((IFileEditorInput) input).getFile();
			// Absolute file-system path handed to the parser.
			String file = ifile.getLocation().toString();
			MSCParser parser = new MSCParser();
			parser.setUpdatingSteps(false);
			parser.withFilename(file);
			ArrayList<MSCProcessParsed> processList = parser.getProcessList();
			ArrayList<MSCMessageParsed> messageList = parser.getMessageList();
			viewer.setContents(createMSCDocument(processList, messageList));
		}
	}

	public void addToMSCDocument(ArrayList<MSCProcessParsed> processList,
			ArrayList<MSCMessageParsed> messageList) {
		GraphicalViewer viewer = getGraphicalViewer();
		// Skips the update when the viewer or its control has not been created yet.
		if (viewer != null && viewer.getControl() != null) {
			viewer.setContents(createMSCDocument(processList, messageList));
			FigureCanvas canvas = (FigureCanvas) getGraphicalViewer().getControl();
			Viewport viewPort = canvas.getViewport();
			// Scrolls 30 past the vertical range maximum, which reaches the bottom, where the
			// highest message IDs are drawn.
			int size = viewPort.getVerticalRangeModel().getMaximum() + 30;
			viewPort.setVerticalLocation(size);
        }
	}
	
	/**
	 * Nothing is written back.
	 */
	public void doSave(IProgressMonitor monitor) {
	}
	
	private int getProcessPosition(int processID) {
		for(int i = 0; i < processPositions.size(); i++) {
			// The Integer from the list is unboxed, so this compares values, not references.
			if (processPositions.get(i) == processID) {
				return i;
			}
		}
		// An unknown ID falls back to column 0.
		return 0;
	}

}
