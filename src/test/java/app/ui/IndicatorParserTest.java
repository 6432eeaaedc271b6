/*
 * Compiles small indicator scripts with IndicatorParser into a FunctionLinker and runs them bar by
 * bar over built quotes with ProBuilderExecutor. parse takes the linker, a name, a kind number,
 * parameter names and their defaults, and returns false on a fault, leaving its line in
 * errorPosition. run looks the function up by that name, so parse must succeed before run is
 * called. Tests check per-bar values, reported lines, which script kinds accept orders, calls
 * between indicators and the built alert signature.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import General.Quote;

import java.io.StringReader;

import org.junit.Test;

public class IndicatorParserTest {

    /**
     * Each quote's time is 1000000 above the one before, so times rise in order; the other prices
     * are derived from the close.
     */
    static Quote[] quotes(float[] closes) {
        Quote[] q = new Quote[closes.length];
        for (int i = 0; i < closes.length; i++) {
            float c = closes[i];
            q[i] = new Quote(20240101000000L + i * 1000000L, c, c, c + 1, c - 1, 100);
        }
        return q;
    }

    static IndicatorParser parser(String code) {
        return new IndicatorParser(new StringReader(code));
    }

    /**
     * setup must accept the quotes and execute must run from the given inputs up to the last bar,
     * showing the executor's error message if it fails; finish runs before primaryOutputs is read,
     * whose first array holds the first output per bar.
     */
    static float[][] run(FunctionLinker linker, String name, Quote[] q, float... inputs) {
        ProBuilderExecutor ex = new ProBuilderExecutor(linker.getFunction(name), null);
        assertTrue(ex.setup(q));
        assertTrue(ex.error, ex.execute(ex.expression, inputs, null, q.length - 1, false));
        ex.finish();
        return ex.primaryOutputs;
    }

    @Test
    public void userIndicatorAveragesClosesOverItsParameter() {
        FunctionLinker linker = new FunctionLinker(null);
        // Average with p = 3 over closes 1 to 6: bar 2 is (1+2+3)/3 = 2, bar 5 is (4+5+6)/3 = 5.
        assertTrue(parser("RETURN Average[p](close) AS \"avg\"").parse(linker, "MyAvg", 101, new String[] {"p"}, new float[] {3}, true));
        assertEquals("avg", linker.getFunction("MyAvg").getLabel(0));
        float[][] out = run(linker, "MyAvg", quotes(new float[] {1, 2, 3, 4, 5, 6}), 3);
        assertEquals(2f, out[0][2], 1e-5);
        assertEquals(5f, out[0][5], 1e-5);
    }

    @Test
    public void errorReportsTheLineOfTheFault() {
        IndicatorParser p = parser("a = close\nb = a +* 2\nRETURN b");
        assertFalse(p.parse(new FunctionLinker(null), "T", 101, new String[0], new float[0], true));
        assertEquals(2, p.errorPosition);
    }

    @Test
    public void readingANeverAssignedVariableIsAnError() {
        IndicatorParser p = parser("x = close\nRETURN y");
        assertFalse(p.parse(new FunctionLinker(null), "T", 101, new String[0], new float[0], true));
        assertEquals(2, p.errorPosition);
    }

    @Test
    public void ordersAreOnlyAllowedInTradingSystems() {
        // BUY fails under kind 101 and is accepted under kind 102.
        assertFalse(parser("BUY AT MARKET\nRETURN close").parse(new FunctionLinker(null), "T", 101, new String[0], new float[0], true));
        assertTrue(parser("BUY 10 SHARES AT MARKET").parse(new FunctionLinker(null), "S", 102, new String[0], new float[0], true));
    }

    @Test
    public void crossingIsOneOnlyOnTheBarOfTheCrossing() {
        FunctionLinker linker = new FunctionLinker(null);
        assertTrue(parser("RETURN close CROSSES OVER 3").parse(linker, "X", 101, new String[0], new float[0], true));
        // Closes 1, 2, 4, 5, 2, 6 against 3: 2 to 4 crosses at bar 2, 4 to 5 stays above, 2 to 6
        // crosses again at bar 5.
        float[][] out = run(linker, "X", quotes(new float[] {1, 2, 4, 5, 2, 6}));
        assertEquals(0f, out[0][1], 0f);
        assertEquals(1f, out[0][2], 0f);
        assertEquals(0f, out[0][3], 0f);
        assertEquals(1f, out[0][5], 0f);
    }

    @Test
    public void lagOfAVariableReadsItsFinalValueOfThePreviousBar() {
        FunctionLinker linker = new FunctionLinker(null);
        // n grows by one per bar, 1 to 4 over bars 0 to 3, so n[1] at bar 3 is the previous bar's
        // final 3.
        assertTrue(parser("n = n + 1\nRETURN n[1]").parse(linker, "L", 101, new String[0], new float[0], true));
        float[][] out = run(linker, "L", quotes(new float[] {1, 1, 1, 1}));
        assertEquals(3f, out[0][3], 0f);
    }

    @Test
    public void loopsAndConditionsRunPerBar() {
        FunctionLinker linker = new FunctionLinker(null);
        assertTrue(parser("t = 0\nFOR i = 1 TO 3 DO\n IF i <> 2 THEN\n  t = t + i\n ENDIF\nNEXT\nRETURN t").parse(linker, "F", 101, new String[0], new float[0], true));
        // i runs 1 to 3 and skips 2, so t = 1 + 3 = 4 on every bar.
        assertEquals(4f, run(linker, "F", quotes(new float[] {1, 2}))[0][1], 0f);
    }

    @Test
    public void callOfAnotherIndicatorIsLinkedAndChecked() {
        FunctionLinker linker = new FunctionLinker(null);
        // Base averages customclose over n; CALL "Base"[2](close) at bar 1 gives (1+2)/2 = 1.5.
        assertTrue(parser("RETURN Average[n](customclose)").parse(linker, "Base", 101, new String[] {"n"}, new float[] {2}, true));
        assertTrue(parser("a = CALL \"Base\"[2](close)\nRETURN a").parse(linker, "User", 101, new String[0], new float[0], true));
        assertEquals(1.5f, run(linker, "User", quotes(new float[] {1, 2, 3}))[0][1], 1e-5);
        // Two targets from Base, which returns one value, must fail to parse.
        IndicatorParser p = parser("a, b = CALL \"Base\"[2](close)\nRETURN a");
        assertFalse(p.parse(linker, "Bad", 101, new String[0], new float[0], true));
    }

    @Test
    public void alertScriptCompilesIntoASignature() {
        FunctionLinker linker = new FunctionLinker(null);
        assertTrue(parser("indicator1 = RSI[14](close)\nALERT[indicator1 CROSSES OVER 70.0](indicator1,70.0)").parse(linker, "@PARSENAME@", 103, new String[0], new float[0], true));
        String signature = linker.buildSignature(linker.getFunction("@PARSENAME@"));
        assertNotNull(signature);
        // The signature built from the alert must hold 507 after a ':' or an '='.
        assertTrue(signature, signature.contains(":507:") || signature.contains("=507:"));
    }
}
