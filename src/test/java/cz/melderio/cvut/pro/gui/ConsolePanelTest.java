/*
 * Checks that SystemLogger calls reach the console panel of a new project's main page as lines
 * with a level prefix, and that debug lines are filtered out.
 */
package cz.melderio.cvut.pro.gui;

import static cz.melderio.cvut.pro.TestWindow.field;
import static cz.melderio.cvut.pro.TestWindow.find;
import static cz.melderio.cvut.pro.TestWindow.newProject;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.melderio.cvut.pro.logger.SystemLogger;

import javax.swing.JTextArea;

import org.junit.Test;

/**
 * Log lines reaching the console panel.
 */
public class ConsolePanelTest {

	@Test
	public void infoWarnAndErrorLinesAppearButDebugLinesDoNot() throws Exception {
		newProject();
		ConsolePanel console = find(ApplicationFrame.getInstance().getMainPage(), ConsolePanel.class, 0);
		SystemLogger.logInfo("info line", getClass());
		SystemLogger.logWarn("warn line", getClass());
		SystemLogger.logError("error line", getClass());
		SystemLogger.logDebug("debug line", getClass());

		String text = ((JTextArea) field(console, "area")).getText();
		// The expected text puts CRLF before each line and nothing after the last one, so endsWith
		// pins both the order and the exact tail of the area.
		assertTrue(text.endsWith("\r\n(INFO) info line\r\n(WARN) warn line\r\n(ERROR) error line"));
		assertFalse(text.contains("debug line"));
	}
}
