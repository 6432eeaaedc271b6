/*
 * Shows a numeric indicator parameter as a label beside a spinner. Subclasses supply the spinner
 * model, the value to fall back to and the reaction to a change. bind builds the widgets and hooks
 * this object up as key listener on the editor field and as change listener on the spinner.
 * stateChanged reads indicatorRef, which bind sets, so bind must run before any change arrives.
 * Typing rewrites dots into the locale's decimal separator, and a spinner change is either applied
 * through onValueChanged or, while the graph is in state 2, rolled back.
 */
package app.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The class representing an indicator parameter stored as a numeric value.
 */
public abstract class NumericParameterPanel extends IndicatorParameter implements KeyListener, ChangeListener {
	private JTextField valueField;
	protected JSpinner spinner;

	public NumericParameterPanel(String rXmlCode, String rDisplayText, int rKind) {
		super(rXmlCode, rDisplayText, rKind);
	}

	public void bind(Indicator ind) {
		SpinnerNumberModel numModel;
		JSpinner.NumberEditor numEditor;
		Dimension dim;
		
		this.indicatorRef=ind;
		panel=new JPanel();
		label=new JLabel(this.displayText);
		
		spinner=new JSpinner();
		numModel=this.createSpinnerModel();
		spinner.setModel(numModel);
		numEditor=(JSpinner.NumberEditor)spinner.getEditor();
		// Up to four decimals are shown; for example, 0.123456 displays as 0.1235.
		numEditor.getFormat().setMaximumFractionDigits(4);
		valueField=numEditor.getTextField();
		valueField.setColumns(8);
		dim=valueField.getPreferredSize();
		// Field height follows the first font height plus 4 pixels, while the width keeps its
		// 8-column preference.
		valueField.setPreferredSize(new Dimension(dim.width, FontManager.heights[0]+4));
		valueField.addKeyListener(this);
		
		spinner.addChangeListener(this);
		panel.add(label);
		panel.add(spinner);
	}

	protected abstract SpinnerNumberModel createSpinnerModel();
	public abstract Object getSpinnerValue();
	public abstract void onValueChanged();
	
	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}
	
	public void keyTyped(KeyEvent e) {
		String oldText;
		int oldCaretPos;
		String newText;

		oldText=valueField.getText();
		if (oldText.indexOf('.')!=-1) {
			oldCaretPos=valueField.getCaretPosition();
			// Any dot already in the field is swapped; with a comma separator, "1.5" becomes "1,5"
			// and the caret is put back where it was.
			newText=oldText.replace('.',NumberFormatter.PLAIN_FORMAT.getDecimalFormatSymbols().getDecimalSeparator());
			valueField.setText(newText);
			valueField.setCaretPosition(oldCaretPos);
		}
	}

	public void stateChanged(ChangeEvent e) {
		MouseListener[] listeners;
		MouseEvent pseudoMouseEvent;
		Component[] components;
		
		// In mode 2 the change is undone rather than applied. A synthetic release is sent to the
		// spinner's child components, ending any press in progress such as a held arrow button.
		// The model is then reset to getSpinnerValue(), and onValueChanged is not called.
		if (this.indicatorRef.graph.state==2) {
			components=spinner.getComponents();
			for (Component comp : components) {
				listeners=comp.getMouseListeners();
				pseudoMouseEvent=new MouseEvent(comp,MouseEvent.MOUSE_RELEASED,System.currentTimeMillis(),MouseEvent.BUTTON1_DOWN_MASK,comp.getX()+1,comp.getY()+1,1,false,MouseEvent.BUTTON1); 
				for (MouseListener listener:listeners) {
					listener.mouseReleased(pseudoMouseEvent);
				}
			}
			// Setting the model back raises one more change event, which takes this branch again;
			// setting an equal value a second time fires no event, so the loop stops there.
			spinner.getModel().setValue(getSpinnerValue());
		} else {
			this.onValueChanged();
		}
	}
}
