/*
 * A window for editing a screener criterion, whose result is copied back into the caller's state.
 * The close command stores the selected curve index, copies condition into prevCondition and shows
 * the parent window again. Cancel and the window's close box only show the parent again, so
 * prevCondition keeps its old value. One radio choice clears the condition and switches the
 * controller to mode 31 so a curve can be picked. The other seeds the condition with a single
 * curve that holds one mode value.
 */
package app.ui;

import General.TextsManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class BacktestDialog extends ManagedWindow implements ActionListener
{
	/** The screener criteria being edited; a curve picked on a chart (tool 31) is built into it. */
	public IndicatorState condition;
	/** The caller's criteria (written back on close) and the window shown again afterwards. */
	IndicatorState prevCondition;
	/**
	 * The window to refresh and show again whenever this dialog hides; it must be set before any
	 * close, cancel or window-closing event arrives.
	 */
	Displayable parentFrame;

	public BacktestDialog(ChartController context)
	{
		super(context, true);
	}


	public final void setFont(Font font)
	{
		FontManager.INSTANCE.applyFont(null, font, context);
		FontManager.INSTANCE.applyFont(null, font, context);
		super.setFont(font);
	}

	public final void setBackground(Color color)
	{
		super.setBackground(color);
		ChartController.applyTheme((Component) null);
		ChartController.applyTheme((Component) null);
	}

	public final void actionPerformed(ActionEvent actionevent)
	{
		if(actionevent.getActionCommand().equals("MODEACTIONBACKTESTCLOSE"))
		{
			IndicatorState indicatorstate = condition;
			if(((JRadioButton) null).isSelected())
				indicatorstate.selectedIndexA.set(0, new Integer(0));
			else
			if(((JRadioButton) null).isSelected())
				indicatorstate.selectedIndexA.set(0, new Integer(0));
			else
			if(indicatorstate.selectedIndexA.size() > 0)
				indicatorstate.selectedIndexA.set(0, new Integer(((SelectableComboBox) null).getSelectedIndex()));
			// Only this path copies the edited condition into the caller's state, and it does so
			// before hiding.
			prevCondition.copyFrom(condition);
			setVisible(false);
			parentFrame.refresh();
			parentFrame.setVisible(true);
		} else
		if(actionevent.getActionCommand().equals("MODEACTIONBACKTESTCANCEL"))
		{
			setVisible(false);
			parentFrame.refresh();
			parentFrame.setVisible(true);
		} else
		if(!actionevent.getActionCommand().equals("MODEITEMBACKTESTCOURBE"))
			if(actionevent.getActionCommand().equals("MODERADIOSCREENERINDICATOR"))
			{
				((JPanel) null).removeAll();
				((JRadioButton) null).setText(null);
				((JPanel) null).add((Component) null);
				// The condition is emptied before the controller enters mode 31, so the curve
				// picked on the chart is built from scratch.
				condition.clear();
				validate();
				pack();
				context.setMode(31);
			} else
			if(actionevent.getActionCommand().equals("MODERADIOSCREENERNOTINDICATOR"))
			{
				((JPanel) null).removeAll();
				((JRadioButton) null).setText(" " + TextsManager.getString("screener.indicatortobeselectedtitle") + "...");
				int i = ((JRadioButton) null).isSelected() ? 12 : 13;
				condition.clear();
				IndicatorState indicatorstate = condition;
				// A single-entry curve list is built from one mode value, and index 0 is recorded
				// for it. This gives the close handler's size check an entry to overwrite.
				ListStack liststack = new ListStack();
				liststack.add(new ModeValue(i, indicatorstate.context));
				indicatorstate.curves.add(liststack);
				indicatorstate.selectedIndexA.add(new Integer(0));
				// The panel is rebuilt from the new condition before validate and pack, so the
				// packed size includes it.
				condition.refreshPanel(this, 0);
				toFront();

				validate();
				pack();
				context.setMode(11);
			}
	}

	/**
	 * Closing from the window frame acts like cancel: the edited condition is not copied back.
	 */
	public final void windowClosing(WindowEvent windowevent)
	{
		setVisible(false);
		parentFrame.refresh();
		parentFrame.setVisible(true);
	}
}
