/*
 * OrderWindowManager whose arrangeFrames does nothing, so no order frames are laid out.
 */
package JalmeLia;

import General.Broker;

import app.ui.OrderWindowManager;

public class APIOrderGUIManager extends OrderWindowManager {

	public APIOrderGUIManager(Broker broker) {
		super(broker);
	}

	protected final void arrangeFrames(){
		//no frames
	}
}
