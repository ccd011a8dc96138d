/*
 * Exercises the crawler through IWebCrawler. One robot aimed at local port 1 fails, while another,
 * moved to the local site, finishes. A reset runs them again, and unregistering a robot succeeds
 * only once.
 */
package cz.melderio.cvut.pro.crawler;

import static cz.melderio.cvut.pro.TestWindow.newProject;
import static cz.melderio.cvut.pro.TestWindow.site;
import static cz.melderio.cvut.pro.TestWindow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.melderio.cvut.pro.interfaces.webcrawler.IWebCrawler;
import cz.melderio.cvut.pro.interfaces.webcrawler.IWebCrawler.RobotState;

import java.io.File;

import org.junit.Test;

/**
 * The crawler's API as its callers use it.
 */
public class CrawlerTest {
	private IWebCrawler crawler = Crawler.getInstance();

	@Test
	public void robotsStartFromTheirChangedStartURLAndRunAgainAfterReset() throws Exception {
		File project = newProject();
		// Port 1 is expected to give no page, so this robot fails at its start page.
		Long failing = crawler.registerAnonymousRobot("http://localhost:1/");
		Long id = crawler.registerAnonymousRobot("http://localhost:1/");
		assertEquals(RobotState.READY, crawler.getRobotState(id));
		crawler.changeStartURL(site(), id);
		crawler.startAll();
		assertTrue(waitFor(() -> crawler.getRobotState(failing) == RobotState.FAILED && crawler.getRobotState(id) == RobotState.FINISHED, 20000));
		assertTrue(new File(project, "localhost/(SLASH)about.html.html").exists());
		// A failed start leaves exactly one error line, ended by \r\n, in the history.
		assertEquals("(ERROR) Cannot get start page.\r\n", crawler.getRobotHistory(failing).toString());

		crawler.resetRobots();
		// The reset runs the robots again, so the failing robot adds a second error line.
		assertTrue(waitFor(() -> crawler.getRobotHistory(failing).toString().split("\r\n").length == 2, 20000));

		assertTrue(crawler.unregisterRobot(id));
		// A second unregister returns false, and an unknown id has null state.
		assertFalse(crawler.unregisterRobot(id));
		assertNull(crawler.getRobotState(id));
	}
}
