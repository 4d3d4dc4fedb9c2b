/*
 * Called once per tap, just before the picker dialog closes.
 */
package com.elravia.coolify.gui.colorpicker;

/** Told which colour was picked for which slot (the slot given to ColorPickerDialog). */
public interface ColorPickerListener {
	void onColorSelected(int slot, int color);
}
