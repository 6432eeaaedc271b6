/*
 * Builds template export text and reads alert settings back, using SectionDocument as the text
 * format. exportTemplate and exportTemplates write a TEMPLATES section (id, quoted name, static
 * flag) and a SETTINGS section (tid, id, type, quoted value) into the STANDARD table through
 * readStock. exportTemplates can then add chart data sections filled by inherited writers.
 * handleOfflineAlerts parses a response and turns each SETTINGS row into a NamedRange, mapping id
 * to startIndex, type to endIndex and value to label, which is the same mapping readStock writes.
 */
package app.ui;

import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TemplateSerializer extends ServerDataLoader {
	
	private static final Logger log = Logger.getLogger(TemplateSerializer.class.getName());

	public TemplateSerializer(ChartController app2) {
		super(app2);
	}

	public final String exportTemplates(final ModelState selection, boolean includeData) {
		// sectionNames and columns are parallel arrays: columns[s] gives the column order of
		// sectionNames[s], with "$" marking quoted text columns.
		final var sectionNames = new String[]{"STATS",	"LINES", "TEXTS", "OBJECTS", "INDICATORS"};
		final var columns = new String[][] {
			{ "duration" },
			{
				"stockid", "graphid", "origin", "lineid", "period", "color",
				"weight", "style", "type", "associd", "datetime1", "value1",
				"extension1", "arrow1", "assoc1", "datetime2", "value2",
				"extension2", "arrow2", "assoc2", "units"
			},
			{
				"stockid", "graphid", "origin", "period", "color",
				"$string", "font", "size", "style", "underlined", "outlined",
				"datetime", "value", "units"
			},
			{
				"stockid", "graphid", "origin", "type", "period", "color", "weight", "style",
				"subtype", "$params", "datetime1", "value1", "extension1", "datetime2",
				"value2", "extension2", "datetime3", "value3", "extension3", "units"
			},
			{ "action", "id", "readonly", "$name", "$formula", "$help", "$settings", "$definition" }
		};
		final var doc = new SectionDocument();
		// STANDARD must be selected first, since setSectionData drops every section while no table
		// is selected.
		doc.selectSection("STANDARD", 0);
		// With a null selection no section is added, so the result is an empty string.
		if(selection != null) {
			final var list = new ListStack();
			list.add(selection);
			readStock(doc, list, false);
			// With includeData the sections above follow, filled by the writers saveAllData uses.
			for(var s = 0; includeData && s < sectionNames.length; s++) {
				final var names = new ListStack();
				final var map = new Hashtable();
				doc.setSectionData(sectionNames[s], names, map);
				for(final var column : columns[s]) {
					names.add(column);
					map.put(column.startsWith("$") ? column.substring(1) : column, new ListStack());
				}
				if(s == 0) writeDuration(map);
				if(s == 1) writeLineGroups(map);
				if(s == 2) writeTexts(map);
				if(s == 3) writeObjects(map);
				// With alerts disabled, INDICATORS is still written as a header with an empty DATA
				// block, because serialize counts rows by the first column.
				if(s == 4 && ChartDefaults.alertsEnabled) writeIndicators(map);
			}
		}
		return doc.serialize();
	}

	public final ModelState handleOfflineAlerts(final String pageData) {
		final var errorSink = new StringBuffer();
		// All settings rows are collected into this one model, whatever their tid.
		final var alertGroup = new ModelState(app, "-1", "CHARTMODEL", false);
		try {
			final var templateDoc = new SectionDocument();
			final var parseStatus = readResponseStatus(templateDoc, pageData, errorSink, app);
			if(parseStatus != 0)
				throw new Exception("PARSER Error Read All " + errorSink.toString());
			templateDoc.selectSection("STANDARD", 0);
			// A response without SETTINGS yields null rather than an empty model.
			if(!templateDoc.hasSection("SETTINGS")) return null;
			final var templateIds = templateDoc.getColumn("SETTINGS", "tid");
			final var alertSlots = templateDoc.getColumn("SETTINGS", "id");
			final var alertLevels = templateDoc.getColumn("SETTINGS", "type");
			final var alertThresholds = templateDoc.getColumn("SETTINGS", "value");
			if(templateIds == null || alertSlots == null || alertLevels == null || alertThresholds == null)
				throw new Exception("Missing Fields in Templates Settings");
			// templateIds only sets the row count; a non-numeric id or type throws
			// NumberFormatException, which is logged, and the method returns null.
			for(var i = 0; i < templateIds.size(); i++) {
				final var state = new NamedRange();
				state.startIndex = Integer.parseInt((String) alertSlots.get(i));
				state.endIndex = Integer.parseInt((String) alertLevels.get(i));
				state.label = (String) alertThresholds.get(i);
				alertGroup.pending.add(state);
			}
			return alertGroup;
		} catch (Exception t) {
			if(log.isLoggable(Level.WARNING))
				log.log(Level.WARNING, "Read Templates Settings", t);
		}
		return null;
	}

	/**
	 * Writes TEMPLATES with one row per state, and SETTINGS with one row per pending NamedRange of
	 * each state, into the selected table, so callers must select STANDARD first.
	 */
	private static void readStock(SectionDocument doc, final List states, boolean includeData) {
		var columnsTemplates = new String[] { "id", "$name", "static" };
		final var sheetId = "TEMPLATES";
		ListStack listStack = new ListStack();
		var rows = new Hashtable();
		doc.setSectionData(sheetId, listStack, rows);
		for(int i = 0, columnsTemplatesLength = columnsTemplates.length; i < columnsTemplatesLength; i++)
		{
			String string = columnsTemplates[i];
			listStack.add(string);
			var createKey = string;
			if(createKey.startsWith("$"))
				createKey = createKey.substring(1);
			rows.put(createKey, new ListStack());
		}
		var i = 0;
		while(i < states.size()) {
			ModelState r = (ModelState) states.get(i);
			// Each column list grows by one entry per state, so all three stay the same length, as
			// serialize needs.
			var stockids = (ListStack) rows.get("id");
			stockids.add(String.valueOf(r.index));
			var names = (ListStack) rows.get("name");
			names.add(String.valueOf(r.name));
			var staticValues = (ListStack) rows.get("static");
			// Exported templates are always marked "f" in the static column.
			staticValues.add("f");
			i++;
		}

		String[] columns = new String[]{"tid", "id", "type", "$value"};
		final var listStack1 = new ListStack();
		var rows1 = new Hashtable();
		doc.setSectionData("SETTINGS", listStack1, rows1);
		for (int i1 = 0, columnsLength = columns.length; i1 < columnsLength; i1++) {
			String column = columns[i1];
			listStack1.add(column);
			String c = column;
			if(c.startsWith("$"))
				c = c.substring(1);
			rows1.put(c, new ListStack());
		}

		int i2 = 0;
		while (i2 < states.size()) {
			ModelState r = (ModelState) states.get(i2);
			int j = 0;
			// A state with no pending ranges adds no SETTINGS rows, but the SETTINGS header is
			// still written.
			while (j < r.pending.size()) {
				NamedRange s = (NamedRange) r.pending.get(j);
				((ListStack) rows1.get("tid")).add(r.index);
				((ListStack) rows1.get("id")).add(String.valueOf(s.startIndex));
				((ListStack) rows1.get("type")).add(String.valueOf(s.endIndex));
				((ListStack) rows1.get("value")).add(s.label);
				j++;
			}
			i2++;
		}
	}

	/**
	 * Gives the TEMPLATES and SETTINGS sections for one state without the chart data sections.
	 */
	public final String exportTemplate(ModelState state) {
		final var doc = new SectionDocument();
		doc.selectSection("STANDARD", 0);
		final var list = new ListStack();
		list.add(state);
		readStock(doc, list, false);
		return doc.serialize();
	}
}
