/*
 * Starts the program by creating the application window on the Swing event thread through the
 * window's singleton accessor.
 */
package cz.melderio.cvut.pro;

import cz.melderio.cvut.pro.gui.ApplicationFrame;

import javax.swing.SwingUtilities;

/**
 * Starts the application window.
 */
public class Main {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				ApplicationFrame.getInstance();
			}
		});
	}
}
