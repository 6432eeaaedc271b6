package app.ui;

import java.util.EventObject;

/**
 *
 * base event carrying the kind of update (added, removed, updated)
 */
public abstract class UpdateEvent extends EventObject
{
	public int type;

	public UpdateEvent(final Object src, final int t)
	{
		super(src);
		type = t;
	}

	protected String getTypeName()
	{
		// Codes: 0 added, 1 removed, 2 updated; any other value yields "UNKNOW".
		switch(type)
		{
		case 0:
			return "ADDED";
		case 2:
			return "UPDATED";
		case 1:
			return "REMOVED";
		default:
			return "UNKNOW";
		}
	}
}
