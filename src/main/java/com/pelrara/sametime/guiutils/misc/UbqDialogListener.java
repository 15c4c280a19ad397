package com.pelrara.sametime.guiutils.misc;

/**
 * Told when a UbqDialog closes: the index of its button, or -1 when the window was closed.
 */
public interface UbqDialogListener {
	void ubqDialogClosed(UbqDialog dialog, int pressedButton, boolean checkBoxState);
}
