/*
 * Base type for one indicator setting: it keeps a name, an optional display text and an int fixed
 * at construction, plus the panel and label that a subclass builds. The static factories choose
 * the subclass from a kind code. Several getters return getKind() and several setters forward to
 * setDisplayText, so callers using any of those names share the same state.
 */
package app.ui;

import General.TextsManager;

import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class IndicatorParameter
{
    protected JPanel panel;
    protected Indicator indicatorRef;
    protected int intValue;
    protected String displayText;
    protected JLabel label;
    private String name;

	public static IndicatorParameter createTimeParameter(String text, int kind)
	{
		// Always yields kind 1 (NumericSpinnerField) with int 0, named by the localized
		// time-parameter text; the text argument becomes its display text.
		return createParameter(TextsManager.getString("indicatorcreation.indicatortimeparameter"), text, 1, 0);
	}

	public static IndicatorParameter createTimeParameterWithRange(String name, int kind, int intValue)
	    {
	        return createParameter(TextsManager.getString("indicatorcreation.indicatortimeparameter"), name, kind, intValue);
	    }

	public static IndicatorParameter createParameter(String name, String displayText, int kind, int intValue)
	{
	    IndicatorParameter param = null;
	    // Kinds 0 to 3 map to SpinnerSetting, NumericSpinnerField, CheckBoxParameter and
	    // ModeOption; any other kind returns null.
	    switch(kind)
	    {
	    case 0:
	        param = new SpinnerSetting(name, displayText, intValue);
	        break;

	    case 1:
	        param = new NumericSpinnerField(name, displayText, intValue);
	        break;

	    case 2:
	        param = new CheckBoxParameter(name, displayText, intValue);
	        break;

	    case 3:
	        param = new ModeOption(name, displayText, intValue);
	        break;
	    }
	    return param;
	}
    public IndicatorParameter(String name, String displayText, int intValue)
    {
        this.name = name;
        this.displayText = displayText;
        this.intValue = intValue;
    }

	public final void setDisplayText(String s)
	{
	    displayText = s;
	    // label stays null until a subclass creates it; the text is still kept, so getDisplayText
	    // returns it.
	    if(label != null)
	        label.setText(s);
	}

	/**
	 * The parameter's int value (getKind); getValue reads the same. The restriction given at
	 * construction is getRestriction.
	 */
	public final int getIntValue()
    {
        return getKind();
    }

	public final int getValue()
	{
		return getKind();
	}

	/** Names some indicators use for getKind and setDisplayText. */
	public final int getPeriod()
	{
		return getKind();
	}

	public final int intValue()
	{
		return getKind();
	}

	public final void setLabel(String s)
	{
		setDisplayText(s);
	}

	public final void setTitle(String s)
	{
		setDisplayText(s);
	}

	public final void setButtonText(String s)
	{
		setDisplayText(s);
	}

	/**
	 * The restriction given at construction: 0 strictly positive, 1 zero allowed, 2 negatives
	 * allowed.
	 */
	public final int getRestriction()
	{
		return intValue;
	}

    public final JPanel getPanel()
    {
        return panel;
    }

    public final String getName4()
    {
        return name;
    }

    public final String getDisplayText()
       {
           // A null display text falls back to the name, so a parameter built without one still
           // has a caption.
           if(displayText == null)
               return name;
           else
               return displayText;
       }

       public abstract int getKind();

       public abstract int getCount();

       public abstract void bind(Indicator indicator);

       public abstract String getValueString(boolean hasFormulaValue);

       public abstract void setValueString(String s);
}
