package app.ui;

import java.awt.Font;

/**
 * texts and fonts are parallel lists, so entry i is measured in font i. The calculator registers
 * itself with the owner on construction.
 */
public final class LabelWidthCalculator {
	private ChartController owner;
	ListStack texts;
	ListStack fonts;
	public int width;

	public LabelWidthCalculator(ChartController context) {
		this.owner = context;
		this.texts = new ListStack();
		this.fonts = new ListStack();
		this.owner.labelWidthCalculators.add(this);
	}

	public final void computeWidth() {
		// With no labels, width keeps its previous value.
		if (this.texts != null && !this.texts.isEmpty()) {
			int maxWidth = 0;

			for (int i = 0; i < this.texts.size(); ++i) {
				maxWidth = Math.max(maxWidth, this.owner.applet.getFontMetrics((Font) this.fonts.get(i)).stringWidth((String) this.texts.get(i)));
			}

			// 5 px padding: a widest label of 60 px gives 65.
			this.width = maxWidth + 5;
		}

	}
}
