/*
 * Holds one array of ints, floats, longs, doubles or Strings plus a permutation of indices, and
 * compares or copies entries by position so a sort routine can reorder values and their first
 * indices together. Each constructor stores its array, sets kind and fills order with 0..n-1.
 * compare returns -1, 0 or 1 (or the String compareTo result), negated when ascending is false.
 */
package app.ui;

public final class IndexSorter {
    float[] floatValues;
    int[] intValues;
    long[] longValues;
    double[] doubleValues;
    String[] stringValues;
    int[] order;
    /**
     * Selects the live array: 0 int, 1 float (the default, used by the float constructor), 2 long,
     * 3 double; 4 and any other value use the String array.
     */
    int kind = 1;
    private boolean ascending;

    public IndexSorter(float[] v, boolean ascending) {
        this.floatValues = v;
        this.ascending = ascending;
        this.reset(v.length);
    }

    public IndexSorter(int[] v, boolean ascending) {
        this.kind = 0;
        this.intValues = v;
        this.ascending = ascending;
        this.reset(v.length);
    }

    public IndexSorter(long[] v, boolean ascending) {
        this.kind = 2;
        this.longValues = v;
        this.ascending = ascending;
        this.reset(v.length);
    }

    public IndexSorter(double[] v, boolean ascending) {
        this.kind = 3;
        this.doubleValues = v;
        this.ascending = ascending;
        this.reset(v.length);
    }

    public IndexSorter(String[] v, boolean ascending) {
        this.kind = 4;
        this.stringValues = v;
        this.ascending = ascending;
        this.reset(v.length);
    }
    /**
     * Builds the identity permutation, e.g. a count of 3 gives {0, 1, 2}; an empty array gives an
     * empty order.
     */
    private void reset(int count) {
        this.order = new int[count];
        for (int i = 0; i < this.order.length; ++i) {
            this.order[i] = i;
        }
    }

    public final int compare(int a, int b) {
        int res = 0;
        switch (this.kind) {
            case 0: {
                if (this.intValues[a] > this.intValues[b]) {
                    res = 1;
                    break;
                }
                if (this.intValues[a] >= this.intValues[b]) break;
                res = -1;
                break;
            }
            case 1: {
                if (this.floatValues[a] - this.floatValues[b] > 0.0f) {
                    res = 1;
                    break;
                }
                if (this.floatValues[a] - this.floatValues[b] >= 0.0f) break;
                res = -1;
                break;
            }
            case 2: {
                if (this.longValues[a] > this.longValues[b]) {
                    res = 1;
                    break;
                }
                if (this.longValues[a] >= this.longValues[b]) break;
                res = -1;
                break;
            }
            case 3: {
                if (this.doubleValues[a] - this.doubleValues[b] > 0) {
                    res = 1;
                    break;
                }
                if (this.doubleValues[a] - this.doubleValues[b] >= 0) break;
                res = -1;
                break;
            }
            default: {
                // compareTo may return any magnitude, not just -1 or 1, and a null entry at a
                // throws.
                res = this.stringValues[a].compareTo(this.stringValues[b]);
            }
        }
        // Descending order negates the result, e.g. values 5 and 3 give 1 ascending and -1
        // descending.
        if (!this.ascending) {
            res = -res;
        }
        return res;
    }

    /**
     * Copies the value at other's position from into this sorter's position to, together with its
     * first index. other is read through this sorter's kind, so both sorters need the same kind.
     */
    public final void copyFrom(int to, IndexSorter other, int from) {
        switch (this.kind) {
            case 0: {
                this.intValues[to] = other.intValues[from];
                break;
            }
            case 1: {
                this.floatValues[to] = other.floatValues[from];
                break;
            }
            case 2: {
                this.longValues[to] = other.longValues[from];
                break;
            }
            case 3: {
                this.doubleValues[to] = other.doubleValues[from];
                break;
            }
            default: {
                this.stringValues[to] = other.stringValues[from];
            }
        }
        this.order[to] = other.order[from];
    }
}
