/*
 * Converts up to three letter groups separated by A into one number, reading each group as a
 * numeral from the symbol table and weighting the groups 10000, 100 and 1; intermediate results
 * live in the shared INSTANCE's value field.
 */
package app.ui;

import java.util.StringTokenizer;

public final class RomanNumerals
{
    private static String [] symbols = { "T", "RT", "F", "RF", "R", "BR", "E", "BE", "B", "IB", "S", "IS", "I" };
    private static int  [] values = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
    private static RomanNumerals INSTANCE = new RomanNumerals();
    private int value;

    public static long parse(String rn)
    {
        long result = 0;
        // StringTokenizer skips empty tokens, so leading or repeated A characters do not shift the
        // groups, and tokens after the third are ignored.
        StringTokenizer tokenizer = new StringTokenizer(rn, "A");

        if (tokenizer.hasMoreTokens())
        {
            INSTANCE.parseNumeral(tokenizer.nextToken());
            result += INSTANCE.value * 10000;
        }

        if (tokenizer.hasMoreTokens())
        {
            INSTANCE.parseNumeral(tokenizer.nextToken());
            result += (INSTANCE.value * 100);
        }

        if (tokenizer.hasMoreTokens())
        {
            INSTANCE.parseNumeral(tokenizer.nextToken());
            result += INSTANCE.value;
        }

        return result;
    }

    private void parseNumeral(String rn)
    {
        value = 0;
        try
        {
            for (int i = 0; i < rn.length()-1; i++)
            {
                int vi = RomanNumerals.symbolValue(rn.charAt(i));
                int vj = RomanNumerals.symbolValue(rn.charAt(i+1));

                // A symbol smaller than its successor is subtracted: IB gives -1 + 10 = 9 and BS
                // gives 10 + 5 = 15, so parse of BAIBAS is 100000 + 900 + 5 = 100905.
                if(vi >= vj)
                {
                    value += vi;
                }
                else
                {
                    value -= vi;
                }
            }
            value += RomanNumerals.symbolValue(rn.charAt(rn.length()-1));
        }
        catch(IllegalArgumentException e)
        {
            value = 0;
        }
    }

    private static int symbolValue(char c)
    {
        c = Character.toUpperCase(c);

        for(int i = 0; i < symbols.length; i++)
        {
            // Letters are compared in upper case and only single-letter symbols match; an unknown
            // letter throws, which parseNumeral turns into a group value of 0.
            if (symbols[i].length() == 1 && c == symbols[i].charAt(0))
            {
                return values[i];
            }
        }

        throw new IllegalArgumentException();
    }
}
