/*
 * Checks that ValueCodec's int, float and boolean encoders give strings that parse back to the
 * same arrays, and that an empty string parses to a zero-length int array.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Table column settings are saved in the workspace as separated strings and read back. */
public class ValueCodecTest {

    @Test
    public void columnSettingsSurviveTheSavedString() {
        assertArrayEquals(new int[] {2, 0, 1}, ValueCodec.parseInts(ValueCodec.intsToString(new int[] {2, 0, 1})));
        // The delta of 0F demands bit-exact floats, so 0.8F and 2.5F must come back unchanged from
        // their text form.
        assertArrayEquals(new float[] {0.8F, 2.5F}, ValueCodec.parseFloats(ValueCodec.floatsToString(new float[] {0.8F, 2.5F})), 0F);
        assertArrayEquals(new boolean[] {true, false}, ValueCodec.parseBooleans(ValueCodec.booleansToString(new boolean[] {true, false})));
    }

    @Test
    public void emptyStringReadsAsNoColumns() {
        assertEquals(0, ValueCodec.parseInts("").length);
    }
}
