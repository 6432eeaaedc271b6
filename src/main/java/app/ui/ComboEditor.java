/*
 * Combo box editor that edits IndicatorCell items through one centered text field. setItem shows a
 * cell's label text only for kind 0 cells and blanks the field for any other kind or for null.
 * getItem wraps whatever text is typed in a new IndicatorCell built around a new JLabel, so
 * editing never alters the cell that was set.
 */
package app.ui;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JLabel;
import javax.swing.JTextField;

public final class ComboEditor implements ComboBoxEditor {

     public void addActionListener(ActionListener actionlistener)
     {
         textField.addActionListener(actionlistener);
     }

     public Component getEditorComponent()
     {
         return textField;
     }

     public Object getItem()
     {
         return new IndicatorCell(new JLabel(textField.getText()));
     }

     public void removeActionListener(ActionListener actionlistener)
     {
         textField.removeActionListener(actionlistener);
     }

     public void selectAll()
     {
         textField.selectAll();
     }

     public void setItem(Object obj)
     {
         if(obj != null)
         {
             IndicatorCell indicatorcell = (IndicatorCell)obj;
             if(indicatorcell.kind == 0)
                 textField.setText(indicatorcell.label.getText());
             else
                 textField.setText("");
         } else
         {
             textField.setText("");
         }
     }

     public JTextField textField;

     public ComboEditor()
     {
         textField = new JTextField("");
         // 0 is the Swing constant for centered alignment.
         textField.setHorizontalAlignment(0);
     }
 }
