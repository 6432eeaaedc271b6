/*
 * Holds one user-written indicator: its source code, its parameter definitions in params and its
 * current values in values. It records the indicator in a ChartController's tables. Ids are the
 * prefix USERINDICATOR- followed by a number taken from owner.nextIndicatorIndex. register parses
 * the code with the parameter names and numbers, and only on success puts the indicator in the
 * owner's tables and refreshes the indicator tab. reloadAll re-parses every registered indicator
 * and moves the ones that fail to the deferred list. The mark and deactivate methods move the
 * indicator between the owner's active, pending and deferred lists.
 */
package app.ui;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.logging.Logger;

public final class UserIndicator {
	private ChartController owner;
	public String id;
	public String name;
	public String code;
	public String description;
	public Hashtable params;
	public Hashtable values;
	public boolean readOnly;
	
	private static final Logger logger = Logger.getLogger(UserIndicator.class.getName());

	/**
	 * Any string with this prefix matches, with or without the dash that real ids carry.
	 */
	public static boolean isUserIndicator(final String s) {
		return s.startsWith("USERINDICATOR");
	}

	/**
	 * The id and owner are kept. params and values are assigned by reference, so both indicators
	 * then share the same tables.
	 */
	public final void copyFrom(final UserIndicator userIndicator) {
		this.name = userIndicator.name;
		this.code = userIndicator.code;
		this.description = userIndicator.description;
		this.params = userIndicator.params;
		this.values = userIndicator.values;
		this.readOnly = userIndicator.readOnly;
	}

	/**
	 * Takes the next number and advances the counter: with the counter at 7, the id is
	 * USERINDICATOR-7 and the counter becomes 8.
	 */
	public UserIndicator(final ChartController owner) {
		this.owner = owner;
		this.id = "USERINDICATOR-" + this.owner.nextIndicatorIndex;
		++this.owner.nextIndicatorIndex;
		this.params = new Hashtable();
		this.values = new Hashtable();
	}

	/**
	 * The given number is used as is, and the counter moves past it only when needed. With the
	 * counter at 5, the number 9 sets it to 10, while 3 leaves it at 5.
	 */
	public UserIndicator(final ChartController owner, final int nextIndicatorIndex) {
		this.owner = owner;
		if (nextIndicatorIndex >= this.owner.nextIndicatorIndex) {
			this.owner.nextIndicatorIndex = nextIndicatorIndex + 1;
		}
		this.id = "USERINDICATOR-" + nextIndicatorIndex;
		this.params = new Hashtable();
		this.values = new Hashtable();
	}

	public static String userIndicatorName(final String s) {
		return "USERINDICATOR-" + s;
	}

	public static String extractId(final String s) {
		// 45 is the code of '-', so "USERINDICATOR-12" yields "12". A string without a dash is
		// returned whole, because indexOf gives -1.
		return s.substring(s.indexOf(45) + 1);
	}

	/**
	 * Only the PARAMNAME keys are counted, and definitions are then read by index from 0 to count
	 * - 1. The numbering must be contiguous. Names and labels are URL-decoded, and type and
	 * restriction are parsed as integers.
	 */
	public final IndicatorParameter[] getParams() {
		final LinkedList<String> list = new LinkedList<String>();
		final Enumeration<String> keys = this.params.keys();
		while (keys.hasMoreElements()) {
			final String s;
			if ((s = keys.nextElement()).startsWith("PARAMNAME")) {
				list.add(s);
			}
		}
		final IndicatorParameter[] array = new IndicatorParameter[list.size()];
		for (int i = 0; i < array.length; ++i) {
			(array[i] = IndicatorParameter.createParameter(WorkspaceSync.urlDecode((String) this.params.get("PARAMNAME" + i)), WorkspaceSync.urlDecode((String) this.params.get("PARAMLABEL" + i)), Integer.parseInt((String) this.params.get("PARAMTYPE" + i)), Integer.parseInt((String) this.params.get("PARAMRESTRICTION" + i)))).setValueString((String) this.values.get("PARAM" + i));
		}
		return array;
	}

	public static boolean register(final ChartController owner, final UserIndicator userIndicator) {
		try {
			final IndicatorParser indicatorParser = new IndicatorParser(new StringReader(userIndicator.code));
			final IndicatorParameter[] params;
			final String[] array = new String[(params = userIndicator.getParams()).length];
			final float[] array2 = new float[params.length];
			// A parameter with count 1 is read as a numeric spinner's float value; any other kind
			// passes its getKind value.
			for (int i = 0; i < params.length; ++i) {
				array[i] = params[i].getName4();
				if (params[i].getCount() == 1) {
					array2[i] = ((NumericSpinnerField) params[i]).getFloatValue();
				} else {
					array2[i] = params[i].getKind();
				}
			}
			if (!indicatorParser.parse((FunctionLinker) owner.linker, userIndicator.name, 101, array, array2, false)) {
				throw new Exception(userIndicator.name + " " + indicatorParser.errorMessage);
			}
			// The indicator enters every owner table under its own id, so that id serves as its
			// key, its number and its class name.
			owner.userIndicators.put(userIndicator.id, userIndicator);
			userIndicator.markActive();
			owner.indicatorSettings.put(userIndicator.id, userIndicator.values);
			owner.indicatorTitles.put(userIndicator.id, userIndicator.name);
			owner.indicatorIdsByNumber.put(userIndicator.id, userIndicator.id);
			owner.indicatorNamesByClass.put(userIndicator.id, userIndicator.id);
			owner.events.put(userIndicator.id, userIndicator.description);
			final ModelPanel modelPanel = owner.modelPanel;
			modelPanel.indicatorTab.refresh();
		} catch (Exception ex) {
			// On failure, a number taken by this indicator that is still the last one handed out
			// goes back to the counter. For example, after USERINDICATOR-7 fails, the counter
			// returns from 8 to 7.
			if (Integer.parseInt(extractId(userIndicator.id)) == owner.nextIndicatorIndex - 1) {
				--owner.nextIndicatorIndex;
			}
			ErrorLog.logWarning(logger, "", ex);
			return false;
		}
		return true;
	}

	public static void reloadAll(final ChartController owner) {
		final Hashtable<String, Object> clone;
		// The loop walks a clone because failing indicators are removed from owner.userIndicators
		// inside it.
		final Enumeration<Object> elements = (clone = (Hashtable<String, Object>) owner.userIndicators.clone()).elements();
		while (elements.hasMoreElements()) {
			final UserIndicator userIndicator = (UserIndicator) elements.nextElement();
			final IndicatorParser indicatorParser = new IndicatorParser(new StringReader(userIndicator.code));
			final IndicatorParameter[] params;
			final String[] array = new String[(params = userIndicator.getParams()).length];
			final float[] array2 = new float[params.length];
			for (int i = 0; i < params.length; ++i) {
				array[i] = params[i].getName4();
				if (params[i].getCount() == 1) {
					array2[i] = ((NumericSpinnerField) params[i]).getFloatValue();
				} else {
					array2[i] = params[i].getKind();
				}
			}
			if (!indicatorParser.parse((FunctionLinker) owner.linker, userIndicator.name, 101, array, array2, false)) {
				// Unlike register, a failure here keeps the indicator in deferredList and leaves
				// the counter unchanged.
				logger.info(userIndicator.name + " " + indicatorParser.errorMessage);
				owner.userIndicators.remove(userIndicator.id);
				owner.deferredList.add(userIndicator);
			} else {
				owner.indicatorSettings.put(userIndicator.id, userIndicator.values);
				owner.indicatorTitles.put(userIndicator.id, userIndicator.name);
				owner.indicatorIdsByNumber.put(userIndicator.id, userIndicator.id);
				owner.indicatorNamesByClass.put(userIndicator.id, userIndicator.id);
				owner.events.put(userIndicator.id, userIndicator.description);
			}
		}
		final ModelPanel modelPanel;
		(modelPanel = owner.modelPanel).indicatorTab.refresh();
	}

	/**
	 * The indicator's current settings become this object's values and are published under the
	 * same id.
	 */
	public final void updateValues(final Indicator indicator) {
		this.values = indicator.getSettings();
		this.owner.indicatorSettings.put(this.id, this.values);
	}

	public final void markActive() {
		if (!this.owner.activeList.contains(this)) {
			this.owner.activeList.add(this);
		}
	}

	/**
	 * An indicator that is already active or already pending is not queued again.
	 */
	public final void markPending() {
		if (!this.owner.activeList.contains(this) && !this.owner.pendingList.contains(this)) {
			this.owner.pendingList.add(this);
		}
	}

	/**
	 * An indicator that was not in the active list goes to the deferred list instead.
	 */
	public final void deactivate() {
		this.owner.pendingList.remove(this);
		if (!this.owner.activeList.remove(this)) {
			this.owner.deferredList.add(this);
		}
	}

	@Override
	public final String toString() {
		return this.getClass().getName() + " " + this.id + " " + this.name;
	}
}
