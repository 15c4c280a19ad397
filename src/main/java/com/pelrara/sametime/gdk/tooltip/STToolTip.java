package com.pelrara.sametime.gdk.tooltip;

import java.awt.Component;
import java.awt.Point;
import java.util.Vector;

/**
 * A source of tooltips: the components it covers and the text to show over each; hover based
 * texts depend on the mouse position.
 */
public interface STToolTip {
	boolean isHoverBased();

	void setHoverBased(boolean hoverBased);

	Vector getToolTipComponents();

	void setToolTipText(Component c, String text);

	String getToolTipText(Component c, Point p);
}
