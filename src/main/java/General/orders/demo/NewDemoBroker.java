/*
 * Parent broker with logalert switched off once the parent's init has run.
 */
package General.orders.demo;

import General.orders.proorder.DefaultProOrderBroker;

import app.ui.ChartController;

public class NewDemoBroker extends DefaultProOrderBroker {

    public void init(ChartController bourse) {
        super.init(bourse);
        this.logalert = false;
    }
}
