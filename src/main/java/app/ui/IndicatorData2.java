/*
 * Holds one indicator definition: its label and kind, named outputs with default values, labels,
 * instructions, colors, standard flags, extra texts and a time range. Outputs and labels are added
 * through find-or-add lookups that ignore case, so each name keeps one index. Instructions are
 * appended with addOps; ensureDefaults then normalizes them, adding a default label for kind 102
 * and pruning the 510 and 511 instructions for kind 103. removeOp keeps the relative targets of
 * plot instructions consistent when one instruction is removed.
 */
package app.ui;

import java.awt.Color;
import java.util.logging.Logger;

public final class IndicatorData2 {
    private FunctionLinker provider;
    private String label;
    private int kind;
    private boolean visible;
    private ListStack labels;
    private ListStack outputs;
    private int count;
    private boolean[] standardFlags;
    private Color[] colors;
    private ListStack ops;
    private ListStack extraTexts;
    public long startTime = 0L;
    public long endTime = 20500101000000L;
    public boolean ascending;
    public boolean crossing;

    /**
     * ASCII only: accented letters and other Unicode letters return false.
     */
    private static boolean isLetter(char c) {
        if (c < 'a' || c > 'z') {
            if (c < 'A' || c > 'Z') {
                return false;
            }
            return true;
        }
        return true;
    }

    public static boolean isAlphanumeric(char c) {
        if (c < '0' || c > '9') {
            if (!isLetter(c)) {
                return false;
            }
            return true;
        }
        return true;
    }

    public final FunctionLinker getProvider() {
        return this.provider;
    }

    public final String getLabel() {
        return this.label;
    }

    public final boolean isPriceKind() {
        if (this.kind == 101) {
            return true;
        }
        return false;
    }

    public final boolean isIndicatorKind() {
        if (this.kind == 102) {
            return true;
        }
        return false;
    }

    public final boolean isOscillatorKind() {
        if (this.kind == 103) {
            return true;
        }
        return false;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Wraps the label in double quotes when its first character is not an ASCII letter or any
     * later one is not a letter or digit: "RSI 14" becomes quoted, "MA2" stays as is, and an empty
     * label stays empty.
     */
    public final String getQuotedLabel() {
        IndicatorData2 self = this;
        String text = this.label;
        int needsQuotes = 0;
        for (int index = 0; index < text.length(); index++) {
            if (index > 0 && !isAlphanumeric(text.charAt(index))) {
                needsQuotes = 1;
            } else if (index == 0 && !isLetter(text.charAt(index))) {
                needsQuotes = 1;
            }
        }
        if (needsQuotes != 0) {
            text = new StringBuffer().append("\"").append(text).append("\"").toString();
        }
        return text;
    }

    public final CaseInsensitiveKey getOutput(int index) {
        return (CaseInsensitiveKey)this.outputs.get(index);
    }

    /**
     * Linear search ignoring case: with outputs [Close], "CLOSE" returns 0; a new name is appended
     * and its new index returned.
     */
    public final int findOrAddOutput(String s) {
        int index = 0;
        while (true) {
            IndicatorData2 self = this;
            if (index >= self.outputs.size()) {
                break;
            }
            if (self.getOutput(index).text.toLowerCase().compareTo(s.toLowerCase()) == 0) {
                return index;
            }
            index++;
        }
        this.outputs.add(new CaseInsensitiveKey(s));
        IndicatorData2 self2 = this;
        return self2.outputs.size() - 1;
    }

    /**
     * Takes the existing output with an empty name, or adds one, and renames it to the cache
     * marker text.
     */
    public final int addCacheOutput() {
        int index = this.findOrAddOutput("");
        CaseInsensitiveKey output;
        (output = this.getOutput(index)).text = "\u00e8\u00e7\u00e0CACHE";
        return index;
    }

    /**
     * Same find-or-add rule as outputs, applied to labels.
     */
    public final int findOrAddLabel(String s) {
        int index = 0;
        while (true) {
            IndicatorData2 self = this;
            if (index >= self.labels.size()) {
                break;
            }
            if (self.getLabel(index).toLowerCase().compareTo(s.toLowerCase()) == 0) {
                return index;
            }
            index++;
        }
        this.labels.add(s);
        IndicatorData2 self2 = this;
        return self2.labels.size() - 1;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getOutputName(int index) {
        return ((CaseInsensitiveKey)this.outputs.get(index)).text;
    }

    public final float getOutputValue(int index) {
        return ((CaseInsensitiveKey)this.outputs.get(index)).value;
    }

    /**
     * True when any instruction has code 106.
     */
    public final boolean hasCloseOp() {
        int index = 0;
        while (true) {
            IndicatorData2 self = this;
            if (index >= self.ops.size()) {
                return false;
            }
            if (((Instruction)this.ops.get(index)).code == 106) {
                return true;
            }
            index++;
        }
    }

    public final int getLabelCount() {
        return this.labels.size();
    }

    public final String getLabel(int index) {
        return (String)this.labels.get(index);
    }

    public final boolean isStandard(int index) {
        return this.standardFlags[index];
    }

    public final Color getColor(int index) {
        return this.colors[index];
    }

    public final void setLabels(ListStack labelList) {
        this.labels = labelList;
    }

    /**
     * Exact, case-sensitive match: only "std" sets a flag, so "STD" does not.
     */
    public final void setStandardFlags(ListStack flags) {
        this.standardFlags = new boolean[flags.size()];
        for (int index = 0; index < flags.size(); index++) {
            String value = (String)flags.get(index);
            this.standardFlags[index] = value.compareTo("std") == 0;
        }
    }

    public final void setColors(ListStack colorList) {
        this.colors = new Color[colorList.size()];
        for (int index = 0; index < colorList.size(); index++) {
            this.colors[index] = (Color)colorList.get(index);
        }
    }

    public final int getOutputCount() {
        return this.outputs.size();
    }

    public final int getOpCount() {
        return this.ops.size();
    }

    /**
     * Index of the first instruction with code 5060, or the instruction count when none has it.
     */
    public final int findOpEnd() {
        int index = 0;
        while (true) {
            IndicatorData2 self = this;
            if (index >= self.ops.size() || ((Instruction)self.ops.get(index)).code == 5060) {
                return index;
            }
            index++;
        }
    }

    public final Instruction getOp(int index) {
        return (Instruction)this.ops.get(index);
    }

    public final void addOps(ListStack list) {
        for (int index = 0; index < list.size(); index++) {
            this.ops.add(list.get(index));
        }
    }

    public final int addExtraText(String s) {
        this.extraTexts.add(s);
        return this.extraTexts.size() - 1;
    }

    public final String getExtraText(int index) {
        return (String)this.extraTexts.get(index);
    }

    /**
     * An end of 0 restores the same default as the field's initializer.
     */
    public final void setTimeRange(long start, long end) {
        this.startTime = start;
        if (end == 0L) {
            this.endTime = 20500101000000L;
            return;
        }
        this.endTime = end;
    }

    /**
     * count is the number of names passed and can exceed getOutputCount: names ["Line","line"]
     * give count 2 but one output holding the second value. outputValues must be at least as long
     * as outputNames.
     */
    IndicatorData2(FunctionLinker provider, String label, int kind, boolean visible, String[] outputNames, float[] outputValues) {
        this.provider = provider;
        this.label = label;
        this.kind = kind;
        this.visible = visible;
        this.outputs = new ListStack();
        this.count = outputNames.length;
        for (int index = 0; index < outputNames.length; index++) {
            CaseInsensitiveKey output;
            (output = this.getOutput(this.findOrAddOutput(outputNames[index]))).value = outputValues[index];
            output.selected = true;
        }
        this.ops = new ListStack();
        this.labels = new ListStack();
        this.extraTexts = new ListStack();
    }

    /**
     * Instructions with these codes hold a relative offset to another instruction in argument,
     * which removeOp adjusts.
     */
    private static boolean isPlotOp(Instruction op) {
        switch (op.code) {
        case 10:
            return true;
        case 12:
            return true;
        case 13:
            return true;
        case 501:
            return true;
        case 502:
            return true;
        case 503:
            return true;
        default:
            return false;
        }
    }

    private boolean hasOp(int code) {
        int index = 0;
        while (true) {
            IndicatorData2 self = this;
            if (index >= self.ops.size()) {
                return false;
            }
            Instruction op;
            if ((op = (Instruction)this.ops.get(index)).code == code) {
                return true;
            }
            index++;
        }
    }

    /**
     * Example: an instruction at 2 with argument 5 targets 7; removing 4 makes it 4, still
     * reaching the same instruction now at 6. One at 8 with -6 targets 2; it moves to 7 and
     * becomes -5. Targets equal to the removed position are left as they are.
     */
    private void removeOp(int position) {
        int index = 0;
        // Shift the relative offsets of plot ops that span the removed position.
        while (true) {
            IndicatorData2 self = this;
            if (index >= self.ops.size()) {
                break;
            }
            Instruction op;
            if (isPlotOp(op = (Instruction)this.ops.get(index)) && index < position && index + op.argument > position) {
                op.argument--;
            }
            if (isPlotOp(op) && index > position && index + op.argument < position) {
                op.argument++;
            }
            index++;
        }
        this.ops.remove(position);
    }

    /**
     * Inserts right after the first instruction with code 11, and only if that instruction is not
     * the last; with no code 11 nothing is inserted.
     */
    private void insertOp(Instruction op) {
        int index = 0;
        while (true) {
            IndicatorData2 self = this;
            Instruction other;
            if (index >= self.ops.size() || (other = (Instruction)this.ops.get(index)).code == 11) {
                break;
            }
            index++;
        }
        IndicatorData2 self2 = this;
        if (index < self2.ops.size() - 1) {
            self2.ops.add(index + 1, op);
        }
    }

    /**
     * For kind 103, a 510 or 511 code that occurs gets an extra copy with argument -1 after the
     * code 11 instruction; then, if no instruction of that code has an argument other than -1, all
     * instructions of that code are removed, so a list holding only 510 with -1 loses every 510.
     */
    final void ensureDefaults() {
        if (this.kind == 102) {
            IndicatorData2 self2 = this;
            IndicatorData2 self1 = this;
            if (self2.labels.size() == 0) {
                self1.findOrAddLabel("sans nom");
            }
        }
        if (this.kind == 103) {
            IndicatorData2 self = this;
            if (self.hasOp(510)) {
                self.insertOp(new Instruction(510, -1));
            }
            if (self.hasOp(511)) {
                self.insertOp(new Instruction(511, -1));
            }
            IndicatorData2 self1 = self;
            int found = 0;
            int index = 0;
            while (true) {
                if (index >= self1.ops.size()) {
                    break;
                }
                Instruction op;
                if ((op = (Instruction)self1.ops.get(index)).code == 510 && op.argument != -1) {
                    found = 1;
                }
                index++;
            }
            if (found == 0) {
                // Removing from the end keeps the indices still to be visited valid.
                for (int index2 = self1.ops.size() - 1; index2 >= 0; index2--) {
                    Instruction op;
                    if ((op = (Instruction)self1.ops.get(index2)).code == 510) {
                        self1.removeOp(index2);
                    }
                }
            }
            IndicatorData2 self2 = self;
            int found2 = 0;
            int index3 = 0;
            while (true) {
                if (index3 >= self2.ops.size()) {
                    break;
                }
                Instruction op;
                if ((op = (Instruction)self2.ops.get(index3)).code == 511 && op.argument != -1) {
                    found2 = 1;
                }
                index3++;
            }
            if (found2 == 0) {
                for (int index4 = self2.ops.size() - 1; index4 >= 0; index4--) {
                    Instruction op;
                    if ((op = (Instruction)self2.ops.get(index4)).code == 511) {
                        self2.removeOp(index4);
                    }
                }
            }
        }
    }

    static {
        Logger.getLogger(IndicatorData2.class.getName());
    }
}
