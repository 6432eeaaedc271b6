/*
 * Mutable holder for a period, whose type and count select the kind tested by the predicates. For
 * example, type -1 with count 1 is first, and with count 3 it is repeating. type starts at 0, so a
 * new period counts as short, and so does any negative type.
 */
package app.ui;

public final class ValidityPeriod
{
	public int type;
	public int count;
	public int flag;
	public int days;
	public long startTime;

	public ValidityPeriod()
	{
		startTime = 19700101000000L;
		count = 1;
		flag = 0;
		days = 19;
	}

	public final boolean isFirstPeriod()
	{
		if(type == -1 && count == 1)
			return true;
		return false;
	}

	public final boolean isRepeatingPeriod()
	{
		if(type == -1 && count > 1)
			return true;
		return false;
	}

	public final boolean isSpecialPeriod()
	{
		if(type == -2)
			return true;
		return false;
	}

	public final boolean isShortPeriod()
	{
		if(type < 3)
			return true;
		return false;
	}
}
