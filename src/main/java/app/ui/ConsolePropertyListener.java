/*
 * Prints each property change it receives on standard output as the property name, an equals sign
 * and the new value.
 */
package app.ui;

import demo.IWBankDemo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The demo's instrument listener: prints the instrument a chart has changed to.
 */
public final class ConsolePropertyListener implements PropertyChangeListener {

    public ConsolePropertyListener(IWBankDemo demo) {
    }

    public final void propertyChange(PropertyChangeEvent e) {
        // The new value is joined by string concatenation, so a null value prints as the word
        // null.
        System.out.println(e.getPropertyName() + "=" + e.getNewValue());
    }
}
