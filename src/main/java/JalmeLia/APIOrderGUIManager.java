package JalmeLia;

import General.Broker;

import app.ui.OrderGUIManager;

/**
 * GUI manager that opens no order frames.
 */
public class APIOrderGUIManager extends OrderGUIManager {

	public APIOrderGUIManager(Broker broker) {
		super(broker);
	}

	/**
	 * Left empty and final, so no subclass can bring the frames back.
	 */
	protected final void arrangeFrames(){
		//no frames
	}
}
