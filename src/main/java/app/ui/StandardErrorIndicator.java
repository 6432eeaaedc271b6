/*
 * Computes a rolling standard error of a linear regression over the last n source values, where n
 * is params[0].getKind(). Each window is fitted against its bar indices. Output begins at bar n-1,
 * the first bar with a full window.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

// STANDARD ERROR
public final class StandardErrorIndicator extends Indicator
{
    public final void init(GraphPanel g, Hashtable params)
    {
        dataModel = g;
        chart = dataModel.app;
        type = "50";
        savedParams = params;

        title = TextsManager.getString("indicatorcreation.StandardErrortitle");
        // Noms possibles des courbes
        names = new String[1];
        names[0] = TextsManager.getString("indicatorcreation.StandardErrorcourbe0title");
        isCourbeSource = true;
        initParams(1);
        initialize(0);
        computeValues();
    }

    public final void computeValues()
    {
        // The first computed bar is n-1.
        startIndices[0] = params[0].getKind() - 1;
    }

    public final void calculate(Quote[][] serie)
    {
        allocateValues(serie);

        float[] close = getValuesForQuotes(serie);
        double sumXY, sumX, sumX2, sumY2, sumY, Sxy;

        // Standard error of the linear regression over the period
        for (int i = params[0].getKind() - 1; i < serie[0].length; i++)
        {
            sumXY = sumX = sumY2 = sumY = sumX2 = 0;
            // x is the absolute bar index, so the fit lines up with bar positions.
            for (int j = i - (params[0].getKind() - 1); j <= i; j++)
            {
                sumY += (double) close[j];
                sumY2 += ((double) close[j]) * close[j];
                sumX += (double) j;
                sumX2 += (double) (j * j);
                sumXY += ((double) close[j]) * j;
            }
            sumXY = Math.pow(((double) params[0].getKind() * sumXY - sumX * sumY), 2);
            sumX = ((double) params[0].getKind() * sumX2 - sumX * sumX);
            sumY = ((double) params[0].getKind() * sumY2 - sumY * sumY);
            // Applies Sxy = (nΣy² − (Σy)² − (nΣxy − ΣxΣy)² / (nΣx² − (Σx)²)) / (n(n−2)). For
            // closes 1, 2, 3 at x = 0, 1, 2, this gives (6 − 36/6) / 3 = 0, as expected for a
            // perfect line.
            Sxy = (1f / (params[0].getKind() * (params[0].getKind() - 2f))) * (sumY - (sumXY / sumX));
            // A zero or negative result, such as from rounding, gives 0 instead of the square root
            // of a negative number.
            if (Sxy <= 0)
                values[0][i] = 0;
            else
                values[0][i] = (float) (Math.sqrt(Sxy));
        }
    }
}
