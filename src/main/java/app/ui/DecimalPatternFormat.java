package app.ui;

final class DecimalPatternFormat extends NumberFormatCache
    implements FormatProvider
{
    /**
     * Constructeur par defaut.
     */
    DecimalPatternFormat()
    {
	super(null);
    }

    /**
     * Mise en forme du motif de longueur donne.
     *
     * @param length la longueur de la partie decimal du motif a generer
     * @return le motif genere
     */
    protected String formatPattern(int length)
    {
	StringBuffer s;

	s = new StringBuffer();
	s.append("############0");
	if(length>0)
	{
	    s.append(".");
	    for(int i=0; i<length; i++)
	    {
		s.append("#");
	    }
	}
	return s.toString();
    }
}
