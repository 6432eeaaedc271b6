/*
 * Supplies the UI for text fields. The background switches between the look and feel's editable
 * and read-only colors at install time and whenever the editable flag changes, and create picks
 * the views that render the document.
 */
package Widgets;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.FieldView;
import javax.swing.text.GlyphView;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

import javax.swing.text.ParagraphView;

public class BourseTextFieldUI extends BourseTextUI {
	
	public static ComponentUI createUI(JComponent ac)	{
		return new BourseTextFieldUI();
	}
		
	public void installUI(JComponent c) {
		super.installUI(c);
		applyEditableBackground(c, ((JTextComponent)c).isEditable());
	}
	
	protected void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals("editable")) {
			applyEditableBackground((JComponent)e.getSource(), ((Boolean)e.getNewValue()).booleanValue());
		}
	}

	private  static void applyEditableBackground(JComponent c, boolean editable) {		
		Color old = c.getBackground();
		// A background that is not a UIResource is kept as is, so only colors that came from
		// look-and-feel defaults are replaced.
		if (old instanceof UIResource) {
			if (!editable){
				Color inactive = UIManager.getColor("TextField.inactiveBackground");
				c.setBackground(inactive);
			} else {
				Color active = UIManager.getColor("TextField.background");
				c.setBackground(active);
			}
		}
	}

	/** * Gets the name used as a key to look up properties through the
	     * UIManager.  This is used as a prefix to all the standard
	     * text properties.
	     */ 
	protected String getPropertyPrefix() {
		return "TextField";
	}

	@Override
	public View create(Element elem){
		Document doc = elem.getDocument();
		Object i18nFlag = doc.getProperty("i18n");
		if (i18nFlag != null && i18nFlag.equals(Boolean.TRUE)) {
			String kind = elem.getName();
			if (kind != null){
				if (kind.equals(AbstractDocument.ContentElementName)){
					return new GlyphView(elem);
				} else if (kind.equals(AbstractDocument.ParagraphElementName)){
					return new ParagraphView(elem);
				}
			}
		}
		return new FieldView(elem);
	}
}
