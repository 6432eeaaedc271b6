/*
 * Supplies the NumberFormat to use for a given integer index.
 */
package app.ui;

import java.text.NumberFormat;

interface FormatProvider {
   NumberFormat formatFor(int index);
}
