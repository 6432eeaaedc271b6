/*
 * Holds a list of named tables of column data and converts them to and from a tagged text format.
 * In that format each section is written as <NAME def="col,$col">, then a <DATA> block of
 * comma-separated rows, then </NAME>. The constructor creates the STANDARD table. parse fills
 * STANDARD and creates further tables for sections that contain nested sections, while serialize
 * writes back only STANDARD's sections, in insertion order. selectSection picks the table that
 * setSectionData, removeSection, hasSection and getColumn work on; with no table selected they do
 * nothing or return null or false.
 */
package app.ui;

import java.util.Hashtable;
import java.util.logging.Logger;

import lombok.SneakyThrows;

public final class SectionDocument {

	private static final Logger log = Logger.getLogger(SectionDocument.class.getName());

	/**
	 * Every table in creation order; the constructor's STANDARD table stays first, so
	 * findSection("STANDARD", 0) always returns it.
	 */
	private ListStack sections = new ListStack();
	/**
	 * Table picked by selectSection; it is null until then, or when the requested name and index
	 * match nothing.
	 */
	private OrderedTable current;

	public SectionDocument() {
		sections.add(new OrderedTable(this, "STANDARD"));
	}

	/**
	 * Skips separators starting at pos and returns the start of the next token and the
	 * position of the separator ending it (limit + 1 if none, -1 if no token is left).
	 */
	private static int[] tokenBounds(String buffer, int token, int pos, int limit) {
		var start = pos;
		var end = -1;
		// Example: buffer "a,,b", token ',', pos 1, limit 3 skips positions 1 and 2, finds no
		// later comma and returns {3, 4}, so the token is "b".
		while(start <= limit) {
			if(buffer.charAt(start) != token) break;
			start++;
		}
		pos = start;
		if(pos <= limit) {
			// indexOfChar gives -1 both when nothing is found and when the match lies past limit,
			// so in either case the token runs to the end of the range.
			end = indexOfChar(buffer, token, pos, limit);
			if(end == -1)
				end = limit + 1;
		}
		return new int[] { pos, end };
	}

	/** Reads the column list from the quoted def attribute; a leading "$" marks a quoted column. */
	private static void parseHeaders(final TableRow row, String section) {
		// The first call ends at the opening quote of def and the second ends at the closing
		// quote, so data is the raw column list, e.g. "a,$b" for <TEXTS def="a,$b">.
		var bounds = tokenBounds(section, '"', 0, section.length() - 1);
		bounds = tokenBounds(section, '"', bounds[1] + 1, section.length() - 1);
		var data = section.substring(bounds[0], bounds[1]);
		bounds = tokenBounds(data, ',', 0, data.length() - 1);
		int pos;
		// Consecutive commas collapse, so empty column names are skipped; a repeated name replaces
		// the earlier empty list.
		for (pos = 0; bounds[1] != -1; pos = bounds[1] + 1, bounds = tokenBounds(data, ',', pos, data.length() - 1)) {
			var tokenValue = data.substring(bounds[0], bounds[1]);
			// items keeps the "$" so parseRows and serialize know which columns are quoted, while
			// attributes is keyed by the bare name.
			row.items.add(tokenValue);
			if(tokenValue.startsWith("$"))
				tokenValue = tokenValue.substring(1);
			row.attributes.put(tokenValue, new ListStack());
		}
	}

	private static void parseRows(final TableRow row, String buffer, int start, int limit) {
		var items = row.items;
		var attributes = row.attributes;
		// start is the position of "<DATA>", so rows begin after the first newline that follows
		// it; limit is the character before "</DATA>".
		var bounds = tokenBounds(buffer, '\n', indexOfChar(buffer, '\n', start, limit) + 1, limit);
		while(bounds[1] != -1) {
			final var line = buffer.substring(bounds[0], bounds[1]);
			bounds = tokenBounds(buffer, '\n', bounds[1] + 1, limit);
			// Runs of newlines are already collapsed by tokenBounds; lines holding only whitespace
			// are skipped here.
			if(line.trim().length() == 0) continue;
			var value = line;
			for(var i = 0; i < items.size(); i++) {
				// Each unquoted cell leaves its separating comma at the front of value, and the
				// next column strips it.
				if(value.startsWith(",") && i > 0)
					value = value.substring(1);
				var tokenValue = (String) items.get(i);
				String cell;
				if(tokenValue.startsWith("$")) {
					tokenValue = tokenValue.substring(1);
					// A quoted cell is taken to start with a quote and ends at the next quote, so
					// its text cannot hold a quote; backslash-n pairs become newlines, the reverse
					// of serialize.
					final var closeQuote = value.indexOf('"', 1);
					final var quoteData = value.substring(1, closeQuote);
					cell = quoteData.replaceAll("\\\\n", "\n");
					value = value.substring(closeQuote + 1);
				} else {
					// The last unquoted column takes the rest of the line, commas included.
					if(i == items.size() - 1)
						cell = value;
					else {
						final var indexComma = value.indexOf(',');
						cell = value.substring(0, indexComma);
						value = value.substring(indexComma);
					}
					// empty unquoted cells default to zero
					if(cell.length() == 0)
						cell = "0";
				}
				((ListStack) attributes.get(tokenValue)).add(cell);
			}
		}
	}

	@SneakyThrows
	private void parseSections(OrderedTable activeSection, final String buffer, final int start, final int limit) {
		var pos = start;
		// pos is the '<' of the next opening tag at this level; the loop ends when no '<' remains
		// before limit.
		while(pos != -1) {
			var currentSection = activeSection;
			final var sectionStart = indexOfChar(buffer, '<', pos, limit);
			// The name ends at the first space, so an opening tag needs a space before def.
			final var name = buffer.substring(sectionStart + 1, indexOfChar(buffer, ' ', sectionStart + 1, limit));
			// a second </DATA> before the section end means the section contains nested sections
			final var nestedMarker = indexOfString(buffer, "</DATA>", indexOfString(buffer, "</DATA>", pos, limit)	+ 1, limit);
			// The nested sections get a new table named after the enclosing tag. Recursion runs
			// from the first '<' after the enclosing section's own DATA block up to just before
			// its closing tag. The enclosing section's own columns are then stored in that new
			// table as well.
			if(nestedMarker != -1 && nestedMarker < indexOfString(buffer, "</" + name + ">", pos, limit)) {
				currentSection = new OrderedTable(this, name);
				sections.add(currentSection);
				parseSections(currentSection, buffer, indexOfChar(buffer, '<', indexOfString(buffer, "</DATA>",
						pos, limit) + 2, limit),indexOfString(buffer, "</" + name + ">", pos,	limit) - 1);
			}
			final var sectionEnd = indexOfString(buffer, "</" + name + ">", pos, limit);
			// SneakyThrows lets this checked exception leave parse without being declared.
			if(sectionEnd == -1) throw new Exception("End of Section " + name + " unavailable");
			// The header region runs from the opening tag to "<DATA>", so parseHeaders reads the
			// first quoted value in it.
			final var headerRegion = buffer.substring(pos, indexOfString(buffer, "<DATA>", pos, limit));
			final var row = new TableRow(this, new ListStack(), new Hashtable());
			currentSection.put(name, row);
			parseHeaders(row, headerRegion);
			parseRows(row, buffer, pos + headerRegion.length(),	indexOfString(buffer, "</DATA>", pos, limit) - 1);
			// sectionEnd points at the '<' of the closing tag, so searching from the next
			// character finds the next section or -1.
			pos = indexOfChar(buffer, '<', sectionEnd + 1, limit);
		}
	}

	/**
	 * Behaves like String.indexOf but also returns -1 when the match lies after end; a start past
	 * the string gives -1 too.
	 */
	private static int indexOfChar(final String data, final int token, final int start, final int end) {
		final var result = data.indexOf(token, start);
		return result > end ? -1 : result;
	}

	private static int indexOfString(final String data, final String token, final int start, final int end) {
		final var result = data.indexOf(token, start);
		return result > end ? -1 : result;
	}

	public final int countSections(final String target) {
		var total = 0;
		for(var i = 0; i < sections.size(); i++) {
			final var row = (OrderedTable) sections.get(i);
			if(row.name.equals(target))
				total++;
		}
		return total;
	}

	public final void setSectionData(final String key, final ListStack value, final Hashtable extra) {
		final var row = new TableRow(this, value, extra);
		if(current != null)
			current.put(key, row);
	}

	/**
	 * Removes the key from both the map and the key order list that serialize walks.
	 */
	public final void removeSection(final String key) {
		if(current != null) {
			current.entries.remove(key);
			current.keys.remove(key);
		}
	}

	public final boolean hasSection(final String key) {
		return current != null && current.contains(key);
	}

	/**
	 * index counts matches from zero, so ("STATS", 1) returns the second table named STATS;
	 * returns null when there are fewer.
	 */
	private OrderedTable findSection(final String name, final int index) {
		var match = 0;
		for(var i = 0; i < sections.size(); i++) {
			final var row = (OrderedTable) sections.get(i);
			if(row.name.equals(name)) {
				if(match >= index)
					return row;
				match++;
			}
		}
		return null;
	}

	public final void selectSection(final String name, final int index) {
		current = findSection(name, index);
	}

	public final ListStack getColumn(final String key, final String attr) {
		if(current != null && current.contains(key)) {
			final var row = (TableRow) current.get(key);
			if(row.attributes.containsKey(attr))
				return (ListStack) row.attributes.get(attr);
		}
		return null;
	}

	/**
	 * Top-level sections always go into the constructor's STANDARD table; text without '<' passes
	 * -1 as start and adds nothing.
	 */
	public final void parse(final String buffer) {
		final var baseSection = findSection("STANDARD", 0);
		parseSections(baseSection, buffer, buffer.indexOf("<"), buffer.length() - 1);
	}

	@Override
	public final String toString() {
		return serialize();
	}

	public final String serialize() {
		final var builder = new StringBuffer();
		final var section = findSection("STANDARD", 0);
		try {
			for(var i = 0; i < section.keys.size(); i++) {
				final var key = (String) section.keys.get(i);
				final var row = (TableRow) section.get(key);
				// Rows with no columns are left out.
				if(row.items.size() == 0) continue;
				var prefix = (String) row.items.get(0);
				if(prefix.startsWith("$"))
					prefix = prefix.substring(1);
				final var prefixValues = (ListStack) row.attributes.get(prefix);
				builder.append("<" + key + " def=\"");
				for(var j = 0; j < row.items.size(); j++) {
					builder.append((String) row.items.get(j));
					if(j < row.items.size() - 1)
						builder.append(",");
				}
				builder.append("\">\n");
				builder.append("<DATA>\n");
				for(var j = 0; j < prefixValues.size(); j++)
					for(var k = 0; k < row.items.size(); k++) {
						var attr = (String) row.items.get(k);
						final var isBraced = attr.startsWith("$");
						if(isBraced) {
							attr = attr.substring(1);
							builder.append("\"");
						}
						final var values = (ListStack) row.attributes.get(attr);
						builder.append(isBraced ? ((String) values.get(j)).replace("\n", "\\n") : (String) values.get(j));
						if(isBraced) builder.append("\"");
						if(k == row.items.size() - 1) builder.append("\n");
						else builder.append(",");
					}
				builder.append("</DATA>\n");
				builder.append("</" + key + ">\n");
			}
			return builder.toString();
		} catch (Exception e) {
			ErrorLog.logWarning(log, "", e);
		}
		log.info(builder.toString());
		return null;
	}
}
