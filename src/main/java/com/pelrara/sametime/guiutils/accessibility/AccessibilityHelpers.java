package com.pelrara.sametime.guiutils.accessibility;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyListener;

/**
 * Puts a key listener on a window and all that it contains, so the keys work wherever the focus
 * is.
 */
public class AccessibilityHelpers {

	public static void addKeyListenerToSubComponents(Component root, KeyListener l) {
		root.addKeyListener(l);
		if (root instanceof Container) {
			Component[] children = ((Container) root).getComponents();
			for (int i = 0; i < children.length; i++)
				addKeyListenerToSubComponents(children[i], l);
		}
	}

	public static void removeKeyListenerFromSubComponents(Component root, KeyListener l) {
		root.removeKeyListener(l);
		if (root instanceof Container) {
			Component[] children = ((Container) root).getComponents();
			for (int i = 0; i < children.length; i++)
				removeKeyListenerFromSubComponents(children[i], l);
		}
	}
}
