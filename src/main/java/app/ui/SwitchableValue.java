package app.ui;

/**
 * This class defines a switchable value depending on the owner's mode.
 */
final class SwitchableValue {

	public SwitchableValue(	OrderValidationFrame owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	int index;
	int primaryValue;
	long secondaryValue;
	private final OrderValidationFrame owner;

	/**
	 * Depending on mode, returns one of the two differents values.
	 * @return long value
	 */
	public final long getValue() {
		// Mode 0 returns primaryValue widened to long. Any other mode returns secondaryValue.
		if (OrderValidationFrame.getMode(owner) == 0) {
			return this.primaryValue;
		} else {
			return this.secondaryValue;
		}
	}

}
