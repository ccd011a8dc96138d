/*
 * Starts the program and presses the Exit menu entry in a child Java process that uses the same
 * Java home and class path, so that System.exit ends only the child. The test passes when the
 * child ends within a minute with status 0.
 */
package cz.melderio.cvut.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.melderio.cvut.pro.gui.ApplicationFrame;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenuEntryPrimary;

/**
 * The start of the program and the Exit entry of the application menu, in a JVM of their own.
 */
public class MainTest {

	@Test
	public void programStartsItsWindowAndExitEndsIt() throws Exception {
		Process program = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				MainTest.class.getName()).inheritIO().start();
		// waitFor returns false if the child is still running after 60 seconds; exitValue is read
		// only once it has ended.
		assertTrue(program.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, program.exitValue());
	}

	/**
	 * Starts the program, waits for its window and chooses Exit in the application menu.
	 */
	public static void main(String[] args) throws Exception {
		Main.main(args);
		RibbonApplicationMenuEntryPrimary[] exit = new RibbonApplicationMenuEntryPrimary[1];
		TestWindow.waitFor(() -> {
			try {
				// Swing components are read on the event thread; get(0).get(2) is the third entry
				// of the first group of primary entries.
				SwingUtilities.invokeAndWait(() -> exit[0] = ApplicationFrame.getInstance().getRibbon().getApplicationMenu().getPrimaryEntries().get(0).get(2));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return exit[0] != null;
		}, 30000);
		SwingUtilities.invokeLater(() -> exit[0].getMainActionListener().actionPerformed(null));
		// If Exit has not ended the JVM within 30 seconds, status 1 makes the parent test fail
		// instead of hanging.
		Thread.sleep(30000);
		System.exit(1);
	}
}
