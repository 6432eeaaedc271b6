/*
 * Generates the text of a trading script from operands picked in a builder dialog: indicator
 * operands become `indicatorN = ...` assignments, each comparison becomes a `cN = (...)` line, and
 * screener, order and alert blocks are put together around them. `describeOperand` turns one
 * indicator snapshot into an expression, and the assignment helpers wrap that expression in
 * variable names. `buildComparison` increments `cnt2` once per call. `buildScreener` and
 * `buildOrder` then rebuild the names of the last `conditionList.size()` comparisons from `cnt2`,
 * so those comparisons must be built on the same instance, in list order, just before either
 * method is called. The three name counters belong to each instance, while the number formatter is
 * a static that is created on first use.
 */
package app.ui;

import General.TextsManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Build all the code of a new scan
 */
public final class IndicatorScriptWriter {

    /**
     * Suffix for the `indicatorN` variable names; `generateNewIndicName` reads it and then
     * increments it, so it starts at 1.
     */
    private int cnt;
    /**
     * Number of the next `cN` comparison variable. `buildScreener` and `buildOrder` subtract the
     * list size from it to find the names of the comparisons made just before.
     */
    private int cnt2;
    /**
     * Suffix for the `userindicN` variables that `formatUserIndicator` creates when an indicator
     * is applied to a user indicator.
     */
    private int cnt3;

    /**
     * These three helpers pack indicator parameters into arrays, which `describeParams` and
     * `describeParamsWithInput` then print in order.
     */
    private static float[] singleFloatArray(float value) {
        final float[] values = new float[1];
        values[0] = value;
        return values;
    }

    private static float[] pairFloatArray(float value1, float value2) {
        final float[] values = new float[2];
        values[0] = value1;
        values[1] = value2;
        return values;
    }

    private static float[] tripleFloatArray(float value1, float value2, float value3) {
        final float[] values = new float[3];
        values[0] = value1;
        values[1] = value2;
        values[2] = value3;
        return values;
    }

    /**
     * Shared by every instance and created on the first call to `getNumberFormat`; every parameter
     * printed in bracket lists goes through it.
     */
    private static DecimalFormat numberFormat;

    /**
     * Creates the formatter on first use and returns the same object on every later call; the
     * creation has no synchronization.
     */
    private static DecimalFormat getNumberFormat() {
        if (numberFormat == null) {
            numberFormat = new DecimalFormat();
            // Keeps at most two fraction digits and drops trailing zeros, so 14.0f prints as "14"
            // and 2.5f as "2.5". The pattern has no grouping separator, so large periods are
            // written without thousands separators.
            numberFormat.applyPattern("############0.##");
            final DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            // The decimal point is fixed to '.' whatever the default locale is, so parameters such
            // as 2.5 are never written as "2,5", which would clash with the comma that separates
            // list items.
            dfs.setDecimalSeparator('.');
            numberFormat.setDecimalFormatSymbols(dfs);
        }
        return numberFormat;
    }


    /**
     * Print parameters without spaces
     */
    private static String describeParamsWithInput(String name, float[] values, String inputData) {
        String code = null;

        // Builds `Name[p1,p2](input)` with no spaces; for example, "RSI" with {14} and "close"
        // gives "RSI[14](close)".
        code = name + "[";
        for (int i = 0; i < values.length; i++) {
            if (i > 0) code += ",";
            code += getNumberFormat().format(values[i]);
        }

        // With an empty values array the result still has "[]", as in "Name[](close)".
        code += "](" + inputData + ")";

        return code;

    }


    /**
     * Print parameters without spaces
     */
    private static String describeParams(String name, float[] values) {
        String code = null;

        // Same output as `describeParamsWithInput` without the input suffix: "ADX" with {14} gives
        // "ADX[14]", for indicators whose script function takes no data series.
        code = name + "[";
        for (int i = 0; i < values.length; i++) {
            if (i > 0) code += ",";
            code += getNumberFormat().format(values[i]);
        }

        code += "]";

        return code;
    }


    /**
     * Print a call with a single argument
     */
    private static String describeCall(String name, String param) {
        String code = null;

        // For functions that take a data series and no parameters, for example "OBV(close)".
        code = name + "(" + param + ")";

        return code;

    }

    /**
     * Maps a moving-average type ID to its script function. IDs 1 to 6 select a named variant, and
     * any other value, including 0, falls back to the simple "Average". Example: ID 1, period 20
     * and input "close" give "ExponentialAverage[20](close)". Callers pass rounded periods, so the
     * formatter prints whole numbers.
     */
    private static String describeAverage(int averageID, float param, String input) {
        if (averageID == 1) {
            return describeParamsWithInput("ExponentialAverage", singleFloatArray(param), input);
        }
        if (averageID == 2) {
            return describeParamsWithInput("WeightedAverage", singleFloatArray(param), input);
        }
        if (averageID == 3) {
            return describeParamsWithInput("WilderAverage", singleFloatArray(param), input);
        }
        if (averageID == 4) {
            return describeParamsWithInput("TriangularAverage", singleFloatArray(param), input);
        }
        if (averageID == 5) {
            return describeParamsWithInput("EndPointAverage", singleFloatArray(param), input);
        }
        if (averageID == 6) {
            return describeParamsWithInput("TimeSeriesAverage", singleFloatArray(param), input);
        }
        // the default
        return describeParamsWithInput("Average", singleFloatArray(param), input);
    }


    /**
     * Resolves the price series an indicator reads by looking up its display mode in
     * `PriceIndicator.drawingModes` at `sourceId`. Modes 0 to 7 map to open, high, low, close and
     * the four composite prices; any other mode falls back to "close". The result is used as the
     * default input series of an operand.
     */
    private static String priceTypeName(ItemSnapshot indic) {
        final int type = PriceIndicator.drawingModes[indic.sourceId];
        if (type == 0) {
            return "open";
        } else if (type == 1) {
            return "high";
        } else if (type == 2) {
            return "low";
        } else if (type == 3) {
            return "close";
        } else if (type == 4) {
            return "typicalPrice";
        } else if (type == 5) {
            return "weightedClose";
        } else if (type == 6) {
            return "medianPrice";
        } else if (type == 7) {
            return "totalPrice";
        } else {
            return "close";
        }
    }

    /**
     * Builds the script expression for one operand. `inputData` is the series the indicator is
     * applied to, and `which` indexes `choices` to pick which curve of a multi-curve indicator is
     * wanted. An empty return means the operand cannot be expressed, and `isDefined` relies on
     * this. It happens when the price index is outside 0..13, when key "5" has a negative shift,
     * when the selected curve title matches none of the titles tested, or when the key is not
     * handled.
     */
    private static String describeOperand(IndicatorBase operand, int which, String inputData) {

        String basePart = "";

        // 15 is the indicator case according to the comments in the build methods; every other
        // count is a plain price field, and `priceFieldName` resolves it.
        if (operand.getCount() != 15) {
            // price
            basePart += priceFieldName(operand.getCount());
        } else {
            // The cast assumes every operand with count 15 is an `ItemSnapshot`; the build methods
            // make the same assumption.
            ItemSnapshot indic = (ItemSnapshot) operand;
            if (indic.sourceKey.equals("11")) {
                // price indicator
                basePart += priceTypeName(indic);
            } else if (indic.sourceKey.equals("5") || indic.sourceKey.equals("39") || indic.sourceKey.equals("40") || indic.sourceKey.equals("41")) {
                // moving averages
                if (indic.sourceKey.equals("5")) {
                    // The average type comes from the first option string, and `Integer.parseInt`
                    // throws on text that is not a number. The period in `values[0]` is rounded to
                    // an int before formatting.
                    basePart += describeAverage((int) Integer.parseInt(indic.options[0]), (int) Math.round(indic.values[0]), inputData);
                    // `values[1]` is a bar shift: a negative shift makes the whole operand
                    // undefined, zero adds nothing, and a positive shift appends an index, so 3
                    // gives "Average[20](close)[3]".
                    if (indic.values[1] < 0) {
                        return "";
                    } else if (indic.values[1] > 0) {
                        basePart += "[" + getNumberFormat().format(indic.values[1]) + "]";
                    }
                    if (indic.values[2] != 0) {
                        // `values[2]` is a percentage that becomes a multiplier: 5 gives 0.05 + 1
                        // = 1.05, appended as "*1.05". The float is concatenated with
                        // `Float.toString`, not with the number formatter.
                        final float percentage = (indic.values[2] / 100.0f) + 1;
                        basePart += "*" + percentage;
                    }
                } else if (indic.sourceKey.equals("39")) {
                    basePart += describeParamsWithInput("DEMA", singleFloatArray(indic.values[0]), inputData);
                } else if (indic.sourceKey.equals("40")) {
                    basePart += describeParamsWithInput("TEMA", singleFloatArray(indic.values[0]), inputData);
                } else if (indic.sourceKey.equals("41")) {
                    // Envelope curves reuse the moving-average text and scale it; with a zero
                    // percentage the curve is the plain average.
                    basePart += describeAverage((int) Integer.parseInt(indic.options[0]), (int) Math.round(indic.values[0]), inputData);
                    if (indic.values[1] != 0) {
                        float percentage = (indic.values[1] / 100.0f);
                        // The curve selected by the second title turns the percentage negative, so
                        // it becomes the lower envelope: values[1] = 3 gives 1 - 0.03 = 0.97 and
                        // "*0.97", while the other curve gets "*1.03".
                        if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.Envelopescourbe1title"))) {
                            percentage = -percentage;
                        }
                        percentage = percentage + 1;
                        basePart += "*" + percentage;
                    }
                }

            } else if (indic.sourceKey.equals("18")) {
                basePart += describeCall("AccumDistr", inputData);
            } else if (indic.sourceKey.equals("3")) {
                // Each curve title is compared separately, so a choice that matches neither title
                // leaves `basePart` empty and the operand undefined; the same holds for every
                // multi-curve block below.
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.ADXcourbe0title"))) {
                    basePart += describeParams("ADX", singleFloatArray(indic.values[0]));
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.ADXcourbe1title"))) {
                    basePart += describeParams("ADXR", singleFloatArray(indic.values[0]));
                }
            } else if (indic.sourceKey.equals("17")) {
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.AROONcourbe0title"))) {
                    basePart += describeParams("AroonUp", singleFloatArray(indic.values[0]));
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.AROONcourbe1title"))) {
                    basePart += describeParams("AroonDown", singleFloatArray(indic.values[0]));
                }
            } else if (indic.sourceKey.equals("26")) {
                basePart += describeParamsWithInput("AverageTrueRange", singleFloatArray(indic.values[0]), inputData);
            } else if (indic.sourceKey.equals("1") || indic.sourceKey.equals("54")) {
                // Bollinger band
                final int averageID = (int) Integer.parseInt(indic.options[0]);
                // The period in `values[0]` and the average type are used for both the middle band
                // and the standard deviation, whether the built-in Bollinger functions or the
                // explicit formula is used.
                final String moveAvType = describeAverage(averageID, (int) Math.round(indic.values[0]), inputData);
                String bollingerUp = describeParamsWithInput("BollingerUp", singleFloatArray(indic.values[0]), inputData);
                String bollingerDown = describeParamsWithInput("BollingerDown", singleFloatArray(indic.values[0]), inputData);
                String bollingerWidth = describeParamsWithInput("BollingerBandWidth", singleFloatArray(indic.values[0]), inputData);

                // The built-in Bollinger functions are kept only when the average type is 0 and
                // the coefficient is within 0.005 of 2; otherwise all three band strings are
                // rewritten as explicit formulas. Example: values {20, 2.5} with type 0 make this
                // true because |2.5 - 2| = 0.5.
                final boolean changeStdDev = Math.abs(indic.values[1] - 2) > 0.005 || averageID != 0;

                if (changeStdDev) {
                    String stdDev = "";
                    // A coefficient within 0.005 of 1 is left out, so the text is just
                    // "std[20](close)". For key "54" the coefficient is doubled before printing,
                    // so 1.5 is written as "3*".
                    if (Math.abs(indic.values[1] - 1) > 0.005) {
                        // coefficient applied to the standard deviation
                        if (indic.sourceKey.equals("1")) {
                            stdDev = getNumberFormat().format(indic.values[1]) + "*";
                        } else {
                            stdDev = getNumberFormat().format(2 * indic.values[1]) + "*";
                        }
                    }
                    // Continuing the example {20, 2.5}, type 0, input close: stdDev is
                    // "2.5*std[20](close)", so the upper band becomes
                    // "Average[20](close)+2.5*std[20](close)" and the width
                    // "2.5*std[20](close)/Average[20](close)".
                    stdDev += describeParams("std", singleFloatArray(indic.values[0])) + "(" + inputData + ")";
                    bollingerUp = moveAvType + "+" + stdDev;
                    bollingerDown = moveAvType + "-" + stdDev;
                    bollingerWidth = stdDev + "/" + moveAvType;
                }

                // Key "1" returns the band named by the selected curve, with the third title
                // giving the middle average. Key "54" always returns the band width and ignores
                // the curve choice.
                if (indic.sourceKey.equals("1")) {
                    if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.Bollingercourbe0title"))) {
                        basePart += bollingerUp;
                    }
                    if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.Bollingercourbe1title"))) {
                        basePart += bollingerDown;
                    }
                    if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.Bollingercourbe2title"))) {
                        basePart += moveAvType;
                    }
                } else {
                    basePart += bollingerWidth;
                }
            } else if (indic.sourceKey.equals("2")) {
                // CCI
                basePart += describeParams("CCI", singleFloatArray(indic.values[0]));
            } else if (indic.sourceKey.equals("21")) {
                // chaikin oscillator
                basePart += describeParamsWithInput("ChaikinOsc", pairFloatArray(indic.values[0], indic.values[1]), inputData);
            } else if (indic.sourceKey.equals("29")) {
                // chandle
                basePart += describeParamsWithInput("Chandle", singleFloatArray(indic.values[0]), inputData);
            } else if (indic.sourceKey.equals("61")) {
                // Chande Kroll stop
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.ChandeKrollStopcourbe0title"))) {
                    basePart += describeParams("ChandeKrollStopUp", tripleFloatArray(indic.values[0], indic.values[1], indic.values[2]));
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.ChandeKrollStopcourbe1title"))) {
                    basePart += describeParams("ChandeKrollStopDown", tripleFloatArray(indic.values[0], indic.values[1], indic.values[2]));
                }
            } else if (indic.sourceKey.equals("13")) {
                // momentum
                final boolean isROC = indic.options[0].equals("t");
                // An option string of exactly "t" selects the variation call; any other option
                // writes the one-bar difference explicitly, such as "close-close[1]".
                if (isROC) {
                    basePart += describeCall("Variation", inputData);
                } else {
                    basePart += inputData + "-" + inputData + "[1]";
                }
            } else if (indic.sourceKey.equals("56")) {
                // dominant cycle period
                basePart += describeCall("Cycle", inputData);
            } else if (indic.sourceKey.equals("84")) {
                basePart += "Today";
            } else if (indic.sourceKey.equals("12")) {
                // Welles directional
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.DIcourbe0title"))) {
                    basePart += describeParamsWithInput("DIplus", singleFloatArray(indic.values[0]), inputData);
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.DIcourbe1title"))) {
                    basePart += describeParamsWithInput("DIminus", singleFloatArray(indic.values[0]), inputData);
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.DIcourbe3title"))) {
                    basePart += describeParamsWithInput("DI", singleFloatArray(indic.values[0]), inputData);
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.DIcourbe2title"))) {
                    basePart += describeParams("ADX", singleFloatArray(indic.values[0]));
                }
            } else if (indic.sourceKey.equals("27")) {
                // dpo
                basePart += describeParamsWithInput("DPO", singleFloatArray(indic.values[0]), inputData);
            } else if (indic.sourceKey.equals("28")) {
                // EMV
                final int method = (int) Integer.parseInt(indic.options[0]);
                // Method 1 is the built-in Ease of Movement. Any other method smooths the "EMV"
                // series with the average of that same ID, so 0 gives "Average[n](EMV)".
                if (method == 1) {
                    // original method
                    basePart += describeParams("EaseOfMovement", singleFloatArray(indic.values[0]));
                } else {
                    basePart += describeAverage(method, (int) Math.round(indic.values[0]), "EMV");
                }
            } else if (indic.sourceKey.equals("63")) {
                // ElderRay, bull or bear
                final int averageID = (int) Integer.parseInt(indic.options[0]);
                basePart += describeAverage(averageID, (int) Math.round(indic.values[0]), inputData);
                // The bull curve subtracts the average from the high and the bear curve from the
                // low. If the choice matches neither title, the bare average is returned.
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.ElderRaycourbe0title"))) {
                    basePart = "high - " + basePart;
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.ElderRaycourbe1title"))) {
                    basePart = "low - " + basePart;
                }
            } else if (indic.sourceKey.equals("58")) {
                // Elder Force Index
                basePart += describeCall("ForceIndex", inputData);
            } else if (indic.sourceKey.equals("62")) {
                // historic volatility
                basePart += describeParamsWithInput("HistoricVolatility", singleFloatArray(indic.values[0]), inputData);
            } else if (indic.sourceKey.equals("38")) {
                // linear regression
                basePart += describeParamsWithInput("LinearRegression", singleFloatArray(indic.values[0]), inputData);
            } else if (indic.sourceKey.equals("52")) {
                // linear regression slope
                basePart += describeParamsWithInput("LinearRegressionSlope", singleFloatArray(indic.values[0]), inputData);
            } else if (indic.sourceKey.equals("4")) {
                // MACD
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.MACDcourbe0title"))) {
                    basePart += describeParamsWithInput("MACDline", tripleFloatArray(indic.values[0], indic.values[1], indic.values[2]), inputData);
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.MACDcourbe2title"))) {
                    basePart += describeParamsWithInput("MACD", tripleFloatArray(indic.values[0], indic.values[1], indic.values[2]), inputData);
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.MACDcourbe1title"))) {
                    final String line = describeParamsWithInput("MACDline", tripleFloatArray(indic.values[0], indic.values[1], indic.values[2]), inputData);
                    // The signal curve is an exponential average (ID 1) of the MACD line over
                    // `values[2]`, for example "ExponentialAverage[9](MACDline[12,26,9](close))".
                    basePart += describeAverage(1, (int) Math.round(indic.values[2]), line);
                }
            } else if (indic.sourceKey.equals("49")) {
                // Pivot points
                final int method = (int) Integer.parseInt(indic.options[0]);
                String methodPart;
                // Method 0 uses the previous day's high, low and close, method 1 adds today's open
                // and divides by 4, and every other method replaces the close with today's open.
                // The five curves below are the pivot plus or minus the previous day's range, or
                // the pivot doubled minus the previous low or high.
                if (method == 0) {
                    methodPart = "(DHigh(1) + DLow(1) + DClose(1))/3";
                } else if (method == 1) {
                    methodPart = "(DHigh(1) + DLow(1) + DClose(1) + DOpen(0))/4";
                } else {
                    methodPart = "(DHigh(1) + DLow(1) + DOpen(0))/3";
                }
                // These pivot expressions read daily values directly and ignore `inputData`.
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.PivotPointscourbe0title"))) {
                    basePart += methodPart + "+(DHigh(1)-DLow(1))";
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.PivotPointscourbe1title"))) {
                    basePart += "2*(" + methodPart + ") - DLow(1)";
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.PivotPointscourbe2title"))) {
                    basePart += methodPart;
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.PivotPointscourbe3title"))) {
                    basePart += "2*(" + methodPart + ") - DHigh(1)";
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.PivotPointscourbe4title"))) {
                    basePart += methodPart + "-(DHigh(1)-DLow(1))";
                }
            } else if (indic.sourceKey.equals("30")) {
                // Dorsey MASS
                basePart += describeParams("MassIndex", singleFloatArray(indic.values[0]));
            } else if (indic.sourceKey.equals("59")) {
                // MACD with fixed periods
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.MACDcourbe0title"))) {
                    // This key has fixed periods 37/3 and 77/3, written as literal fractions in
                    // the script, with ", " separators unlike `describeParams`; only the signal
                    // parameter comes from `values[0]`.
                    basePart += "MACDline[37/3, 77/3, " + getNumberFormat().format(indic.values[0]) + "](" + inputData + ")";
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.MACDcourbe2title"))) {
                    basePart += "MACD[37/3, 77/3, " + getNumberFormat().format(indic.values[0]) + "](" + inputData + ")";
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.MACDcourbe1title"))) {
                    final String line = "MACDline[37/3, 77/3, " + getNumberFormat().format(indic.values[0]) + "](" + inputData + ")";
                    // `values[0]` is used both as the third MACD parameter and as the period of
                    // the exponential signal average.
                    basePart += describeAverage(1, (int) Math.round(indic.values[0]), line);
                }
            } else if (indic.sourceKey.equals("6") || indic.sourceKey.equals("15")) {
                // momentum/ROC
                final boolean isROC = indic.options[0].equals("t");
                // "t" in the first option selects the rate of change; any other value selects
                // momentum, with the same period either way.
                if (isROC) {
                    basePart += describeParamsWithInput("ROC", singleFloatArray(indic.values[0]), inputData);
                } else {
                    basePart += describeParamsWithInput("Momentum", singleFloatArray(indic.values[0]), inputData);
                }
            } else if (indic.sourceKey.equals("19")) {
                // money flow
                basePart += describeParamsWithInput("MoneyFlow", singleFloatArray(indic.values[0]), inputData);
            } else if (indic.sourceKey.equals("31")) {
                // MFI
                basePart += describeParams("MoneyFlowIndex", singleFloatArray(indic.values[0]));
            } else if (indic.sourceKey.equals("36")) {
                // NVI
                basePart += describeCall("NegativeVolumeIndex", inputData);
            } else if (indic.sourceKey.equals("7")) {
                // OBV
                basePart += describeCall("OBV", inputData);
            } else if (indic.sourceKey.equals("35")) {
                // PVI
                basePart += describeCall("PositiveVolumeIndex", inputData);
            } else if (indic.sourceKey.equals("20")) {
                // price oscillator
                final boolean changeStdDev = indic.options[1].equals("t");
                final int mvAvID = (int) Integer.parseInt(indic.options[0]);
                // Despite its name, `changeStdDev` here is the second option being "t", which
                // selects the percentage form. With average type 0 the built-in `PriceOscillator`
                // is used; any other type writes 100*(fast/slow-1) explicitly.
                if (changeStdDev) {
                    if (mvAvID == 0) {
                        basePart += describeParamsWithInput("PriceOscillator", pairFloatArray(indic.values[0], indic.values[1]), inputData);
                    } else {
                        final String priceMoveAv1 = describeAverage(mvAvID, (int) Math.round(indic.values[0]), inputData);
                        final String priceMoveAv2 = describeAverage(mvAvID, (int) Math.round(indic.values[1]), inputData);
                        // Example with type 1 and periods 5 and 20:
                        // "100*(ExponentialAverage[5](close)/ExponentialAverage[20](close)-1)".
                        basePart += "100*(" + priceMoveAv1 + "/" + priceMoveAv2 + "-1)";
                    }
                } else {
                    // free definition
                    final String priceMoveAv1 = describeAverage(mvAvID, (int) Math.round(indic.values[0]), inputData);
                    final String priceMoveAv2 = describeAverage(mvAvID, (int) Math.round(indic.values[1]), inputData);
                    // Without the percentage flag the oscillator is the plain difference of the
                    // two averages, built with the same type for both.
                    basePart += priceMoveAv1 + "-" + priceMoveAv2;
                }
            } else if (indic.sourceKey.equals("32")) {
                // PVT
                basePart += describeCall("PVT", inputData);
            } else if (indic.sourceKey.equals("57")) {
                // Elder repulse
                basePart += describeParamsWithInput("REPULSE", singleFloatArray(indic.values[0]), inputData);
            } else if (indic.sourceKey.equals("8")) {
                // RSI
                basePart += describeParamsWithInput("RSI", singleFloatArray(indic.values[0]), inputData);
            } else if (indic.sourceKey.equals("51")) {
                // R2
                basePart += describeParamsWithInput("R2", singleFloatArray(indic.values[0]), inputData);
            } else if (indic.sourceKey.equals("22")) {
                // Parabolic SAR
                basePart += describeParams("SAR", tripleFloatArray(indic.values[0], indic.values[1], indic.values[2]));
            } else if (indic.sourceKey.equals("200")) {
                // Parabolic SAR variant
                basePart += describeParams("SARatdmf", tripleFloatArray(indic.values[0], indic.values[1], indic.values[2]));
            } else if (indic.sourceKey.equals("48")) {
                // SMI or Ergodic oscillator
                final int mvAvID = (int) Integer.parseInt(indic.options[0]);
                // `values[3]` is rounded and used as the period of the signal average, and the
                // first option gives its type.
                final int mvAvID2 = (int) Math.round(indic.values[3]);
                final String smiLine = describeParamsWithInput("SMI", tripleFloatArray(indic.values[0], indic.values[1], indic.values[2]), inputData);
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.SMIcourbe0title"))) {
                    basePart += smiLine;
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.SMIcourbe1title"))) {
                    // The signal curve is the chosen average of the SMI line over that period, so
                    // the main line's text sits inside it.
                    basePart += describeAverage(mvAvID, mvAvID2, smiLine);
                }
            } else if (indic.sourceKey.equals("37")) {
                // Smoothed stochastic oscillator
                final int mvAvID = (int) Integer.parseInt(indic.options[0]);
                // As for SMI: the first option gives the signal average type and the rounded
                // `values[2]` gives its period.
                final int mvAvID2 = (int) Math.round(indic.values[2]);
                final String smoothedLine = describeParamsWithInput("SmoothedStochastic", pairFloatArray(indic.values[0], indic.values[1]), inputData);
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.SmoothedStochasticcourbe0title"))) {
                    basePart += smoothedLine;
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.SmoothedStochasticcourbe1title"))) {
                    basePart += describeAverage(mvAvID, mvAvID2, smoothedLine);
                }
            } else if (indic.sourceKey.equals("44")) {
                // standard deviation
                final boolean isBollingerWidth = indic.options[0].equals("t");
                if (isBollingerWidth) {
                    // With "t" in the first option the standard deviation is written as 25 times
                    // the Bollinger band width of the same period.
                    basePart += "25*" + describeParamsWithInput("BollingerBandWidth", singleFloatArray(indic.values[0]), inputData);
                } else {
                    basePart += describeParamsWithInput("STD", singleFloatArray(indic.values[0]), inputData);
                }
            } else if (indic.sourceKey.equals("50")) {
                // standard error
                basePart += describeParamsWithInput("STE", singleFloatArray(indic.values[0]), inputData);
            } else if (indic.sourceKey.equals("9")) {
                // stochastic oscillator
                final int mvAvID = (int) Integer.parseInt(indic.options[0]);
                final int mvAvID2 = (int) Math.round(indic.values[2]);
                String stochasticLine;
                // Average type 0 uses the built-in two-parameter stochastic. Any other type writes
                // the raw %K with a smoothing of 1 and then smooths it with the chosen average
                // over `values[1]`.
                if (mvAvID == 0) {
                    stochasticLine = describeParamsWithInput("Stochastic", pairFloatArray(indic.values[0], indic.values[1]), inputData);
                } else {
                    final float period2 = indic.values[1];
                    stochasticLine = describeParamsWithInput("Stochastic", pairFloatArray(indic.values[0], 1), inputData);
                    // `period2` is passed as a float, unrounded, so a fractional `values[1]` is
                    // printed with up to two decimals.
                    stochasticLine = describeAverage(mvAvID, period2, stochasticLine);
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.Stochasticcourbe0title"))) {
                    basePart += stochasticLine;
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.Stochasticcourbe1title"))) {
                    // The signal curve averages the stochastic line, already smoothed in the
                    // non-zero case, over the rounded `values[2]`.
                    basePart += describeAverage(mvAvID, mvAvID2, stochasticLine);
                }
            } else if (indic.sourceKey.equals("60")) {
                // SuperTrend
                basePart += describeParams("SuperTrend", pairFloatArray(indic.values[0], indic.values[1]));
            } else if (indic.sourceKey.equals("83")) {
                // current time
                basePart += "CurrentTime";
            } else if (indic.sourceKey.equals("25")) {
                // TRIX
                final int mvAvID = (int) Integer.parseInt(indic.options[0]);
                // The first option gives the signal average type and the rounded `values[1]` gives
                // its period; the signal curve wraps the TRIX line.
                final int mvAvID2 = (int) Math.round(indic.values[1]);
                final String trixLine = describeParamsWithInput("TRIX", singleFloatArray(indic.values[0]), inputData);
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.TRIXcourbe0title"))) {
                    basePart += trixLine;
                }
                if (indic.choices[which].equals(TextsManager.getString("indicatorcreation.TRIXcourbe1title"))) {
                    basePart += describeAverage(mvAvID, mvAvID2, trixLine);
                }
            } else if (indic.sourceKey.equals("14")) {
                // volatility
                basePart += describeParams("Volatility", pairFloatArray(indic.values[0], indic.values[1]));
            } else if (indic.sourceKey.equals("10")) {
                // volume
                basePart += "Volume";
            } else if (indic.sourceKey.equals("33")) {
                // volume oscillator
                final boolean changeStdDev = indic.options[1].equals("t");
                final int mvAvID = (int) Integer.parseInt(indic.options[0]);
                // Same structure as the price oscillator, but every average is built on "volume"
                // instead of `inputData`.
                if (changeStdDev) {
                    if (mvAvID == 0) {
                        basePart += describeParams("VolumeOscillator", pairFloatArray(indic.values[0], indic.values[1]));
                    } else {
                        final String volMoveAv1 = describeAverage(mvAvID, (int) Math.round(indic.values[0]), "volume");
                        final String volMoveAv2 = describeAverage(mvAvID, (int) Math.round(indic.values[1]), "volume");
                        basePart += "100*(" + volMoveAv1 + "/" + volMoveAv2 + "-1)";
                    }
                } else {
                    // free definition
                    final String volMoveAv1 = describeAverage(mvAvID, (int) Math.round(indic.values[0]), "volume");
                    final String volMoveAv2 = describeAverage(mvAvID, (int) Math.round(indic.values[1]), "volume");
                    basePart += volMoveAv1 + "-" + volMoveAv2;
                }
            } else if (indic.sourceKey.equals("55")) {
                // volume ROC
                final boolean isROC = indic.options[0].equals("t");
                if (isROC) {
                    basePart += describeParams("VolumeROC", singleFloatArray(indic.values[0]));
                } else {
                    // Without "t" the volume momentum is applied to the literal "Volume" series,
                    // whatever `inputData` is.
                    basePart += describeParamsWithInput("Momentum", singleFloatArray(indic.values[0]), "Volume");
                }
            } else if (indic.sourceKey.equals("16")) {
                // Williams
                basePart += describeParamsWithInput("Williams", singleFloatArray(indic.values[0]), inputData);
            } else if (indic.sourceKey.equals("34")) {
                // Williams AD
                basePart += describeCall("WilliamsAccumDistr", inputData);
            } else if (indic.sourceKey.equals("42")) {
                // Zigzag with points
                final boolean returnAll = indic.options[0].equals("t");
                // "t" in the first option selects the full zigzag line; any other value selects
                // only its turning points.
                if (returnAll) {
                    basePart += describeParamsWithInput("ZigZag", singleFloatArray(indic.values[0]), inputData);
                } else {
                    basePart += describeParamsWithInput("ZigZagPoint", singleFloatArray(indic.values[0]), inputData);
                }
            } else if (UserIndicator.isUserIndicator(indic.sourceKey)) {
                // User indicators are called by their quoted label. Their parameters are listed
                // with ", ", unlike `describeParams`, and the bracket list is left out when there
                // are no values.
                final IndicatorData2 data = indic.getTarget();
                basePart += "CALL " + data.getQuotedLabel();
                if (indic.values.length > 0) {
                    basePart += "[";
                    for (int i1 = 0; i1 < indic.values.length; i1++) {
                        if (i1 > 0) basePart += ", ";
                        basePart += getNumberFormat().format(indic.values[i1]);
                    }
                    basePart += "]";
                }
                // Input data is passed in parentheses only when the target reports that it reads a
                // close series; otherwise the call takes no series.
                if (data.hasCloseOp()) {
                    basePart += "(" + inputData + ")";
                }
            }
        }

        // When none of the key branches ran, this is still the empty string, and callers treat
        // that as an undefined operand.
        return basePart;
    }

    /**
     * Returns the current number and then increments it, so a new instance first gives
     * "indicator1", then "indicator2".
     */
    private String generateNewIndicName() {
        return "indicator" + (cnt++);
    }

    /**
     * All three counters start at 1, so the first generated names are indicator1, c1 and
     * userindic1.
     */
    public IndicatorScriptWriter(FunctionLinker fl) {
        cnt = 1;
        cnt2 = 1;
        cnt3 = 1;
    }

    /**
     * @return true if indic is defined
     */
    public static boolean isDefined(ItemSnapshot indic) {

        // Builds expressions only to test them: the operand is undefined when any expression it
        // needs comes out empty. A linked operand needs both its own expression and the expression
        // of the item it is applied to. Only the emptiness of each string is used, and the input
        // names passed never make a result empty.
        if (indic.linkedItem == null) {

            final String defOpNorm = describeOperand(indic, indic.index2,
                    priceTypeName(indic));

            if (defOpNorm.equals("")) {
                return false;
            } else {
                return true;
            }

        } else {

            // there is an operand
            final String defOpNorm = describeOperand(indic, indic.index2,
                    priceTypeName(indic));

            if (defOpNorm.equals("")) {
                return false;
            } else {
                // The input string for the linked item is never written to the script; none of the
                // branches in `describeOperand` can become empty because of it.
                final String defOp2Norm = describeOperand(indic.linkedItem,
                        indic.linkedItem.index2,
                        "customclose");
                if (defOp2Norm.equals("")) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }


    /**
     * Writes one assignment line for `definition` applied to `inputData`. A user indicator may
     * return several values, so the left side lists one name per label: the label at `index2`
     * receives `newName` and the rest are "ignored". Example with 3 labels and `index2` 1:
     * "ignored, indicator1, ignored = CALL ...".
     */
    private static String formatAssignment(String newName, ItemSnapshot definition, String inputData) {
        final String defClose = describeOperand(definition, definition.index2,
                inputData);

        String preCodeNorm = "";

        if (UserIndicator.isUserIndicator(definition.sourceKey)) {
            final IndicatorData2 data = definition.getTarget();
            for (int i = 0; i < data.getLabelCount(); i++) {
                if (i > 0) preCodeNorm += ", ";
                if (i != definition.index2) {
                    preCodeNorm += "ignored";
                } else {
                    preCodeNorm += newName;
                }
            }
        } else {
            preCodeNorm = newName;
        }

        preCodeNorm += " = " + defClose;
        return preCodeNorm;
    }

    /**
     * Applies the indicator to the price series its own display mode selects.
     */
    private static String formatDefaultAssignment(String newName, ItemSnapshot definition) {
        return formatAssignment(newName, definition, priceTypeName(definition));
    }

    /**
     * Writes the code for `definition` applied to the operand `linked`. If `linked` is a user
     * indicator, its CALL cannot be nested, so it is first assigned to a fresh `userindicN`
     * variable and `definition` then reads that variable, giving two lines. Otherwise the linked
     * expression, or its price name for key "11", is inlined as the input. Example: RSI applied to
     * an exponential average gives "indicator1 = RSI[14](ExponentialAverage[20](close))".
     */
    private String formatUserIndicator(String newName, ItemSnapshot linked, ItemSnapshot definition) {
        if (UserIndicator.isUserIndicator(linked.sourceKey)) {
            // `cnt3` is incremented only on this branch, so plain indicators never use up a
            // userindic number.
            final String newUserIndicName = "userindic" + (cnt3++);
            // 'linked' uses a user indicator
            String preCodeNorm = formatAssignment(newUserIndicName, linked,
                    priceTypeName(linked));
            // The user indicator's assignment must come first so that its variable exists when the
            // second line reads it.
            preCodeNorm += "\n";
            preCodeNorm += formatAssignment(newName, definition,
                    newUserIndicName);
            return preCodeNorm;
        } else {
            final String inputData;
            if (linked.sourceKey.equals("11")) {
                // price indicator
                inputData = priceTypeName(linked);
            } else {
                // basic indicator
                inputData = describeOperand(linked, linked.index2,
                        priceTypeName(linked));
            }
            return formatAssignment(newName, definition, inputData);
        }
    }


    /**
     * Build an operand from a price field name
     */
    private static String priceFieldName(int index) {
        // Index 0 to 3 are bar prices, 4 to 7 today's daily prices, 8 to 11 the previous day's
        // daily prices, and 12 and 13 variations. Any other index gives "", which makes the
        // operand undefined.
        String opName = "";
        if (index == 0) {
            opName = "open";
        } else if (index == 1) {
            opName = "high";
        } else if (index == 2) {
            opName = "low";
        } else if (index == 3) {
            opName = "close";
        } else if (index == 4) {
            opName = "DOpen(0)";
        } else if (index == 5) {
            opName = "DHigh(0)";
        } else if (index == 6) {
            opName = "DLow(0)";
        } else if (index == 7) {
            opName = "DClose(0)";
        } else if (index == 8) {
            opName = "DOpen(1)";
        } else if (index == 9) {
            opName = "DHigh(1)";
        } else if (index == 10) {
            opName = "DLow(1)";
        } else if (index == 11) {
            opName = "DClose(1)";
        } else if (index == 12) {
            // Percentage change of the current close against the previous day's close, written as
            // a formula.
            opName = "(close/DClose(1)-1)*100";
        } else if (index == 13) {
            opName = "Variation";
        }
        return opName;
    }

    /**
     * Print an operator name
     */
    private static String operatorSymbol(String relationLabel) {

        // Matches the spaced labels shown in the dialog, for example " > = " to ">=", and the
        // three crossing titles from `ChartController`. An unmatched label gives "", which leaves
        // just the spaces between the operands.
        String symbol = "";

        if (relationLabel.equals(" = ")) {
            symbol = "=";
        } else if (relationLabel.equals(" > = ")) {
            symbol = ">=";
        } else if (relationLabel.equals(" > ")) {
            symbol = ">";
        } else if (relationLabel.equals(" < = ")) {
            symbol = "<=";
        } else if (relationLabel.equals(" < ")) {
            symbol = "<";
        } else if (relationLabel.equals(ChartController.CROSSOVER_TEXT)) {
            symbol = "CROSSES OVER";
        } else if (relationLabel.equals(ChartController.CROSSUNDER_TEXT)) {
            symbol = "CROSSES UNDER";
        } else if (relationLabel.equals(ChartController.ALL_CROSSINGS_TITLE)) {
            symbol = "CROSSES ALERT";
        }

        return symbol;

    }

    /**
     * Build the timeframe name
     *
     * @param flag true if intraday definition
     * @param index period length, in minutes if intraday, else in days
     * @return the code tag
     */
    private static String timeframeName(boolean flag, int index) {
        // Only the listed minute counts and the day counts 1 and 7 have names. Any other length,
        // for example 4 minutes or 30 days, falls through to "DEFAULT".
        if (flag) {
            switch (index) {
                case 1:
                    return "1 minute";
                case 2:
                    return "2 minutes";
                case 3:
                    return "3 minutes";
                case 5:
                    return "5 minutes";
                case 10:
                    return "10 minutes";
                case 15:
                    return "15 minutes";
                case 30:
                    return "30 minutes";
                case 60:
                    return "1 hour";
                case 120:
                    return "2 hours";
                case 180:
                    return "3 hours";
                case 240:
                    return "4 hours";
            }
        } else {
            switch (index) {
                case 1:
                    return "daily";
                case 7:
                    return "weekly";
            }
        }

        return "DEFAULT";
    }

    /**
     * Emits an assignment line for each indicator operand and then one `cN = (...)` line. Each
     * call increments `cnt2` once, and `buildScreener` and `buildOrder` count on that. Count 14
     * compares with the constant `value`. Example: RSI against 70 gives "indicator1 =
     * RSI[14](close)\nc1 = (indicator1 > 70.0)".
     */
    public final String buildComparison(IndicatorBase indic1, IndicatorBase indic2, String relationLabel, float value, boolean lagged, boolean timeframe) {

        String code = "";

        // first indicator
        String part1 = "";
        // When the first operand is an indicator it takes `indicatorN` first, so its assignment
        // line comes before the second operand's.
        if (indic1.getCount() == 15) {
            // indicator
            final String newIndicName = generateNewIndicName();
            final ItemSnapshot baseIndic = (ItemSnapshot) indic1;
            if (baseIndic.linkedItem == null) {
                // basic indicator
                code += formatDefaultAssignment(newIndicName, (ItemSnapshot) indic1);
                code += "\n";
            } else {
                // indicator applied to another indicator
                code += formatUserIndicator(newIndicName, ((ItemSnapshot) indic1).linkedItem, (ItemSnapshot) indic1);
                code += "\n";
            }
            part1 += newIndicName;
        } else {
            // not indicator
            part1 += priceFieldName(indic1.getCount());
        }

        // second indicator
        part1 += " " + operatorSymbol(relationLabel) + " ";

        // `part2` already contains the first operand and the operator, so it holds the whole
        // comparison text.
        String part2 = "";
        if (indic2.getCount() == 15) {
            // indicator
            final String newIndicName = generateNewIndicName();
            final ItemSnapshot baseIndic = (ItemSnapshot) indic2;
            if (baseIndic.linkedItem == null) {
                // basic indicator
                code += formatDefaultAssignment(newIndicName, (ItemSnapshot) indic2);
                code += "\n";
            } else {
                // indicator applied to another indicator
                code += formatUserIndicator(newIndicName, ((ItemSnapshot) indic2).linkedItem, (ItemSnapshot) indic2);
                code += "\n";
            }
            // The second operand's name is appended after the first operand and the operator.
            part2 += part1 + newIndicName;
        } else if (indic2.getCount() == 14) {
            // value
            part2 += part1 + "" + value;
        } else {
            // not indicator
            part2 += part1 + priceFieldName(indic2.getCount());
        }


        // `[1]` is appended at the end of the comparison, so only the last token, the second
        // operand, is read one bar back: "indicator1 > indicator2[1]".
        if (lagged) {
            // at previous period
            part2 += "[1]";
        }

        // Reads and then increments `cnt2`, so the first comparison is "c1" and the counter is
        // then 2.
        final String functionName = "c" + (cnt2++);

        code += functionName + " = (" + part2 + ")";

        // The timeframe comes from the first operand if it is an indicator, else from the second
        // if that one is, else it stays "DEFAULT". The REM and TIMEFRAME lines are placed before
        // the assignments.
        if (timeframe) {

            String timeTag = "DEFAULT";

            if (indic1.getCount() == 15) {
                timeTag = timeframeName(indic1.flag, indic1.index);
            } else if (indic2.getCount() == 15) {
                timeTag = timeframeName(indic2.flag, indic2.index);
            }

            String timeInsert = "REM " + TextsManager.getString("probuilder.BuilderRemTIMEFRAME") + timeTag + "\nTIMEFRAME(" + timeTag + ")\n";

            code = timeInsert + code;

        }

        return code;

    }

    /**
     * Builds a screener block: the condition code, an optional timeframe, the assignment of the
     * value to display, and a `SCREENER[...]` line that joins the last `conditionList.size()`
     * comparisons. Those comparisons must have been built with `buildComparison` on this instance,
     * in list order, right before this call.
     */
    public final String buildScreener(ListStack conditionList, String connection, IndicatorBase criteria, boolean timeframe) {

        String screenerCode = "";

        String varName, varDispName;

        String preIndic = "";

        IndicatorBase indicBase = null;
        ItemSnapshot indic = null;

        // An indicator criterion is assigned to the variable "criteria" and shown under its
        // selected curve title.
        if (criteria.getCount() == 15) {
            indicBase = criteria;
            indic = (ItemSnapshot) indicBase;

            varName = "criteria";

            // customized case
            if (indic.linkedItem == null) {
                preIndic = formatDefaultAssignment(varName, ((ItemSnapshot) indicBase));
                preIndic += "\n";
            } else {

                // indicator applied to another indicator
                preIndic = formatUserIndicator(varName, ((ItemSnapshot) indicBase).linkedItem, (ItemSnapshot) indicBase);
                preIndic += "\n";
            }

            // The display name is the text of the selected curve, and it is put inside double
            // quotes in the output without escaping.
            varDispName = indic.choices[indic.index2];

        } else {

            // A price criterion is used directly as an expression, and the display name below
            // comes from the same index; intraday and daily fields share names, and the
            // previous-day fields get "(1)".
            varName = priceFieldName(criteria.getCount());

            switch (criteria.getCount()) {
                case 0:
                    varDispName = "OPEN";
                    break;
                case 1:
                    varDispName = "HIGH";
                    break;
                case 2:
                    varDispName = "LOW";
                    break;
                case 3:
                    varDispName = "CLOSE";
                    break;
                case 4:
                    varDispName = "OPEN";
                    break;
                case 5:
                    varDispName = "HIGH";
                    break;
                case 6:
                    varDispName = "LOW";
                    break;
                case 7:
                    varDispName = "CLOSE";
                    break;
                case 8:
                    varDispName = "OPEN" + "(1)";
                    break;
                case 9:
                    varDispName = "HIGH" + "(1)";
                    break;
                case 10:
                    varDispName = "LOW" + "(1)";
                    break;
                case 11:
                    varDispName = "CLOSE" + "(1)";
                    break;
                case 12:
                    varDispName = "%VAR";
                    break;
                case 13:
                    varDispName = "%VAR";
                    break;
                default:
                    varDispName = "";
            }
        }

        // The connector is chosen by matching the dialog's OR, AND and XOR titles; any other label
        // leaves it empty.
        String conditionConnector = "";

        if (connection.equals(BacktestConditionDialog.orRelationTitle)) {
            conditionConnector = " OR ";
        } else if (connection.equals(BacktestConditionDialog.andRelationTitle)) {
            conditionConnector = " AND ";
        } else if (connection.equals(BacktestConditionDialog.xorRelationTitle)) {
            conditionConnector = " XOR ";
        }

        // collect conditions
        for (int i = 0; i < conditionList.size(); i++) {
            // Each list entry is cast to String and must be code that defines one of the `cN`
            // variables, such as the output of `buildComparison`.
            final String cond = (String) conditionList.get(i);
            screenerCode += cond + "\n\n";
        }

        if (timeframe) {

            String timeTag = "DEFAULT";
            // The two variation criteria, 13 and 12, keep "DEFAULT" instead of reading the
            // criterion's `flag` and `index`.
            if (criteria.getCount() != 13 && criteria.getCount() != 12) {
                timeTag = timeframeName(criteria.flag, criteria.index);
            }

            screenerCode += "REM " + TextsManager.getString("probuilder.BuilderRemTIMEFRAME") + timeTag + "\n";
            screenerCode += "TIMEFRAME(" + timeTag + ")\n";

        }

        // The criterion assignment comes after the conditions and the timeframe, so it is
        // evaluated in the same timeframe as the conditions.
        screenerCode += preIndic + "\n";

        // conditions
        screenerCode += "SCREENER[";

        for (int i = 0; i < conditionList.size(); i++) {
            if (i > 0) screenerCode += conditionConnector;
            // Rebuilds the names of the last comparisons from the counter. Example: after c1..c3
            // were built, `cnt2` is 4 and the list has 3 entries, so i = 0, 1, 2 give c1, c2 and
            // c3.
            screenerCode += "c" + (cnt2 + i - conditionList.size());
        }

        // For example: "SCREENER[c1 AND c2] (criteria AS \"RSI\")".
        screenerCode += "] (" + varName + " AS \"" + varDispName + "\")\n";

        return screenerCode;
    }

    /**
     * Builds one order block: a REM title for the side, the condition code, `IF c... THEN`, the
     * order line and `ENDIF`. `orderType` 0 to 3 are buy, sell, short and exit short, and `mode` 0
     * to 6 picks the execution suffix. The condition names are rebuilt from `cnt2` as in
     * `buildScreener`, so the comparisons must be built on this instance just before.
     */
    public final String buildOrder(ListStack conditionList, String connection, float quantity, String unit, int orderType, int mode) {

        String orderExpr = "";

        String conditionConnector = "";

        if (connection.equals(BacktestConditionDialog.orRelationTitle)) {
            conditionConnector = " OR ";
        } else if (connection.equals(BacktestConditionDialog.andRelationTitle)) {
            conditionConnector = " AND ";
        } else if (connection.equals(BacktestConditionDialog.xorRelationTitle)) {
            conditionConnector = " XOR ";
        }


        // An `orderType` outside 0..3 gets no title here and no side keyword below.
        switch (orderType) {
            case 0:
                orderExpr = "REM " + TextsManager.getString("common.buytitle") + "\n\n";
                break;
            case 1:
                orderExpr = "REM " + TextsManager.getString("common.selltitle") + "\n\n";
                break;
            case 2:
                orderExpr = "REM " + TextsManager.getString("backtest.shorttitle") + "\n\n";
                break;
            case 3:
                orderExpr = "REM " + TextsManager.getString("backtest.exitshorttitle") + "\n\n";
                break;
        }


        // collect conditions
        for (int i = 0; i < conditionList.size(); i++) {
            final String cond = (String) conditionList.get(i);
            orderExpr += cond + "\n\n";

        }

        // conditions
        orderExpr += "IF ";

        for (int i = 0; i < conditionList.size(); i++) {
            if (i > 0) orderExpr += conditionConnector;
            // Same name reconstruction as in `buildScreener`: with `cnt2` at 3 and two conditions,
            // this gives "c1" then "c2".
            orderExpr += "c" + (cnt2 + i - conditionList.size());
        }

        orderExpr += " THEN\n";

        // order
        // side
        switch (orderType) {
            case 0:
                orderExpr += "BUY ";
                break;
            case 1:
                orderExpr += "SELL ";
                break;
            case 2:
                orderExpr += "SELLSHORT ";
                break;
            case 3:
                orderExpr += "EXITSHORT ";
                break;
        }

        // Only opening orders, buy (0) and short (2), carry a quantity and a unit. The quantity is
        // rounded to a whole number first, so 100.6 is written as "101". An unmatched unit title
        // writes the number with no unit.
        if (orderType == 0 || orderType == 2) {
            // quantity
            orderExpr += getNumberFormat().format(Math.round(quantity)) + " ";
            // unit
            if (unit.equals(BacktestConditionDialog.unitsTitle)) {
                orderExpr += "SHARES";
            } else if (unit.equals(BacktestConditionDialog.moneySymbolsTitle)) {
                orderExpr += "CASH";
            } else if (unit.equals(BacktestConditionDialog.percentCapitalTitle)) {
                orderExpr += "%CAPITAL";
            } else if (unit.equals(BacktestConditionDialog.percentCashTitle)) {
                orderExpr += "%LIQUIDITY";
            }
        }


        // price
        orderExpr += " AT MARKET";

        // details
        switch (mode) {
            // Mode 0, or any mode outside 1..6, leaves just "AT MARKET". Example: a buy of 100
            // SHARES in mode 2 gives "BUY 100 SHARES AT MARKET NEXTBAROPEN".
            case 0:
                orderExpr += "";
                break;
            case 1:
                orderExpr += " THISBARONCLOSE";
                break;
            case 2:
                orderExpr += " NEXTBAROPEN";
                break;
            case 3:
                orderExpr += " NEXTBARCLOSE";
                break;
            case 4:
                orderExpr += " TODAYONCLOSE";
                break;
            case 5:
                orderExpr += " TOMORROWOPEN";
                break;
            case 6:
                orderExpr += " TOMORROWCLOSE";
                break;
        }

        orderExpr += "\n";

        orderExpr += " ENDIF\n\n\n";

        return orderExpr;
    }


    /**
     * Builds a one-line alert from two operands, with the same naming as `buildComparison` but
     * without a `cN` variable and without changing `cnt2`. Count 16 means there is no second
     * operand, so only the relation and the first operand are written, and count 14 reads a
     * `ValueSeries` constant.
     */
    public final String buildAlert(IndicatorBase indic1, IndicatorBase indic2, String relationLabel, boolean cyclic, boolean timeframe) {

        // first indicator
        String part1 = "";

        String part2 = "";

        String code = "";

        // Indicator operands still use `indicatorN` names, so `cnt` keeps counting across
        // comparisons and alerts on the same instance.
        if (indic1.getCount() == 15) {
            // indicator
            final String newIndicName = generateNewIndicName();
            final ItemSnapshot baseIndic = (ItemSnapshot) indic1;
            if (baseIndic.linkedItem == null) {
                // basic indicator
                code += formatDefaultAssignment(newIndicName, (ItemSnapshot) indic1);
                code += "\n";
            } else {
                // indicator applied to another indicator
                code += formatUserIndicator(newIndicName, ((ItemSnapshot) indic1).linkedItem, (ItemSnapshot) indic1);
                code += "\n";
            }
            part1 += newIndicName;
        } else {
            // not indicator
            part1 += priceFieldName(indic1.getCount());
        }

        // second indicator
        part2 += " " + operatorSymbol(relationLabel) + " ";

        String part3 = "";
        if (indic2.getCount() == 15) {
            // indicator
            final String newIndicName = generateNewIndicName();
            final ItemSnapshot baseIndic = (ItemSnapshot) indic2;
            if (baseIndic.linkedItem == null) {
                // basic indicator
                code += formatDefaultAssignment(newIndicName, (ItemSnapshot) indic2);
                code += "\n";
            } else {
                // indicator applied to another indicator
                code += formatUserIndicator(newIndicName, ((ItemSnapshot) indic2).linkedItem, (ItemSnapshot) indic2);
                code += "\n";
            }
            part3 += newIndicName;
        } else if (indic2.getCount() == 16) {
            // no second operand
        } else if (indic2.getCount() == 14) {
            // value
            ValueSeries value = (ValueSeries) indic2;
            // The constant is concatenated with its default string form, for example 70 becomes
            // "70.0".
            part3 += "" + value.value;
        } else {
            // not indicator
            part3 += priceFieldName(indic2.getCount());
        }

        String timeRem = "";

        // When `cyclic` is set, `[1]` is appended to the second operand even when it is empty.
        if (cyclic) {
            part3 += "[1]";
        }

        if (timeframe) {
            // Unlike `buildComparison`, the timeframe always comes from the first operand, even
            // when that operand is a price field.
            final String timeTag = timeframeName(indic1.flag, indic1.index);
            // The REM line here holds only the localized title, without the timeframe name; the
            // TIMEFRAME line carries it.
            timeRem = "REM " + TextsManager.getString("probuilder.BuilderRemTIMEFRAME") + "\nTIMEFRAME(" + timeTag + ")\n";
        }


        final String functionName = "ALERT";

        // Example result: "indicator1 = RSI[14](close)\nALERT[indicator1 > 70.0](indicator1,70.0)".
        // Both operands are repeated as the call arguments.
        code = timeRem + code + functionName + "[" + part1 + part2 + part3 + "](" + part1 + "," + part3 + ")";

        // The check skips building the log message unless FINEST logging is on for this class's
        // logger.
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "generated alert code =\n" + code);
        }

        return code;


    }


    /**
     * Named after the class, so its level can be set in the logging configuration for this class.
     */
    private final static Logger logger = Logger.getLogger(IndicatorScriptWriter.class .getName());


}
