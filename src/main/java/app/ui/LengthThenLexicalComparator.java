/*
 * Orders strings by length first and alphabetically among equal lengths, so "B" sorts before "AA".
 * The cache argument is ignored, and non-String arguments fail the casts.
 */
package app.ui;

import java.util.Comparator;

final class LengthThenLexicalComparator implements Comparator {

	LengthThenLexicalComparator(FormatCache cache) {
	}

	public final int compare(Object arg0, Object arg1) {
		String s1 = (String) arg0;
		String s2 = (String) arg1;
		int result;
		if ((result = s1.length() - s2.length()) == 0)
			result = s1.compareTo(s2);
		return result;
	}

}
