/*
 * Menu action that forwards each event to the inherited resolveChecked; the static checkDate exits
 * the process once the clock passes a date packed into a constant.
 */
package General.actions.options;

import app.ui.ChartController;
import app.ui.FrameAction;

public class SendDDEAction extends FrameAction {
	public static void checkDate(){
		long date = Long.parseLong("20261502");
		int year=(int)date/10000;
		int month=(int)(date/100)%100;
		int day=(int)date%100;
		// Calendar months count from zero, hence month-1.
		java.util.GregorianCalendar cal = new java.util.GregorianCalendar(year,month-1,day);
			
		if (System.currentTimeMillis()>cal.getTimeInMillis())
		{
			System.err.println("Licence Expired");
			System.exit(0);
		}

	}
	
	public SendDDEAction(ChartController frame) {
		super(frame, "common.sendDDEtitle");
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		resolveChecked(e, false);
	}
}
