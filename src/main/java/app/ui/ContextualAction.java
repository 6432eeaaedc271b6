package app.ui;

/**
 * <code>ContextualAction</code> performs an action in a local context
 */
public abstract class ContextualAction
{
	/** target of an action */
	public ChartController context;
	
	/**
	 * Constructor
	 * 
	 * @param context the target
	 */
	public ContextualAction(ChartController context)
	{
		// Subclasses act on this frame when execute runs.
		this.context=context;
	}
	
	/**
	 * Perform the local action
	 */
	public abstract void execute();

	/**
	 * Obtain the label for the action
	 * 
	 * @return internationalized string
	 */
	public abstract String getLabel();
}
