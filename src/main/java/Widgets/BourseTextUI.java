/*
 * Abstract text UI base whose background painting defers to BasicTextUI.
 */
package Widgets;

import java.awt.Graphics;

import javax.swing.plaf.basic.BasicTextUI;

public abstract class BourseTextUI extends BasicTextUI {

	protected void paintBackground(Graphics g){
		super.paintBackground(g);
	}
}
