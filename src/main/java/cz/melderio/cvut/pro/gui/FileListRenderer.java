/*
 * Makes list and combo box cells show only a file's name instead of its whole path, keeping the
 * default colors and selection look. Values that are not files, null included, keep the default
 * text.
 */
package cz.melderio.cvut.pro.gui;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows a file in a list or combo box by its name.
 */
public class FileListRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		JLabel renderer = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof File) {
			renderer.setText(((File) value).getName());
		}
		return renderer;
	}
}
