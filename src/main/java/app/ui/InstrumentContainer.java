package app.ui;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Instrument container
 *
 */
public final class InstrumentContainer extends Account 
{
    /**
     * Keyed by the instrument's isin; getOpenPositions exposes these values.
     */
    Map<String,DelayedPosition> instrumentsById = new HashMap<String,DelayedPosition>();

    protected InstrumentContainer(AbstractPortfolioManager management, String owner) 
    {
        super(management, owner);
    }

    public final void accept(SignalFilter filter) 
    {
    	// A disabled filter visits nothing. Both collections are walked under their own locks,
    	// positions first.
    	if(filter.isEnabled())
    	{
    		// Prevent concurrent modifications in bookkeeping
    		synchronized(positions)
    		{
    			for(Position position : (Collection<Position>) this.getPositions())
    			{
    				position.accept(filter);
    			}
    		}
    		synchronized(this.getOpenPositions())
    		{
    			for (Position position : this.getOpenPositions())
    			{
    			    position.accept(filter);
    			}
    		}
    	}
    }

    /**
     * Remove a position.
     * @param position the position to be removed
     */
    public final Position removePosition(Position position)
    {
        // Only SrdEntry positions live in instrumentsById; null and other types go to the
        // superclass. An entry without an instrument or isin throws. The removal event fires only
        // when the map held something, and the map's entry is returned, not the argument.
        if (position instanceof DelayedPosition)
        {
            DelayedPosition instrument = null;

            if (position != null && ((DelayedPosition) position).instrument != null && ((DelayedPosition) position).instrument.isin!= null)
            {
                instrument= this.instrumentsById.remove(((DelayedPosition) position).instrument.isin);
            }
            else
            {
                throw new IllegalArgumentException("Instrument id are not filled");
            }

            if(instrument != null)
            {
                context.fireEvent(new DataEvent(this, instrument, 1));
            }
            return instrument;
        }
        else
        {
            return super.removePosition(position);
        }
    }

    /**
     * Return an instrument for a given ISIN.
     * @param isin instrument identifier
     * @return instrument or null if not found
     */
    public final DelayedPosition getInstrument(String isin)
    {
        return this.instrumentsById.get(isin);
    }

    /**
     * Return the instruments held by this container.
     */
    public final Collection<DelayedPosition> getOpenPositions()
    {
        // This is a live view, so later additions and removals show through it.
        return this.instrumentsById.values(); 
    }
}
