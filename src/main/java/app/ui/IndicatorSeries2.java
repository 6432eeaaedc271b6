/*
 * Loads price bars from an array of Quote objects into parallel per-bar arrays and groups
 * consecutive bars whose dates agree above their last six decimal digits. It also offers a set of
 * in-place routines that turn a series into technical indicators. loadQuotes grows every array and
 * appends only the quotes past the current size, first refreshing the last stored bar; the
 * constructor seeds slot 0 of the group arrays with NaN before the first load. Each indicator
 * method overwrites a destination array over the half-open range [from, to) and marks the bars it
 * cannot compute with NaN. Many start at the first non-NaN slot, so one indicator's output can
 * feed the next. Scratch arrays are allocated with length size, so ranges must stay within the
 * loaded bars.
 */
package app.ui;

import General.Quote;

import static java.lang.Math.*;

final public class IndicatorSeries2 {
	/**
	 * Number of bars currently loaded; loadQuotes sets it after filling the arrays, and every
	 * scratch array in the indicator methods is allocated with this length.
	 */
	public int size = 0;
	
	/**
	 * Per-bar arrays share one index per bar and always have the length of the last quote array
	 * passed to loadQuotes.
	 */
	public float[] open = new float[size];
	public float[] high = new float[size];
	public float[] low = new float[size];
	public float[] close = new float[size];
	public long[] volume = new long[size];
	public long[] date = new long[size];
	
	/**
	 * Group arrays are indexed by group number and have one spare slot because group numbers start
	 * at 1; barInGroup is indexed by bar instead. The constructor sets slot 0 of these arrays to
	 * NaN.
	 */
	float[] groupOpen = new float[size+1];
	float[] groupHigh = new float[size+1];
	float[] groupLow = new float[size+1];
	float[] groupClose = new float[size+1];
	float[] barInGroup = new float[size+1];
	/**
	 * Maps each bar index to the group number it was assigned in loadQuotes; endOfGroup walks this
	 * array.
	 */
	int[] groupIndex = new int[size+1];
	
	/**
	 * Works for any array type through reflection. It returns the same instance when the length
	 * already matches; otherwise it copies the shared prefix into a new array, and the extra slots
	 * keep the element type's default (0 or 0.0). For example, resizing a length-3 array to 5
	 * keeps three values and appends two zeros, while shrinking to 2 drops the last value.
	 */
	public static Object resizeArray(Object oldArray, int newSize) {
	   int oldSize = java.lang.reflect.Array.getLength(oldArray);
	   if (oldSize == newSize)
	      return oldArray;
	   Class elementType = oldArray.getClass().getComponentType();
	   Object newArray = java.lang.reflect.Array.newInstance(
	         elementType,newSize);
	   int preserveLength = Math.min(oldSize,newSize);
	   if (preserveLength > 0)
	      System.arraycopy (oldArray,0,newArray,0,preserveLength);
	   return newArray; }
	
	/**
	 * Loads bars incrementally: bars below the current size are assumed unchanged except the last
	 * one, which is re-read. Only quotes at index size and beyond are appended.
	 */
	public final void loadQuotes(Quote[] quotes){
		// Resize all twelve arrays before any write so indexes up to quotes.length - 1 are valid;
		// the group arrays get one extra slot.
		open = (float[]) resizeArray(open, quotes.length);
		low = (float[]) resizeArray(low, quotes.length);
		high = (float[]) resizeArray(high, quotes.length);
		close = (float[]) resizeArray(close, quotes.length);
		volume = (long[]) resizeArray(volume, quotes.length);
		date = (long[]) resizeArray(date, quotes.length);
		groupOpen = (float[]) resizeArray(groupOpen, quotes.length+1);
		groupLow = (float[]) resizeArray(groupLow, quotes.length+1);
		groupHigh = (float[]) resizeArray(groupHigh, quotes.length+1);
		groupClose = (float[]) resizeArray(groupClose, quotes.length+1);
		barInGroup = (float[]) resizeArray(barInGroup, quotes.length+1);
		groupIndex = (int[]) resizeArray(groupIndex, quotes.length+1);
		
		// groupNumber and prevDate carry the grouping state across bars; when resuming they are
		// taken from the last stored bar so that appended bars continue its group.
		int groupNumber = 0;
		long prevDate = -1;
		
		// Refresh the last stored bar, whose low, high, close and volume may have changed since
		// the previous load; its open and date are kept. The refresh is skipped on the first load
		// (size 0) or when fewer quotes than stored bars arrive.
		if (size > 0 && size <= quotes.length){
			low[size-1] = quotes[size-1].min;
			high[size-1] = quotes[size-1].max;
			close[size-1] = quotes[size-1].last;
			volume[size-1] = quotes[size-1].volume;
			
			groupNumber = groupIndex[size-1];
			prevDate = date[size-1];
			
			// The group extremes only widen here, and the group close is replaced, because the
			// refreshed bar is still the newest one in its group.
			groupLow[groupNumber] = min(groupLow[groupNumber], low[size-1]);
			groupHigh[groupNumber] = max(groupHigh[groupNumber], high[size-1]);
			groupClose[groupNumber] = close[size-1];
		}

		// Starts at size, so a repeated call with the same quotes does no appending and only
		// repeats the refresh above.
		for (int i = size; i < quotes.length; ++i) {
			open[i] = quotes[i].first;
			low[i] = quotes[i].min;
			high[i] = quotes[i].max;
			close[i] = quotes[i].last;
			volume[i] = quotes[i].volume;
			date[i] = quotes[i].date;
			
			// bars whose dates agree above the last six digits belong to one group
			if (prevDate - prevDate%1000000 != date[i] - date[i]%1000000) {
				// A new group starts: its open, low and high come from this bar, and the bar's
				// position within the group restarts at 0. Because prevDate starts at -1, which
				// truncates to 0, the first bar opens group 1 unless its own date is below
				// 1000000.
				groupNumber++;
				groupOpen[groupNumber] = open[i];
				groupLow[groupNumber] = low[i];
				groupHigh[groupNumber] = high[i];

				barInGroup[i] =  0;
			} else {
				// Same group: widen the group extremes and count this bar's position. For example,
				// dates 5000123 and 5999999 both truncate to 5000000 and share a group, while
				// 6000001 starts the next group.
				groupLow[groupNumber] = min(groupLow[groupNumber], low[i]);
				groupHigh[groupNumber] = max(groupHigh[groupNumber], high[i]);

				// Guards bar 0 when it lands in group 0 (date below 1000000), because there is no
				// previous bar to count from.
				if (i > 0) {
					barInGroup[i] = barInGroup[i - 1] + 1;
				} else {
					barInGroup[i] = 0;
				}
			}
			// The group close always follows the newest bar, and groupIndex records the bar's
			// membership for endOfGroup.
			groupClose[groupNumber] = close[i];
			groupIndex[i] = groupNumber;
			
			prevDate = date[i];
		}

		// Updated last so the next call refreshes the newest bar and appends after it.
		size = quotes.length;
	}

	/**
	 * Slot 0 is written before loadQuotes, and resizeArray keeps the prefix, so group slot 0 stays
	 * NaN for the bars that fall into group 0. barInGroup[0] is then overwritten by bar 0 itself.
	 */
	public IndicatorSeries2(Quote[] quotes){
		groupOpen[0] = Float.NaN;
		groupHigh[0] = Float.NaN;
		groupLow[0] = Float.NaN;
		groupClose[0] = Float.NaN;
		barInGroup[0] = Float.NaN;
		
		loadQuotes(quotes);
	}
	
	/**
	 * Returns the index of the last bar that belongs to the same group as bar id. It advances
	 * while the next bar's group number is not greater than the current one. For example, with
	 * groupIndex 1,1,2 and id 0 it returns 1; for the last bar it returns size - 1.
	 */
	public final int endOfGroup(int id){
		int startIndex = id;
		int current = groupIndex[startIndex];

		while (id < size - 1 && groupIndex[id + 1] <= current){
			id++;
		}
		
		return id;
	}

	/**
	 * Despite the parameter names, callers pass the range start as "to" and the range end as
	 * "size". The result is the first non-NaN index at or after the clamped start, or the end when
	 * every slot is NaN, which turns later loops into empty ones.
	 */
	static int firstValidIndex(float[] items, int to, int size){
		int result = to > 0 ? to: 0;

		while (result < size && Float.isNaN(items[result])){
			result++;
		}
		
		return result;
	}
	
	/**
	 * Like the other copy helpers, it returns an array of length size in which only [from, to) is
	 * copied and every other slot is zero. This keeps bar indexes aligned with the source.
	 */
	private double[] copyDoubles(double[] source, int from, int to){
		double[] result = new double[size];

		for (int i = from; i < to; ++i) {
			result[i] = source[i];
		}
		
		return result;
	}

	final public float[] copyFloats(float[] source, int from, int to){
		float[] result = new float[size];

		for (int i = from; i < to; ++i) {
			result[i] = source[i];
		}
		
		return result;
	}

	/**
	 * Converts volumes to floats slot by slot; long values above 2^24 lose low-order digits in
	 * float.
	 */
	final public float[] longsToFloats(long[] source, int from, int to){
		float[] result = new float[size];

		for (int i = from; i < to; ++i) {
			result[i] = source[i];
		}
		
		return result;
	}

	private double[] floatsToDoubles(float[] source, int from, int to){
		double[] result = new double[size];

		for (int i = from; i < to; ++i) {
			result[i] = source[i];
		}
		
		return result;
	}

	/**
	 * Writes each bar's high minus low into destination, replacing whatever was there.
	 */
	final public void rangeOf(float[] destination, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = high[i] - low[i];
		}
	}
	
	final public static void copyFloatRange(float[] destination, float[] source, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = source[i];
		}
	}

	/**
	 * Widens long values into a float array over the range; large values round as in
	 * longsToFloats.
	 */
	final public static void copyLongRange(float[] destination, long[] source, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = source[i];
		}
	}

	final public static void fillNaN(float[] destination, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Fills the range with one constant, for example a time value.
	 */
	final public static void fillValue(float[] destination, float time, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = time;
		}
	}

	/**
	 * Each slot receives its own index, which serves as the x coordinate in the regression
	 * helpers.
	 */
	private static void fillIndex(double[] destination, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = i;
		}
	}

	final public static void subtractRange(float[] destination, float[] source, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] -= source[i];
		}
	}

	private static void multiplyRange(double[] destination, double[] source, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] *= source[i];
		}
	}

	final public static void divideRange(float[] destination, float[] source, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] /= source[i];
		}
	}

	/**
	 * Element-wise maximum into destination. When either side is NaN, both comparisons fail and
	 * the slot becomes NaN, so gaps propagate. For example, 3 against NaN gives NaN.
	 */
	final public static void maxRange(float[] destination, float[] source, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = (destination[i] >= source[i]) ?
					destination[i]: 
						(destination[i] < source[i]) ? source[i]: Float.NaN;
		}
	}

	/**
	 * Element-wise minimum with the same NaN propagation as maxRange.
	 */
	final public static void minRange(float[] destination, float[] source, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = (destination[i] <= source[i]) ?
					destination[i]: 
						(destination[i] > source[i]) ? source[i]: Float.NaN;
		}
	}

	/**
	 * Maps each value to 1, -1 or 0; NaN fails all three tests and stays NaN, and -0.0 compares
	 * equal to 0 and maps to 0.
	 */
	final public static void signOf(float[] destination, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = (destination[i] > 0) ? 1: (destination[i] < 0) ? -1: (destination[i] == 0) ? 0 : Float.NaN;
		}
	}

	final public static void absOf(float[] destination, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = abs(destination[i]);
		}
	}

	final public static void negate(float[] destination, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = -destination[i];
		}
	}

	final public static void oneMinus(float[] destination, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = 1 - destination[i];
		}
	}

	/**
	 * Math.round of a float returns an int, which is stored back as a float; Math.round returns 0
	 * for NaN.
	 */
	final public static void roundValues(float[] destination, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = round(destination[i]);
		}
	}

	final public static void square(float[] destination, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] *= destination[i];
		}
	}

	/**
	 * Negative inputs become NaN.
	 */
	final public static void sqrtValues(float[] destination, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = (float) sqrt(destination[i]);
		}
	}

	/**
	 * Natural logarithm: zero becomes negative infinity and negative inputs become NaN.
	 */
	final public static void logValues(float[] destination, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = (float) log(destination[i]);
		}
	}

	final public static void expValues(float[] destination, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = (float) exp(destination[i]);
		}
	}

	/**
	 * The stored values are in degrees and are converted to radians before the cosine; sinDegrees
	 * and tanDegrees do the same.
	 */
	final public static void cosDegrees(float[] destination, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = (float) cos(toRadians(destination[i]));
		}
	}

	final public static void sinDegrees(float[] destination, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = (float) sin(toRadians(destination[i]));
		}
	}

	final public static void tanDegrees(float[] destination, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = (float) tan(toRadians(destination[i]));
		}
	}

	/**
	 * The inverse tangent is converted back to degrees, so results lie between -90 and 90.
	 */
	final public static void arctanDegrees(float[] destination, int from, int to){
		for (int i = from; i < to; ++i) {
			destination[i] = (float) toDegrees(atan(destination[i]));
		}
	}
	
	/**
	 * Shifts the range right by shift bars in place and fills the first shift slots with NaN. It
	 * walks from the end backward so each source slot is read before it is overwritten. For
	 * example, shift 2 over a,b,c,d gives NaN,NaN,a,b; a range no longer than shift becomes all
	 * NaN.
	 */
	final public void lag(int shift, float[] destination, int from, int to){
		if (from + shift >= to) {
			fillNaN(destination, from, to);
			return;
		}

		for (int i = to - 1; i >= from + shift; i--){
			destination[i] = destination[i - shift];
		}

		for (int i = from + shift - 1; i >= from; i--){
			destination[i] = Float.NaN;
		}		
	}

	/**
	 * Simple moving average: rollingSum leaves window totals with NaN warm-up slots, and dividing
	 * keeps those slots NaN. The first valid output is at from + shift - 1.
	 */
	final public void average(int shift, float[] destination, int from, int to){
		rollingSum(shift, destination, from, to);

		float _shift = shift;

		for (int i = from; i < to; ++i) {
			destination[i] /= _shift;
		}
	}

	/**
	 * Double-precision twin of average, used by standardDeviation to limit rounding error.
	 */
	private void averageDouble(int shift, double[] destination, int from, int to){
		rollingSumDouble(shift, destination, from, to);

		int _from = from;
		int _to = to;
		double _shift = shift;
		double[] _destination = destination;

		for (int i = _from; i < _to; ++i) {
			_destination[i] /= _shift;
		}
	}

	/**
	 * Seeds with the plain mean of the first shift valid values, then smooths recursively with
	 * weight 1/shift: each value becomes (x + (shift-1)·previous)/shift. For example, with shift 3
	 * and values 3,6,9,12 the seed at the third slot is 6 and the next slot is (12 + 2·6)/3 = 8.
	 */
	final public void sma(int shift, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);
		int i;

		// Not enough valid values for one window, so everything from the first valid slot on
		// becomes NaN.
		if (startIndex + shift - 1 >= to) {
			fillNaN(destination, startIndex, to);
			return;
		}

		float _volume = 0.0f;
		for (i = startIndex; i < startIndex + shift; i++) {
			_volume += destination[i];
		}
		// The seed is written only after the summing loop has read the raw value at this slot.
		destination[startIndex + shift - 1] = _volume / shift;

		for (i = startIndex + shift; i < to; i++) {
			destination[i] = (destination[i] + (shift - 1) * destination[i - 1]) / shift;
		}

		// The warm-up slots are masked last because the seed loop still needed their raw values.
		for (i = startIndex; i < startIndex + shift - 1; i++) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Exponential smoothing with factor 2/(shift+1), seeded with the first valid raw value; shift
	 * may be fractional. For example, with shift 3 the factor is 0.5, so values 4 then 8 give 6 at
	 * the second slot. The first shift-1 slots are then masked, counted with float arithmetic.
	 */
	final public void ema(float shift, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);

		if (startIndex + shift - 1 >= to) {
			fillNaN(destination, startIndex, to);
			return;
		}

		float factor = 2.0f / (shift + 1);

		// Each step reads the raw value at i and the already smoothed value at i-1, so the pass
		// works in place from left to right.
		for (int i = startIndex + 1; i < to; ++i){
			destination[i] = factor * destination[i] + (1 - factor) * destination[i - 1];
		}

		for (int i = startIndex; i < startIndex + shift - 1; ++i){
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Linearly weighted moving average (weights 1..shift, newest heaviest) updated incrementally.
	 * Each new value equals the previous value plus 2/(shift+1) times the new raw value minus the
	 * mean of the previous window. temp keeps the raw window as a ring buffer because destination
	 * is overwritten as the loop goes.
	 */
	final public void triangularMa(int shift, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);

		if (startIndex + shift - 1 >= to) {
			fillNaN(destination, startIndex, to);
			return;
		}

		int i;

		double[] temp = new double[to];
		double second = 0.0;
		double first = 0.0;
		double result = 0.0f;

		// Build the first window: first is the weighted sum with weights 1..shift, and second is
		// the plain mean of the same raw values.
		for (i = startIndex; i < startIndex + shift; i++){
			temp[i] = destination[i];
			second += (double) destination[i] / shift;
			first += (double) destination[i] * (i + 1 - startIndex);
		}
		// shift·(shift+1) is always even, so the integer division is exact. For example, with
		// shift 2 and values 2,4: first = 2·1 + 4·2 = 10, and 10/3 ≈ 3.333.
		result = first / (shift * (shift + 1) / 2);
		destination[startIndex + shift - 1] = (float) result;

		for (i = startIndex + shift; i < to; i++){
			// The raw value is saved before the slot is overwritten, because the ring buffer and
			// the running mean need it.
			double part = destination[i];
			// Continuing the example with next value 6: 3.333 + (6 − 3)·2/3 = 5.333, which equals
			// (4·1 + 6·2)/3.
			destination[i] = destination[i - 1] + (float) ((destination[i] - second) * 2 / (shift + 1));
			// The ring slot startIndex + (i - startIndex) % shift still holds the value that
			// leaves the window, x[i - shift]. It is removed from the running mean before the new
			// value replaces it.
			second = second + (part - temp[startIndex + (i - startIndex) % shift]) / shift;
			temp[startIndex + (i - startIndex) % shift] = part;
		}

		for (i = startIndex; i < startIndex + shift - 1; i++) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Applies two simple averages in a row, which gives a triangular weighting. An even shift such
	 * as 6 uses windows 3 and 4; an odd shift such as 5 uses 3 and 3. The second pass starts at
	 * from + begin - 1, the first valid output of the first pass.
	 */
	final public void smoothHalves(int shift, float[] destination, int from, int to) {
		int i = shift / 2;

		int end;
		int begin;

		if (i << 1 == shift) {
			begin = i;
			end = i + 1;
		} else {
			begin = (shift + 1) / 2;
			end = begin;
		}
		
		average(begin, destination, from, to);
		average(end, destination, from + begin - 1, to);
	}

	/**
	 * For each window, the weight of the j-th oldest value is (3(j+1) - shift - 1)·fraction, and
	 * the weights sum to one. For shift 3 they are -1/6, 2/6 and 5/6. This equals three times the
	 * linearly weighted mean minus twice the simple mean.
	 */
	final public void linearWeightedMa(int shift, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);

		if (startIndex + shift - 1 >= to){
			fillNaN(destination, startIndex, to);
			return; 	
		}
		
		float fraction = 2.0f / ((1.0f + shift) * shift);
		int i;
				
		// Runs from the end backward, so every window reads only raw values at or before i that
		// have not been overwritten yet.
		for (i = to - 1; i >= startIndex + shift - 1; i--) {
			float sum = 0;
			int j;

			for (j = 0; j < shift; j++)
				sum += destination[i - shift + j + 1] * (3 * (j + 1) - shift - 1);

			destination[i] = sum * fraction;
		}

		for (; i >= startIndex; i--) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Fits a least-squares line over each window, using the absolute bar index as x. It stores the
	 * line's value one bar ahead (at i+1), which is why coef1 is added once more. For example,
	 * values 1,2,3 at indexes 0..2 give slope 1 and intercept 1, so 4 is stored at index 2.
	 */
	final public void linearRegressionValue(int shift, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);
		
		if (startIndex + shift - 1 >= to){
			fillNaN(destination, startIndex, to);
			return;
		}
		
		int i;

		// Backward iteration keeps the raw values of each window intact until their own slot is
		// replaced.
		for (i = to - 1; i >= startIndex + shift - 1; i--) {
			double y = 0.0;
			double x = 0.0;
			double x2 = 0.0;
			double xy = 0.0;
			int j;

			for (j = i - shift + 1; j <= i; j++) {
				y += destination[j];
				x += j;
				xy += destination[j] * j;
				x2 += j * j;
			}

			double coef1 = (shift * xy - x * y) / (shift * x2 - x * x);
			double coef2 = (y - coef1 * x) / shift;
			destination[i] = (float) (coef1 * i + coef2 + coef1);
		}

		for (; i >= startIndex; i--) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Computes 2·EMA minus the EMA of that EMA. The second pass starts at the first valid slot of
	 * the first, so the warm-up lengths add up.
	 */
	final public void doubleEma(int shift, float[] destination, int from, int to){
		if (from + shift * 2 - 2 >= to) {
			fillNaN(destination, from, to);
			return;
		}
		
		ema(shift, destination, from, to);
		// The copy keeps the first EMA in destination while the second EMA is computed on temp.
		float[] temp = copyFloats(destination, from, to);
		ema(shift, temp, from, to);
		
		int i;
		// The strict comparison leaves slot from + 2·shift − 2 to the NaN loop below, so outputs
		// begin at from + 2·shift − 1.
		for (i = to - 1; i > from + shift * 2 - 2; i--) {
			destination[i] = 2 * destination[i] - temp[i];
		}

		for (; i >= from; i--) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Computes 3·(E1 − E2) + E3 from three chained EMAs, each computed on a copy of the previous
	 * one; outputs begin at from + 3·shift − 2.
	 */
	final public void tripleEma(int shift, float[] destination, int from, int to){
		if (from + shift * 3 - 3 >= to) {
			fillNaN(destination, from, to);
			return;
		}
		
		int i;

		ema(shift, destination, from, to);
		float[] temp1 = copyFloats(destination, from, to);
		ema(shift, temp1, from, to);
		float[] temp2 = copyFloats(temp1, from, to);
		ema(shift, temp2, from, to);

		for (i = to - 1; i > from + shift * 3 - 3; i--) {
			destination[i] = 3 * (destination[i] - temp1[i]) + temp2[i];
		}

		for (; i >= from; i--) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Running total starting at the first non-NaN value; when all slots are NaN the fill is over
	 * an empty range and nothing changes. A NaN after the start propagates to every later slot.
	 */
	final public void cumulativeSum(float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);

		if (startIndex >= to) {
			fillNaN(destination, startIndex, to);
			return;
		}

		int i;

		for (i = startIndex + 1; i < to; i++){
			destination[i] += destination[i - 1];
		}
	}

	/**
	 * Window totals computed backward in place. The last slot gets the sum of the final shift raw
	 * values, and each earlier total is the next total plus the value entering on the left minus
	 * the raw value that left on the right. sum holds that raw value, saved before its slot was
	 * overwritten. For example, with shift 2 and values 1,2,3,4 the result is NaN,3,5,7.
	 */
	final public void rollingSum(int shift, float[] destination, int from, int to){
		if (from + shift - 1 >= to) {
			fillNaN(destination, from, to);
			return;
		}

		float sum = destination[to - 1];
		int i;

		// Accumulate into the last slot while the raw values to its left are still untouched.
		for (i = to - 1 - 1; i >= to - shift; i--){
			destination[to - 1] += destination[i];
		}

		for (i = to - 1 - 1; i >= from + shift - 1; i--){
			float temp = destination[i];
			// destination[i - shift + 1] is still raw here, because the loop has only overwritten
			// indexes above i.
			destination[i] = destination[i + 1] + destination[i - shift + 1] - sum;
			sum = temp;
		}

		for (; i >= from; i--){
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Double version of rollingSum with the same backward update; the regression, correlation and
	 * deviation helpers run it on their scratch arrays.
	 */
	private void rollingSumDouble(int shift, double[] destination, int from, int to){
		if (from + shift - 1 >= to) {
			for (int i = from; i < to; ++i){
				destination[i] = Double.NaN;
			}

			return;
		}

		double sum = destination[to - 1];
		int i;

		for (i = to - 1 - 1; i >= to - shift; i--){
			destination[to - 1] += destination[i];
		}

		for (i = to - 1 - 1; i >= from + shift - 1; i--){
			double temp = destination[i];
			destination[i] = destination[i + 1] + destination[i - shift + 1] - sum;
			sum = temp;
		}

		for (; i >= from; i--){
			destination[i] = Double.NaN;
		}
	}

	/**
	 * Sliding-window maximum with a full rescan only when the value leaving the window could have
	 * been the maximum. The ring buffer occupies the same slots that later hold the warm-up NaNs
	 * and the first result, so those are written only after the loop.
	 */
	final public void rollingMax(int shift, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);

		if (startIndex + shift - 1 >= to) {
			fillNaN(destination, startIndex, to);
			return;
		}

		float maxval = destination[startIndex];
		int i;
		
		for (i = startIndex + 1; i < startIndex + shift; i++) {
			if (destination[i] > maxval) {
				maxval = destination[i];
			}
		}
		
		// maximum of the first window, stored in its last slot at the end
		float last = maxval;
		int pos;
				
		// the first shift slots hold the raw values of the current window as a ring buffer
		for (i = startIndex + shift; i < to; i++) {
			float next = destination[i];

			// A new value above the maximum simply replaces it.
			if (destination[i] > maxval) {
				maxval = destination[i];
			} else if (!(destination[startIndex + (i - startIndex) % shift] < maxval)) {
				// The leaving value was not below the maximum, or it was NaN, so rescan: start
				// from the new value and check the other shift-1 ring slots, which hold x[i-1]
				// down to x[i-shift+1]. For example, with shift 3 and values 5,1,2,0, the 5 leaves
				// and the rescan finds 2.
				maxval = destination[i];

				for (pos = 1; pos < shift; pos++) {
					if (destination[startIndex + (i - pos - startIndex) % shift] > maxval) {
						maxval = destination[startIndex + (i - pos - startIndex) % shift];
					}
				}
			}
			// The output slot i lies past the ring area, so writing it does not disturb the
			// buffered raw values.
			destination[i] = maxval;

			// The raw new value takes the place of x[i - shift] in the ring for the following
			// steps.
			destination[startIndex + (i - startIndex) % shift] = next;
		}

		for (i = startIndex; i < startIndex + shift - 1; i++) {
			destination[i] = Float.NaN;
		}

		// The first window's maximum could not be stored during the loop because its slot was part
		// of the ring.
		destination[startIndex + shift - 1] = last;
	}

	/**
	 * Mirror of rollingMax for the minimum, with the same ring buffer and rescan rule; a leaving
	 * value that is not above the minimum, including NaN, triggers the rescan.
	 */
	final public void rollingMin(int shift, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);

		if (startIndex + shift - 1 >= to) {
			fillNaN(destination, startIndex, to);
			return;
		}

		float minval = destination[startIndex];
		int i;

		for (i = startIndex + 1; i < startIndex + shift; i++){
			if (destination[i] < minval) {
				minval = destination[i];
			}
		}
		
		// minimum of the first window, stored in its last slot at the end
		float last = minval;

		// the first shift slots hold the raw values of the current window as a ring buffer
		for (i = startIndex + shift; i < to; i++){
			float next = destination[i];
			int pos;
			
			if (destination[i] < minval) {
				minval = destination[i];
			} else if (!(destination[startIndex + (i - startIndex) % shift] > minval)) {
				minval = destination[i];

				for (pos = 1; pos < shift; pos++){
					if (destination[startIndex + (i - pos - startIndex) % shift] < minval) {
						minval = destination[startIndex + (i - pos - startIndex) % shift];
					}
				}
			}

			destination[i] = minval;

			destination[startIndex + (i - startIndex) % shift] = next;
		}

		for (i = startIndex; i < startIndex + shift - 1; i++) {
			destination[i] = Float.NaN;
		}

		destination[startIndex + shift - 1] = last;
	}

	/**
	 * Scales each bar's volume by where the value sits in the bar's range: ((x − low) − (high −
	 * x))/(high − low), from -1 at the low to +1 at the high. For example, high 10, low 0 and x
	 * 7.5 give half the volume; a bar with no range passes its full volume.
	 */
	final public void stochasticNormalize(float[] source, int from, int to){
		for (int i = from; i < to; ++i) {
			if (high[i] == low[i]) {
				source[i] = volume[i];
			} else {
				source[i] = volume[i] * (source[i] - low[i] - (high[i] - source[i])) / (high[i] - low[i]);
			}
		}
	}

	/**
	 * Directional movement: only the larger of the up move and the down move is kept per bar, and
	 * on a positive tie the up move wins. Both are smoothed with sma, converted to 100·|up −
	 * down|/(up + down), and that ratio is smoothed again. The first result lands at from +
	 * 2·shift − 1.
	 */
	final public void directionalIndex(int shift, float[] destination, int from, int to){
		if (from + shift * 2 - 1 >= to) {
			fillNaN(destination, from, to);
			return;
		}

		float[] up = new float[size];
		float[] down = new float[size];
		int i;

		for (i = from + 1; i < to; i++) {
			float _up = (high[i] - high[i - 1] > 0) ? high[i] - high[i - 1] : 0;
			float _down = (low[i - 1] - low[i] > 0) ? low[i - 1] - low[i] : 0;

			// The order matters: down is cleared first when up is at least as large, so if both
			// moves are equal and positive only up survives.
			_down = (_up >= _down) ? 0 : _down;
			_up = (_down >= _up) ? 0 : _up;

			up[i] = _up;
			down[i] = _down;
		}

		sma(shift, up, from + 1, to);
		sma(shift, down, from + 1, to);

		for (i = from; i < from + shift; i++){
			destination[i] = Float.NaN;
		}

		for (i = from + shift; i < to; i++){
			// When both smoothed moves are zero the division is 0/0 and yields NaN.
			destination[i] = 100 * abs(up[i] - down[i]) / (up[i] + down[i]);
		}

		sma(shift, destination, from + shift, to);
	}

	/**
	 * Averages each directional-index value with the one shift-1 bars earlier. The backward loop
	 * reads those earlier values before they change, so the first output is at from + 3·shift − 2.
	 */
	final public void smoothedDirectionalIndex(int shift, float[] destination, int from, int to){
		if (from + shift * 3 - 2 >= to) {
			fillNaN(destination, from, to);
			return;
		}

		int i;
		directionalIndex(shift, destination, from, to);

		for (i = to - 1; i >= from + shift * 3 - 2; i--) {
			destination[i] = (destination[i] + destination[i - shift + 1]) / 2;
		}

		for (; i >= from + shift * 2 - 1; i--) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * The window holds shift+1 highs, high[i-shift]..high[i]. counter resets to shift at each new
	 * highest high (ties favour the later bar) and drops by one for every later bar, so the output
	 * is 100·(shift − bars since the highest high)/shift. For example, with shift 4 and the high
	 * one bar back the output is 75; with the high at the oldest bar it is 0.
	 */
	final public void aroonUp(int shift, float[] destination, int from, int to){
		if (from + shift >= to) {
			fillNaN(destination, from, to);
			return;
		}

		int i;

		for (i = from + shift; i < to; i++) {
			float maxval = high[i - shift];
			int counter = shift;
			int pos;
			
			for (pos = shift - 1; pos >= 0; pos--) {
				if (high[i - pos] >= maxval) {
					maxval = high[i - pos];
					counter = shift;
				} else {
					counter--;
				}
			}
			destination[i] = counter * 100.0f / shift;
		}

		for (i = from; i < from + shift; i++) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Mirror of aroonUp using lows: 100 when the current bar has the lowest low of the window, and
	 * 0 when the oldest bar does.
	 */
	final public void aroonDown(int shift, float[] destination, int from, int to){
		if (from + shift >= to) {
			fillNaN(destination, from, to);
			return;
		}

		int i;
		
		for (i = from + shift; i < to; i++) {
			int pos;
			float minval = low[i - shift];
			int counter = shift;

			for (pos = shift - 1; pos >= 0; pos--){
				if (low[i - pos] <= minval) {
					minval = low[i - pos];
					counter = shift;
				} else {
					counter--;
				}
			}

			destination[i] = counter * 100.0f / shift;
		}

		for (i = from; i < from + shift; i++) {
			destination[i] = Float.NaN;
		}
	}

	
	/**
	 * trueRange reads the previous bar's value from destination, so callers must pass a series of
	 * closes; sma then smooths the ranges.
	 */
	final public void averageTrueRangeSma(int shift, float[] destination, int from, int to){
		trueRange(destination, from, to);
		sma(shift, destination, from, to);
	}

	/**
	 * Subtracts twice the rolling population standard deviation from the rolling mean. The
	 * deviation is computed on a copy because average consumes destination.
	 */
	final public void lowerBand(int shift, float[] destination, int from, int to){
		float[] tmp = copyFloats(destination, from, to);
		standardDeviation(shift, tmp, from, to);
		average(shift, destination, from, to);

		int i;
		for (i = from + shift - 1; i < to; i++) {
			destination[i] -= 2 * tmp[i];
		}
	}


	/**
	 * Adds twice the rolling population standard deviation to the rolling mean, computed the same
	 * way as lowerBand.
	 */
	final public void upperBand(int shift, float[] destination, int from, int to){
		float[] tmp = copyFloats(destination, from, to);
		standardDeviation(shift, tmp, from, to);
		average(shift, destination, from, to);

		int i;
		for (i = from + shift - 1; i < to; i++) {
			destination[i] += 2 * tmp[i];
		}
	}

	/**
	 * Band width relative to the mean: 4σ divided by the average. For example, a mean of 100 with
	 * σ 5 gives 0.2.
	 */
	final public void stdDevRatio(int shift, float[] destination, int from, int to){
		float[] tmp = copyFloats(destination, from, to);
		standardDeviation(shift, destination, from, to);
		average(shift, tmp, from, to);

		int i;
		for (i = from + shift - 1; i < to; i++) {
			destination[i] *= 4 / tmp[i];
		}
	}

	/**
	 * Deviation of each value from its rolling mean, divided by 0.015 times the mean absolute
	 * deviation within the window. The constant 66.66667 is stored when that deviation is zero.
	 */
	final public void commodityChannelIndex(int shift, float[] destination, int from, int to){
		int start_pos = firstValidIndex(destination, from, to);

		if (start_pos + shift - 1 >= to) {
			fillNaN(destination, start_pos, to);
			return;
		}

		float[] temp = copyFloats(destination, start_pos, to);
		average(shift, temp, start_pos, to);
		int i;

		// Backward order keeps destination[i - pos] raw while its own window is evaluated; temp
		// holds the means separately.
		for (i = to - 1; i >= start_pos + shift - 1; i--) {
			float sum = 0.0f;

			for (int pos = 0; pos < shift; pos++) {
				sum += abs(destination[i - pos] - temp[i]);
			}
			float mean = sum / shift;
			
			if (mean == 0) {
				destination[i] = 66.66667f;
			} else {
				destination[i] = (destination[i] - temp[i]) / (0.015f * mean);
			}
		}

		for (i = start_pos; i < start_pos + shift - 1; i++) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Splits bar-to-bar changes into gains and losses, takes simple rolling means of each, and
	 * outputs 100·(up − down)/(up + down), which lies between -100 and 100. For example, mean gain
	 * 3 and mean loss 1 give 50.
	 */
	final public void relativeStrengthIndex(int shift, float[] destination, int from, int to){
		int start_pos = firstValidIndex(destination, from, to);

		if (start_pos + shift >= to) {
			fillNaN(destination, start_pos, to);
			return;
		}

		float[] up = new float[size];
		float[] down = new float[size];
		int i;

		for (i = start_pos + 1; i < to; i++) {
			float difference = destination[i] - destination[i - 1];

			if (difference > 0) {
				up[i] = difference;
				down[i] = 0;
			} else {
				up[i] = 0;
				down[i] = -difference;
			}
		}

		// The averaging starts one bar after start_pos because no change exists at start_pos, so
		// the first valid ratio is at start_pos + shift.
		average(shift, up, start_pos + 1, to);
		average(shift, down, start_pos + 1, to);

		for (i = start_pos + shift; i < to; i++) {
			destination[i] = (up[i] - down[i]) / (up[i] + down[i]) * 100;
		}

		for (i = start_pos; i < start_pos + shift; i++) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Smoothed upward moves (kept only when they beat the downward move) divided by the smoothed
	 * true range, in percent; destination must hold closes, which trueRange uses as previous
	 * prices.
	 */
	final public void positiveVolumeRatio(int shift, float[] destination, int from, int to){
		if (from + shift >= to) {
			fillNaN(destination, from, to);
			return;
		}

		float[] up = new float[size];
		int i;

		for (i = from + 1; i < to; i++){
			float _up = (high[i] - high[i - 1] > 0) ? high[i] - high[i - 1] : 0;
			float _down = (low[i - 1] - low[i] > 0) ? low[i - 1] - low[i] : 0;

			_down = (_up >= _down) ? 0 : _down;
			_up = (_down >= _up) ? 0 : _up;

			up[i] = _up;
		}

		float[] atr = copyFloats(destination, from, to);
		trueRange(atr, from, to);

		sma(shift, up, from + 1, to);
		sma(shift, atr, from + 1, to);

		for (i = from; i < from + shift; i++) {
			destination[i] = Float.NaN;
		}

		for (i = from + shift; i < to; i++) {
			destination[i] = 100 * up[i] / atr[i];
		}
	}

	/**
	 * Smoothed downward moves (kept only when strictly larger than the upward move) as a
	 * percentage of the smoothed true range; destination must hold closes.
	 */
	final public void negativeVolumeRatio(int shift, float[] destination, int from, int to){
		if (from + shift >= to) {
			fillNaN(destination, from, to);
			return;
		}

		float[] down = new float[size];
		int i;

		for (i = from + 1; i < to; i++){
			float _up = (high[i] - high[i - 1] > 0) ? high[i] - high[i - 1] : 0;
			float _down = (low[i - 1] - low[i] > 0) ? low[i - 1] - low[i] : 0;

			_down = (_up >= _down) ? 0 : _down;

			down[i] = _down;
		}

		float[] atr = copyFloats(destination, from, to);
		trueRange(atr, from, to);

		sma(shift, down, from + 1, to);
		sma(shift, atr, from + 1, to);

		for (i = from; i < from + shift; i++) {
			destination[i] = Float.NaN;
		}

		for (i = from + shift; i < to; i++) {
			destination[i] = 100.0f * down[i] / atr[i];
		}
	}

	/**
	 * Net directional movement, smoothed up minus smoothed down, as a percentage of the smoothed
	 * true range; destination must hold closes.
	 */
	final public void spreadRatio(int shift, float[] destination, int from, int to){
		if (from + shift >= to) {
			fillNaN(destination, from, to);
			return;
		}

		float[] up = new float[size];
		float[] down = new float[size];
		int i;

		for (i = from + 1; i < to; i++){
			float _up = (high[i] - high[i - 1] > 0) ? high[i] - high[i - 1] : 0;
			float _down = (low[i - 1] - low[i] > 0) ? low[i - 1] - low[i] : 0;

			_down = (_up >= _down) ? 0 : _down;
			_up = (_down >= _up) ? 0 : _up;

			up[i] = _up;
			down[i] = _down;
		}

		float[] atr = copyFloats(destination, from, to);
		trueRange(atr, from, to);

		sma(shift, up, from + 1, to);
		sma(shift, down, from + 1, to);
		sma(shift, atr, from + 1, to);

		for (i = from; i < from + shift; i++){
			destination[i] = Float.NaN;
		}

		for (i = from + shift; i < to; i++) {
			destination[i] = 100 * (up[i] - down[i]) / atr[i];
		}
	}

	/**
	 * Subtracts from each value the moving average that ends diff bars later, giving a window
	 * roughly centred on the bar. For example, shift 10 gives diff 6, and the value at i loses the
	 * mean of bars i−3..i+6. The last diff bars have no such average and repeat the previous
	 * result.
	 */
	final public void detrendedOscillator(int shift, float[] destination, int from, int to){
		int diff = shift / 2 + 1;

		if (from + shift - 1 - diff >= to) {
			fillNaN(destination, from, to);
			return;
		}

		float[] temp = copyFloats(destination, from, to);
		average(shift, temp, from, to);

		int i;
		for (i = from; i < from + shift - 2 - diff; i++) {
			destination[i] = Float.NaN;
		}

		for (; i < to; i++) {
			if (i + diff < to) {
				destination[i] -= temp[i + diff];
			} else if (i > from) {
				destination[i] = destination[i - 1];
			} else {
				destination[i] = Float.NaN;
			}
		}
	}


	/**
	 * Annualised volatility of log returns over each window. annualCoef is the bar count to
	 * divided by the span between the year fractions DateUtils gives for the first and last loaded
	 * dates. The sample variance uses shift − 1 in the denominator.
	 */
	final public void historicalVolatility(int shift, float[] destination, int from, int to){
		if (from + shift >= to) {
			fillNaN(destination, from, to);
			return;
		}

		double annualCoef = to / (DateUtils.toYearFraction(date[to - 1]) - DateUtils.toYearFraction(date[0]));
		int i;
		
		// Runs backward so the raw prices i−shift..i are still intact when bar i is evaluated.
		for (i = to - 1; i >= from + shift; i--) {
			// Mean log return of the window, obtained from the endpoints because the per-bar log
			// returns telescope.
			double logclose = log((double) destination[i] / destination[i - shift]) / shift;
			double chunk = 0;
			int j;

			for (j = 0; j < shift; j++) {
				double log = log((double) destination[i - j] / destination[i - j - 1]);
				chunk += (log - logclose) * (log - logclose);
			}
			destination[i] = (float) sqrt(annualCoef * chunk / (shift - 1));
		}

		// The NaN fill continues down to index 0, not just to from.
		for (; i >= 0; i--) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Least-squares line per window from rolling sums of x, y, xy and x², with x the bar index;
	 * the fitted value is stored at bar i itself, unlike linearRegressionValue, which stores it
	 * one bar ahead.
	 */
	final public void linearRegressionForecast(int shift, float[] destination, int from, int to){
		if (from + shift - 1 >= to) {
			fillNaN(destination, from, to);
			return;
		}

		double[] nums = new double[size];
		fillIndex(nums, from, to);
		// Copies of the range keep every scratch array aligned with bar indexes before the rolling
		// sums replace them with window totals.
		double[] closes = floatsToDoubles(destination, from, to);

		double[] xy = copyDoubles(nums, from, to);
		multiplyRange(xy, closes, from, to);
		double[] x2 = copyDoubles(nums, from, to);
		multiplyRange(x2, nums, from, to);
		
		rollingSumDouble(shift, nums, from, to);
		rollingSumDouble(shift, closes, from, to);
		rollingSumDouble(shift, xy, from, to);
		rollingSumDouble(shift, x2, from, to);
		int i;

		for (i = from + shift - 1; i < to; i++) {
			// Slope = (n·Σxy − Σx·Σy)/(n·Σx² − (Σx)²), and intercept = (Σy − slope·Σx)/n, with n =
			// shift.
			double coef1 = (shift * xy[i] - nums[i] * closes[i]) /
					(shift * x2[i] - nums[i] * nums[i]);
			double coef2 = (closes[i] - coef1 * nums[i]) / shift;
			destination[i] = (float) (coef1 * i + coef2);
		}

		for (i = from; i < from + shift - 1; i++) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Same rolling sums as linearRegressionForecast, but only the slope is stored per bar.
	 */
	final public void linearRegressionSlope(int shift, float[] destination, int from, int to){
		if (from + shift - 1 >= to) {
			fillNaN(destination, from, to);
			return;
		}

		double[] nums = new double[size];
		fillIndex(nums, from, to);
		// numSquared holds copies of the input values, which play the role of y in the sums below.
		double[] numSquared = floatsToDoubles(destination, from, to);

		
		double[] xy = copyDoubles(nums, from, to);
		multiplyRange(xy, numSquared, from, to);
		double[] x2 = copyDoubles(nums, from, to);
		multiplyRange(x2, nums, from, to);
		int i;

		rollingSumDouble(shift, nums, from, to);
		rollingSumDouble(shift, numSquared, from, to);
		rollingSumDouble(shift, xy, from, to);
		rollingSumDouble(shift, x2, from, to);

		for (i = from + shift - 1; i < to; i++) {
			destination[i] = (float) ((shift * xy[i] - nums[i] * numSquared[i]) / (shift * x2[i] - nums[i] * nums[i]));
		}

		for (i = from; i < from + shift - 1; i++) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Typical price (high + low + close)/3 weighted by volume is split into rising and falling
	 * flows; both are summed over shift bars and turned into 100 − 100/(1 + positive/negative),
	 * between 0 and 100.
	 */
	final public void moneyFlowIndex(int shift, float[] destination, int from, int to){
		if (from + shift >= to) {
			fillNaN(destination, from, to);
			return;
		}

		int i;
		
		for (i = from; i < to; i++) {
			// The typical price replaces whatever destination held, so the method ignores its
			// input values.
			destination[i] = (high[i] + low[i] + close[i]) / 3;
		}

		float[] positive = new float[size];
		float[] negative = new float[size];
		
		for (i = from + 1; i < to; i++) {
			if (destination[i] > destination[i - 1]) {
				positive[i] = destination[i] * volume[i];
				negative[i] = 0.0f;
			} else if (destination[i] < destination[i - 1]) {
				positive[i] = 0;
				negative[i] = destination[i] * volume[i];
			} else {
				negative[i] = 0;
				positive[i] = 0;
			}
		}

		// Sums start one bar after from because no flow exists at from, which leaves the first
		// valid ratio at from + shift.
		rollingSum(shift, positive, from + 1, to);
		rollingSum(shift, negative, from + 1, to);
		
		for (i = from + shift; i < to; i++) {
			destination[i] = (float) (100.0f - 100.0f / (1 + positive[i] / negative[i]));
		}
		
		for (i = from; i < from + shift; i++) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Difference of two EMAs of the same series. Each EMA is computed separately, one on a copy,
	 * and the output starts once the longer period has warmed up, at startIndex plus the larger
	 * period minus 1.
	 */
	final public void emaDifference(float firstPeriod, float secondPeriod, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);

		if (startIndex + ((firstPeriod > secondPeriod) ? firstPeriod : secondPeriod) - 1.0f >= to) {
			for (int i = startIndex; i < to; i++) {
				destination[i] = Float.NaN;
			}
			return;
		}

		float[] second = copyFloats(destination, startIndex, to);
		ema(firstPeriod, destination, startIndex, to);
		ema(secondPeriod, second, startIndex, to);

		int i;

		for (i = to - 1; i >= startIndex + ((firstPeriod > secondPeriod) ? firstPeriod : secondPeriod) - 1.0f; i--) {
			destination[i] -= second[i];
		}

		for (; i >= startIndex; i--) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Difference of two EMAs minus a signal EMA of that difference. The signal EMA starts at the
	 * first slot where the difference is valid, rounded up for fractional periods, so the warm-ups
	 * add to the larger period plus signalPeriod − 2.
	 */
	final public void emaDifferenceHistogram(float firstPeriod, float secondPeriod, int signalPeriod, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);

		if (startIndex + ((firstPeriod > secondPeriod) ? firstPeriod : secondPeriod) + signalPeriod - 2.0f >= to) {
			for (int i = startIndex; i < to; i++) {
				destination[i] = Float.NaN;
			}
			return;
		}

		emaDifference(firstPeriod, secondPeriod, destination, startIndex, to);
		float[] signal = copyFloats(destination, startIndex, to);
		ema(signalPeriod, signal, startIndex + (int) ceil(((firstPeriod > secondPeriod) ? firstPeriod : secondPeriod) - 1.0f), to);

		int i;

		for (i = to - 1; i >= startIndex + ((firstPeriod > secondPeriod) ? firstPeriod : secondPeriod) + signalPeriod - 2.0f; i--) {
			destination[i] -= signal[i];
		}

		for (; i >= startIndex; i--) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Bar range smoothed by an EMA of 9, divided by an EMA of 9 of that EMA, then summed over
	 * shift bars. The second EMA starts at from + 8 and becomes valid at from + 16, so the first
	 * output is at from + 16 + shift − 1.
	 */
	final public void tripleSmoothedSpread(int shift, float[] destination, int from, int to){
		if (from + 16 + shift - 1 >= to) {
			fillNaN(destination, from, to);
			return;
		}

		// rangeOf overwrites destination with high − low, so the method ignores its input values.
		rangeOf(destination, from, to);
		ema(9, destination, from, to);
		float[] temp = copyFloats(destination, from, to);
		ema(9, temp, from + 9 - 1, to);

		int i;
		
		for (i = from + 9 - 1; i < from + 16; i++) {
			destination[i] = Float.NaN;
		}
		divideRange(destination, temp, from + 16, to);

		rollingSum(shift, destination, from + 16, to);
	}

	/**
	 * Difference between each value and the value shift bars earlier; the backward loop reads the
	 * older value before it changes.
	 */
	final public void momentum(int shift, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);

		if (startIndex + shift >= to) {
			for (int i = startIndex; i < to; i++) {
				destination[i] = Float.NaN;
			}
			return;
		}

		int i;

		for (i = to - 1; i >= startIndex + shift; i--) {
			destination[i] = destination[i] - destination[i - shift];
		}

		for (; i >= startIndex; i--) {
			destination[i] = Float.NaN;
		}
	}
	
	/**
	 * With shift 0, each bar compares open, high, low and the destination value, taken as
	 * percentages of the destination value, smooths both sides with an EMA of 5 and subtracts
	 * them. With shift above 0, the highest high, the lowest low and the open of the window's
	 * first bar replace the single bar values. Both sides are then smoothed with an EMA of
	 * 5·shift, and the output starts at from + 6·shift − 2.
	 */
	final public void stochasticVariant(int shift, float[] destination, int from, int to){
		if (from + (shift == 0 ? 4 : shift * 6 - 1) >= to) {
			fillNaN(destination, from, to);
			return;
		}

		float[] temp = new float[size];
		int i;

		if (shift == 0) {
			for (i = from; i < to; i++) {
				temp[i] = 100 * (open[i] + high[i] * 2 - destination[i] * 3) / destination[i];
				destination[i] = 100 * (destination[i] * 3 - low[i] * 2 - open[i]) / destination[i];
			}

			ema(5, destination, from, to);
			ema(5, temp, from, to);

			subtractRange(destination, temp, from + 5 - 1, to);
			return;
		}

		for (i = from + shift - 1; i < to; i++){
			float minval = low[i - shift + 1];
			float maxval = high[i - shift + 1];
			int pos;

			// The window scan covers the shift bars ending at i to find the lowest low and highest
			// high.
			for (pos = i - shift + 2; pos <= i && pos < to; pos++) {
				minval = (minval > low[pos]) ? low[pos] : minval;
				maxval = (maxval < high[pos]) ? high[pos] : maxval;
			}

			temp[i] = 100 * (open[i - shift + 1] + maxval * 2 - destination[i] * 3) / destination[i];
			destination[i] = 100 * (destination[i] * 3 - minval * 2 - open[i - shift + 1]) / destination[i];
		}

		ema(shift * 5, destination, from + shift - 1, to);
		ema(shift * 5, temp, from + shift - 1, to);

		// ema(5·shift) starting at from + shift − 1 first becomes valid at from + 6·shift − 2, so
		// the subtraction starts there.
		subtractRange(destination, temp, from + shift * 6 - 2, to);

		for (i = from; i < from + shift * 6 - 2; i++) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Relative strength with sma smoothing of gains and losses, expressed as 100 − 100/(1 +
	 * up/down) in the 0..100 range. For example, smoothed gain 3 and loss 1 give 75.
	 */
	final public void smoothedRelativeStrength(int shift, float[] destination, int from, int to){
			int startIndex = firstValidIndex(destination, from, to);

			if (startIndex + shift >= to) {
				fillNaN(destination, startIndex, to);
				return;
			}

			float[] up = new float[to];
			float[] down = new float[to];
			int i;

			for (i = startIndex + 1; i < to; i++){
				float value = destination[i] - destination[i - 1];

				up[i] = (value > 0) ? value : 0;
				down[i] = (value > 0) ? 0 : -value;
			}

			// Smoothing starts one bar after the first valid value because the changes begin
			// there, so the first result is at startIndex + shift.
			sma(shift, up, startIndex + 1, to);
			sma(shift, down, startIndex + 1, to);
			
			for (i = to - 1; i >= startIndex + shift; i--){
				destination[i] = (float) (100 - 100 / (1 + up[i] / down[i]));
			}

			for (; i >= startIndex; i--) {
				destination[i] = Float.NaN;
			}
	}

	/**
	 * Pearson correlation between each value and its bar index over the window, built from the
	 * rolling sums of x, y, xy, x² and y². destination receives what NumberFormatter.square
	 * returns for each correlation.
	 */
	final public void pearsonCorrelation(int shift, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);

		if (startIndex + shift - 1 >= to) {
			fillNaN(destination, startIndex, to);
			return;
		}

		double[] nums = new double[size];
		fillIndex(nums, startIndex, to);
		double[] values = floatsToDoubles(destination, startIndex, to);

		double[] xy = copyDoubles(nums, startIndex, to);
		multiplyRange(xy, values, startIndex, to);
		double[] x2 = copyDoubles(nums, startIndex, to);
		multiplyRange(x2, nums, startIndex, to);
		double[] y2 = copyDoubles(values, startIndex, to);
		multiplyRange(y2, values, startIndex, to);
		int i;

		rollingSumDouble(shift, nums, startIndex, to);
		rollingSumDouble(shift, values, startIndex, to);
		rollingSumDouble(shift, xy, startIndex, to);
		rollingSumDouble(shift, x2, startIndex, to);
		rollingSumDouble(shift, y2, startIndex, to);

		for (i = startIndex + shift - 1; i < to; i++) {
			destination[i] = NumberFormatter.square((float) ((xy[i] - nums[i] * values[i] / shift) /
					sqrt((x2[i] - nums[i] * nums[i] / shift) * (y2[i] - values[i] * values[i] / shift))));
		}

		for (i = startIndex; i < startIndex + shift - 1; i++) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Percentage change against shift bars earlier; for example, 110 against 100 gives 10. The
	 * backward loop keeps the older value raw until it has been used.
	 */
	final public void rateOfChange(int shift, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);

		if (startIndex + shift >= to) {
			fillNaN(destination, startIndex, to);
			return;
		}

		int i;
		
		for (i = to - 1; i >= startIndex + shift; i--) {
			destination[i] = 100 * (destination[i] / destination[i - shift] - 1);
		}

		for (; i >= startIndex; i--) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Parabolic stop that starts long, with the first stop at the first bar's low. Each bar moves
	 * the stop toward the current extreme by factor, keeping a long stop at or below the previous
	 * two lows and a short stop at or above the previous two highs. When price crosses the stop,
	 * the direction flips, the stop jumps to the old extreme and factor resets. Otherwise each new
	 * extreme raises factor by accelerationStep, up to maxAcceleration.
	 */
	final public void parabolicSar(float acceleration, float accelerationStep, float maxAcceleration, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);
		boolean isLong = true;
		float factor = acceleration;
		float extremeHigh = high[startIndex];
		float extremeLow = low[startIndex];

		destination[startIndex] = extremeLow;

		for (int i = startIndex + 1; i < to; i++) {
			float sar;

			if (isLong) {
				// For example, a previous stop of 10, an extreme high of 12 and a factor of 0.02
				// give 10.04, before the clamp to the prior lows.
				float candidate = min(destination[i - 1] + factor * (extremeHigh - destination[i - 1]), low[i - 1]);
				sar = (i > startIndex + 1 && candidate > low[i - 2]) ? low[i - 2] : candidate;
			} else {
				float candidate = max(destination[i - 1] + factor * (extremeLow - destination[i - 1]), high[i - 1]);
				sar = (i > startIndex + 1 && candidate < high[i - 2]) ? high[i - 2] : candidate;
			}

			boolean reversed = false;

			if (isLong) {
				if (low[i] < sar) {
					isLong = false;
					reversed = true;
					sar = extremeHigh;
					extremeLow = low[i];
					factor = acceleration;
				}
			} else if (high[i] > sar) {
				isLong = true;
				reversed = true;
				sar = extremeLow;
				extremeHigh = high[i];
				factor = acceleration;
			}

			if (!reversed) {
				if (isLong) {
					if (high[i] > extremeHigh) {
						extremeHigh = high[i];
						factor = min(factor + accelerationStep, maxAcceleration);
					}
				} else if (low[i] < extremeLow) {
					extremeLow = low[i];
					factor = min(factor + accelerationStep, maxAcceleration);
				}
			}

			destination[i] = sar;
		}
	}

	/**
	 * Variant that computes, from bar i's data, the stop used by bar i+1 and writes it one slot
	 * ahead. Extremes run from the last reversal, and factor grows only when the extreme advanced
	 * since the previous bar.
	 */
	final public void parabolicSarNextBar(float acceleration, float accelerationStep, float maxAcceleration, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);
		boolean isLong = true;
		boolean reversed = false;
		float factor = acceleration;
		float extremeHigh = high[startIndex];
		float extremeLow = low[startIndex];
		float prevExtremeHigh = high[startIndex];
		float prevExtremeLow = low[startIndex];
		float sar = extremeLow;

		destination[startIndex] = sar;

		// the values of each bar give the stop of the following bar
		for (int i = startIndex; i < to - 1; i++) {
			// Reversal is tested against the stop already stored for bar i; the first bar has no
			// earlier stop to test.
			if (i > startIndex) {
				extremeHigh = max(extremeHigh, high[i]);
				extremeLow = min(extremeLow, low[i]);

				if (isLong) {
					if (low[i] < destination[i]) {
						reversed = true;
						isLong = false;
					}
				} else if (high[i] > destination[i]) {
					reversed = true;
					isLong = true;
				}
			}

			if (isLong) {
				float next;

				// After a reversal, the next stop starts from the opposite extreme of the trend
				// that ended, and both extremes restart at this bar.
				if (reversed) {
					next = extremeLow;
					factor = acceleration;
					extremeLow = low[i];
					extremeHigh = high[i];
				} else {
					// The increment is capped so that factor never exceeds maxAcceleration.
					if (extremeHigh > prevExtremeHigh && factor < maxAcceleration) {
						factor += min(accelerationStep, maxAcceleration - factor);
					}
					next = sar + factor * (extremeHigh - sar);
				}

				// A long stop may not sit above this bar's low or the previous bar's low.
				sar = min(next, low[i]);
				if (i > startIndex) {
					sar = min(sar, low[i - 1]);
				}
			} else {
				float next;

				if (reversed) {
					next = extremeHigh;
					factor = acceleration;
					extremeLow = low[i];
					extremeHigh = high[i];
				} else {
					if (extremeLow < prevExtremeLow && factor < maxAcceleration) {
						factor += min(accelerationStep, maxAcceleration - factor);
					}
					next = sar + factor * (extremeLow - sar);
				}

				sar = max(next, high[i]);
				if (i > startIndex) {
					sar = max(sar, high[i - 1]);
				}
			}

			// The reversal flag is cleared after each bar, so only the bar on which price crossed
			// the stop resets the extremes.
			destination[i + 1] = sar;
			prevExtremeHigh = extremeHigh;
			prevExtremeLow = extremeLow;
			reversed = false;
		}
	}

	/**
	 * Population standard deviation over each window as sqrt(mean of squares − square of mean),
	 * computed in doubles. For example, values 2 and 4 give mean 3, mean square 10, variance 1 and
	 * σ 1.
	 */
	final public void standardDeviation(int shift, float[] destination, int from, int to){
		if (from + shift - 1 >= to){
			fillNaN(destination, from, to);
			return;
		}

		double[] doubles = new double[size];
		double[] doubleSquares = new double[size];
		int i;

		for (i = from; i < to; i++) {
			doubles[i] = destination[i];
			doubleSquares[i] = doubles[i] * doubles[i];
		}
		averageDouble(shift, doubles, from, to);
		averageDouble(shift, doubleSquares, from, to);

		for (i = from; i < from + shift - 1; i++) {
			destination[i] = Float.NaN;
		}

		for (i = from + shift - 1; i < to; i++){
			destination[i] = (float) sqrt(doubleSquares[i] - doubles[i] * doubles[i]);
		}
	}

	/**
	 * Standard error of the regression of value on bar index: sqrt((n·Σy² − (Σy)² − (n·Σxy −
	 * Σx·Σy)²/(n·Σx² − (Σx)²))/(n·(n−2))). shift must exceed 2 for a finite result.
	 */
	final public void standardErrorOfRegression(int shift, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);

		if (startIndex + shift - 1 >= to){
			fillNaN(destination, startIndex, to);
			return;
		}

		double[] nums = new double[size];
		fillIndex(nums, startIndex, to);
		double[] values = floatsToDoubles(destination, startIndex, to);

		double[] xy = copyDoubles(nums, startIndex, to);
		multiplyRange(xy, values, startIndex, to);
		double[] x2 = copyDoubles(nums, startIndex, to);
		multiplyRange(x2, nums, startIndex, to);
		double[] y2 = copyDoubles(values, startIndex, to);
		multiplyRange(y2, values, startIndex, to);
		int i;

		rollingSumDouble(shift, nums, startIndex, to);
		rollingSumDouble(shift, values, startIndex, to);
		rollingSumDouble(shift, xy, startIndex, to);
		rollingSumDouble(shift, x2, startIndex, to);
		rollingSumDouble(shift, y2, startIndex, to);

		for (i = startIndex + shift - 1; i < to; i++) {
			double first = pow(shift * xy[i] - nums[i] * values[i], 2);
			double second = shift * x2[i] - nums[i] * nums[i];

			destination[i] = (float) sqrt(1.0f / (shift * (shift - 2.0f)) * (shift * y2[i] - values[i] * values[i] - first / second));
		}

		for (i = startIndex; i < startIndex + shift - 1; i++) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Position of each value between the rolling lowest low and highest high of period bars, in
	 * percent, then smoothed by a simple average over smoothing bars. For example, a value of 105
	 * between 90 and 110 gives 75.
	 */
	final public void percentRankOfRange(int period, int smoothing, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);

		if (startIndex + period + smoothing - 2 >= to) {
			for (int i = startIndex; i < to; i++) {
				destination[i] = Float.NaN;
			}
			return;
		}

		float[] highest = copyFloats(high, startIndex, to);
		rollingMax(period, highest, startIndex, to);
		float[] lowest = copyFloats(low, startIndex, to);
		rollingMin(period, lowest, startIndex, to);

		for (int i = startIndex + period - 1; i < to; i++) {
			destination[i] = (destination[i] - lowest[i]) * 100.0f / (highest[i] - lowest[i]);
		}

		average(smoothing, destination, startIndex + period - 1, to);

		for (int i = startIndex; i < startIndex + period - 1; i++) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Triple EMA applied in place, each pass starting where the previous one first became valid,
	 * followed by the percentage change from one bar to the next. The first output lands at from +
	 * 3·shift − 2.
	 */
	final public void momentumOscillator(int shift, float[] destination, int from, int to){
		if (from + shift - 1 >= to) {
			fillNaN(destination, from, to);
			return;
		}

		ema(shift, destination, from, to);
		ema(shift, destination, from + shift - 1, to);
		ema(shift, destination, from + shift * 2 - 2, to);

		int i;

		for (i = to - 1; i >= from + shift * 3 - 3 + 1; i--){
			destination[i] = 100 * (destination[i] - destination[i - 1]) / destination[i - 1];
		}
		

		for (; i >= from; i--){
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Position of the value relative to the rolling highest high, scaled by the rolling range,
	 * giving -100 at the lowest low and 0 at the highest high. For example, 105 within 90..110
	 * gives −25.
	 */
	public final void percentPositionInRange(int shift, float[] destination, int from, int to){
		if (from + shift - 1 >= to) {
			fillNaN(destination, from, to);
			return;
		}

		float[] symbolHigh = copyFloats(high, from, to);
		rollingMax(shift, symbolHigh, from, to);
		float[] symbolLow = copyFloats(low, from, to);
		rollingMin(shift, symbolLow, from, to);

		int i;
		
		for (i = to - 1; i >= from + shift - 1; i--) {
			destination[i] = 100 * (destination[i] - symbolHigh[i]) / (symbolHigh[i] - symbolLow[i]);
		}
		
		for (; i >= from; i--){
			destination[i] = Float.NaN;
		}
	}

	/**
	 * destination must hold closes. Each bar's true range is max(high, previous close) − min(low,
	 * previous close), and the backward loop ensures destination[i−1] is still the raw close when
	 * it is read.
	 */
	public final void trueRange(float[] destination, int from, int to){
		if (from + 1 >= to) {
			fillNaN(destination, from, to);
			return;
		}

		int i;

		for (i = to - 1; i >= from + 1; i--){
			float trueMax = high[i] > destination[i - 1] ? high[i] : destination[i - 1];
			float trueMin = (low[i] < destination[i - 1]) ? low[i] : destination[i - 1];
			destination[i] = trueMax - trueMin;
		}

		destination[from] = Float.NaN;
	}
	
	/**
	 * For a rising value, the distance from the lower of the previous value and the bar's low; for
	 * a falling value, the signed distance from the higher of the previous value and the bar's
	 * high; no change gives 0. Each result is scaled by volume and accumulated.
	 */
	public final void volumeDirectionalIndex(float[] destination, int from, int to){
		if (from + 1 >= to) {
			fillNaN(destination, from, to);
			return;
		}

		// Results go into a separate array because every step still needs the raw previous value
		// from destination.
		float[] range = new float[size];
		int i;

		for (i = from + 1; i < to; i++){
			float maxval = (destination[i - 1] > high[i]) ? destination[i - 1] : high[i];
			float minval = (destination[i - 1] < low[i]) ? destination[i - 1] : low[i];

			range[i] = 0;
			if (destination[i] > destination[i - 1]) {
				range[i] = destination[i] - minval;
			}
			
			if (destination[i] < destination[i - 1]) {
				range[i] = destination[i] - maxval;
			}
			range[i] *= volume[i];
		}

		copyFloatRange(destination, range, from + 1, to);
		cumulativeSum(destination, from + 1, to);

		destination[from] = Float.NaN;
	}
	
	/**
	 * The parameter size shadows the field and is the swing threshold, absolute or in percent when
	 * relative is true. Pivot extremes are kept, and the points between consecutive pivots are
	 * replaced by straight lines.
	 */
	public final void zigZagFilter(float size, boolean relative, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);
		if (startIndex >= to) {
			return;
		}

		int left_ext = startIndex;
		int right_ext = startIndex;
		int i;
		boolean trend = true;
		boolean found_trend = false;

		for (i = startIndex; i < to; i++) {
			// right_ext is the current extreme of the leg in progress, and left_ext is the pivot
			// where that leg began.
			double diff = destination[i] - destination[right_ext];

			if (relative) {
				diff *= 100.0 / abs(destination[right_ext]);
			}

			// A move of at least size against the current leg, or the first such move in either
			// direction, confirms right_ext as a pivot. For example, with relative set and size 5,
			// a fall from 100 to 94 is −6 percent and triggers.
			if ((diff >= size && (!trend || !found_trend)) || (diff <= -size && (trend || !found_trend))) {
				linearInterpolate(destination, left_ext, right_ext + 1);

				trend = destination[i] > destination[right_ext];
				left_ext = right_ext;
				right_ext = i;
				found_trend = true;
			}
			// The leg continues: a higher value in an up leg, or a lower one in a down leg,
			// becomes the new extreme.
			if (destination[i] >= destination[right_ext] && trend && found_trend) {
				right_ext = i;
			}

			if (destination[i] <= destination[right_ext] && !trend && found_trend) {
				right_ext = i;
			}
		}

		// Straightens the last confirmed leg and the tail from the final extreme to the end of the
		// range.
		linearInterpolate(destination, left_ext, right_ext + 1);
		linearInterpolate(destination, right_ext, to);
	}

	/**
	 * Keeps the endpoints destination[from] and destination[to − 1] and puts the inner points on
	 * the straight line between them; a range with fewer than three points is left unchanged.
	 */
	private static void linearInterpolate(float[] destination, int from, int to) {
		double first = destination[from];
		double last = destination[to - 1];
		double coef = (last - first) / (to - from - 1);
		double step = first - coef * from;

		for (int i = from + 1; i < to - 1; ++i) {
			destination[i] = (float) (coef * i + step);
		}
	}

	/**
	 * Weighted blend of four percentRankOfRange readings with periods 5, 14, 45 and 75 and weights
	 * 4.1, 2.5, 1 and 4 over their total of 11.6, minus the blend's 9-bar average. The longest
	 * reading warms up over 75 + 20 − 2 = 93 bars, hence the offset.
	 */
	final public void compositeMomentum(float[] destination, int from, int to){
		if (from + 93 + 9 - 1 >= to) {
			fillNaN(destination, from, to);
			return;
		}

		float[] temp;
		temp = copyFloats(destination, from, to);
		percentRankOfRange(5, 3, temp, from, to);
		float[] xySymbolRank = temp;

		temp = copyFloats(destination, from, to);
		percentRankOfRange(14, 3, temp, from, to);
		float[] referenceRank = temp;

		temp = copyFloats(destination, from, to);
		percentRankOfRange(45, 14, temp, from, to);

		float[] averageRangeRank = temp;
		temp = copyFloats(destination, from, to);
		percentRankOfRange(75, 20, temp, from, to);

		float[] closePriceRank = temp;

		int i;
		
		for (i = from; i < from + 93; i++){
			destination[i] = Float.NaN;
		}

		for (i = from + 93; i < to; i++) {
			destination[i] = (
					4.1f * xySymbolRank[i] +
					2.5f * referenceRank[i] +
					1.0f * averageRangeRank[i] +
					4.0f * closePriceRank[i]) / (4.1f + 2.5f + 1 + 4);
		}

		// The average runs on a copy, so destination still holds the blend when the average is
		// subtracted from it.
		temp = copyFloats(destination, from + 93, to);
		average(9, temp, from + 93, to);
		subtractRange(destination, temp, from + 93, to);
	}

	/**
	 * Change in the bar midpoint divided by volume per unit of range, with volume taken in
	 * millions; a bar with zero volume keeps the raw midpoint change. destination's input values
	 * are ignored.
	 */
	final public void relativeChange(float[] destination, int from, int to) {
		if (from + 1 >= to) {
			fillNaN(destination, from, to);
			return;
		}

		destination[from] = Float.NaN;
		int i;

		for (i = from + 1; i < to; i++) {
			float mid = (high[i] + low[i]) / 2;
			float prev = (high[i - 1] + low[i - 1]) / 2;

			if (volume[i] == 0) {
				destination[i] = mid - prev;
			} else {
				destination[i] = (mid - prev) / (volume[i] / (high[i] - low[i]) / 1000000.0f);
			}
		}
	}

	/**
	 * Change from the previous value times the bar's volume; the backward loop keeps the previous
	 * value raw until it is used.
	 */
	final public void reverseDifference(float[] destination, int from, int to){
		if (from + 1 >= to) {
			fillNaN(destination, from, to);
			return;
		}

		int i;

		for (i = to - 1; i >= from + 1; i--){
			destination[i] = (destination[i] - destination[i - 1]) * volume[i];
		}
		
		destination[from] = Float.NaN;
	}

	/**
	 * Index that starts at 1000 and compounds the one-bar percentage change only on bars whose
	 * volume fell; on other bars it carries forward unchanged.
	 */
	final public void compoundedTrend(float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);
		if (startIndex >= to) {
			return;
		}

		float[] aroc = copyFloats(destination, startIndex, to);
		rateOfChange(1, aroc, startIndex, to);

		destination[startIndex] = 1000;
		for (int i = startIndex + 1; i < to; i++) {
			if (volume[i] < volume[i - 1]) {
				destination[i] = destination[i - 1] * (1 + aroc[i] / 100);
			} else {
				destination[i] = destination[i - 1];
			}
		}
	}

	/**
	 * The first pass replaces each value with the sign of its change, going backward so the
	 * previous value is still raw. The second pass accumulates sign times volume from 0.
	 */
	final public void cumulativeVolumeDirection(float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);

		if (startIndex >= to) {
			return;
		}

		destination[startIndex] = 0;
		int i;

		for (i = to - 1; i >= startIndex + 1; i--){
			destination[i] = (destination[i] > destination[i - 1]) ? 1 : (destination[i] < destination[i - 1]) ? -1: 0;
		}

		for (i = startIndex + 1; i < to; i++) {
			destination[i] = destination[i - 1] + destination[i] * volume[i];
		}
	}

	/**
	 * Same compounding index as compoundedTrend, applied on bars whose volume rose.
	 */
	final public void compoundedDownTrend(float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);
		if (startIndex >= to) {
			return;
		}

		float[] aroc = copyFloats(destination, startIndex, to);
		rateOfChange(1, aroc, startIndex, to);

		destination[startIndex] = 1000;
		for (int i = startIndex + 1; i < to; i++) {
			if (volume[i] > volume[i - 1]) {
				destination[i] = destination[i - 1] * (1 + aroc[i] / 100);
			} else {
				destination[i] = destination[i - 1];
			}
		}
	}

	/**
	 * Running sum starting at 0 of each bar's percentage change times its volume divided by 100.
	 */
	final public void cumulativeVolumeChange(float[] destination, int from, int to){
		float[] aroc = copyFloats(destination, from, to);
		rateOfChange(1, aroc, from, to);

		destination[from] = 0;
		for (int i = from + 1; i < to; i++) {
			destination[i] = destination[i - 1] + aroc[i] * volume[i] / 100;
		}
	}

	/**
	 * Percentage by which the shift_0 moving average differs from the shift_1 one, each computed
	 * on its own copy.
	 */
	final public void smoothedPercentChange(int shift_0, int shift_1, float[] destination, int from, int to){
		float[] sma = copyFloats(destination, from, to);
		average(shift_0, sma, from, to);

		float[] lma = copyFloats(destination, from, to);
		average(shift_1, lma, from, to);

		for (int i = from; i < to; ++i) {
			destination[i] = (sma[i] - lma[i]) / lma[i] * 100;
		}
	}

	/**
	 * For each bar, the distance above the lowest low and the width of the highest-high/lowest-low
	 * range over fastPeriod bars are computed. Both are summed over slowPeriod bars and the ratio
	 * is taken in percent. bodySum totals rangeRaw and rangeSum totals bodyRaw; a zero total width
	 * gives 0.
	 */
	final public void stochasticRatio(int fastPeriod, int slowPeriod, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);

		if (startIndex + fastPeriod + slowPeriod - 2 >= to) {
			fillNaN(destination, startIndex, to);
			return;
		}

		float[] bodyRaw = new float[size];
		float[] rangeRaw = new float[size];

		for (int i = startIndex + fastPeriod - 1; i < to; i++) {
			float minval = low[i - fastPeriod + 1];
			float maxval = high[i - fastPeriod + 1];
			int offset;

			for (offset = i - fastPeriod + 2; offset <= i && offset < to; offset++) {
				minval = (minval > low[offset]) ? low[offset] : minval;
				maxval = (maxval < high[offset]) ? high[offset] : maxval;
			}

			rangeRaw[i] = destination[i] - minval;
			bodyRaw[i] = maxval - minval;
		}

		for (int i = startIndex + fastPeriod + slowPeriod - 2; i < to; i++) {
			float bodySum = 0.0f;
			float rangeSum = 0.0f;
			int offset;

			for (offset = i - slowPeriod + 1; offset <= i && offset < to; offset++) {
				bodySum += rangeRaw[offset];
				rangeSum += bodyRaw[offset];
			}

			if (rangeSum == 0) {
				destination[i] = 0;
			} else {
				destination[i] = (100 * bodySum / rangeSum);
			}
		}

		for (int i = startIndex; i < startIndex + fastPeriod + slowPeriod - 2; i++) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * Distance from the window midpoint and the window width over fastPeriod bars are each
	 * smoothed by an EMA of midPeriod and then an EMA of slowPeriod. The output is 200 times their
	 * ratio, between −100 and 100.
	 */
	final public void kdjLikeSpread(int fastPeriod, int midPeriod, int slowPeriod, float[] destination, int from, int to) {
		int startIndex = firstValidIndex(destination, from, to);

		if (startIndex + fastPeriod + midPeriod + slowPeriod - 3 >= to) {
			fillNaN(destination, startIndex, to);
			return;
		}

		float[] bodyRaw = new float[size];
		float[] rangeRaw = new float[size];

		for (int i = startIndex + fastPeriod - 1; i < to; i++) {
			float minval = low[i - fastPeriod + 1];
			float maxval = high[i - fastPeriod + 1];
			int offset;

			for (offset = i - fastPeriod + 2; offset <= i && offset < to; offset++) {
				minval = (minval > low[offset]) ? low[offset] : minval;
				maxval = (maxval < high[offset]) ? high[offset] : maxval;
			}

			bodyRaw[i] = destination[i] - (minval + maxval) / 2;
			rangeRaw[i] = maxval - minval;
		}

		// Each second EMA starts where the first becomes valid, so the warm-ups add up to
		// fastPeriod + midPeriod + slowPeriod − 3.
		ema(midPeriod, bodyRaw, startIndex + fastPeriod - 1, to);
		ema(slowPeriod, bodyRaw, startIndex + fastPeriod + midPeriod - 2, to);
		ema(midPeriod, rangeRaw, startIndex + fastPeriod - 1, to);
		ema(slowPeriod, rangeRaw, startIndex + fastPeriod + midPeriod - 2, to);
		
		for (int i = startIndex + fastPeriod + midPeriod + slowPeriod - 3; i < to; i++){
			destination[i] = (200 * bodyRaw[i] / rangeRaw[i]);
		}

		for (int i = startIndex; i < startIndex + fastPeriod + midPeriod + slowPeriod - 3; i++) {
			destination[i] = Float.NaN;
		}
	}

	/**
	 * For buys, the rolling highest high minus coef times the smoothed true range; for sells, the
	 * rolling lowest low plus it, with the sign flipped through coef. The result is then held at
	 * its rolling maximum or minimum over range_period bars.
	 */
	final public void adaptiveSmoothing(int ma_period, int range_period, float coef, boolean is_buy, float[] destination, int from, int to) {
		if (from + ma_period + range_period - 1 >= to){
			fillNaN(destination, from, to);
			return;
		}

		// The copy of close supplies the previous-close input that trueRange expects.
		float[] atr = copyFloats(close, from, to);
		averageTrueRangeSma(ma_period, atr, from, to);

		float[] filled;
		if (is_buy){
			filled = copyFloats(high, from, to);
			rollingMax(ma_period, filled, from, to);
		} else {
			filled = copyFloats(low, from, to);
			rollingMin(ma_period, filled, from, to);
			coef = -coef;
		}

		for (int i = from; i < from + ma_period; i++){
			destination[i] = Float.NaN;
		}

		for (int i = from + ma_period; i < to; i++) {
			destination[i] = filled[i] - coef * atr[i];
		}
		
		if (is_buy) {
			rollingMax(range_period, destination, from + ma_period, to);
		} else {
			rollingMin(range_period, destination, from + ma_period, to);
		}
	}

	/**
	 * Band around the bar midpoint at coef times the smoothed true range. In an up state the stop
	 * only rises, and a close below it switches to the upper band; in a down state the stop only
	 * falls, and a close above it switches back.
	 */
	final public void superTrend(float coef, int shift, float[] destination, int from, int to){
		if (from + shift >= to) {
			fillNaN(destination, from, to);
			return;
		}

		float[] atr = copyFloats(close, from, to);
		averageTrueRangeSma(shift, atr, from, to);

		float[] trend = new float[size];
		
		for (int i = from; i < to; i++){
			trend[i] = (low[i] + high[i]) / 2;
		}

		boolean isUp = true;
		float result = Float.MIN_VALUE;

		for (int i = from; i < from + shift; i++) {
			destination[i] = Float.NaN;
		}

		for (int i = from + shift; i < to; i++) {
			if (isUp){
				float val = trend[i] - coef * atr[i];

				if (val > result || Float.isNaN(result)) {
					result = val;
				}

				if (close[i] < result) {
					isUp = false;
					result = trend[i] + coef * atr[i];
				}
			} else {
				float val = trend[i] + coef * atr[i];

				if (val < result || Float.isNaN(result)) {
					result = val;
				}

				if (close[i] > result) {
					isUp = true;
					result = trend[i] - coef * atr[i];
				}
			}
			destination[i] = result;
		}
	}

	/**
	 * Cumulative volume weighted by where the value sits in each bar's range, then the EMA of
	 * peroid minus the EMA of fastPeriod of that line. The output starts at startIndex + peroid −
	 * 1.
	 */
	final public void stochasticSmoothed(int peroid, int fastPeriod, float[] destination, int from, int to){
		int startIndex = firstValidIndex(destination, from, to);

		if (startIndex + ((peroid > fastPeriod) ? peroid : fastPeriod) - 1 >= to) {
			fillNaN(destination, startIndex, to);
			return;
		}

		for (int  i = startIndex; i < to; i++) {
			if (high[i] == low[i]){
				destination[i] = volume[i];
			} else {
				destination[i] = (destination[i] - low[i] - (high[i] - destination[i])) * volume[i] / (high[i] - low[i]);
			}
		}

		// Accumulating turns the per-bar flows into a running line before both EMAs are taken.
		cumulativeSum(destination, startIndex, to);

		// The copy must be taken before destination is smoothed, so both EMAs start from the same
		// cumulative line.
		float[] fastEma = copyFloats(destination, startIndex, to);
		ema(peroid, destination, startIndex, to);
		ema(fastPeriod, fastEma, startIndex, to);
		subtractRange(destination, fastEma, startIndex + peroid - 1, to);
	}
}
