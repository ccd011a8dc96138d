/*
 * Checks the ribbon's load-robot button. A config file written for the local site's login lets the
 * loaded robot sign in and save each private page once, without saving the logout page. With no
 * file chosen, the button shows a message and creates no robot.
 */
package cz.melderio.cvut.pro.gui;

import static cz.melderio.cvut.pro.TestWindow.field;
import static cz.melderio.cvut.pro.TestWindow.newProject;
import static cz.melderio.cvut.pro.TestWindow.site;
import static cz.melderio.cvut.pro.TestWindow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cz.melderio.cvut.pro.CrawlerEvents;
import cz.melderio.cvut.pro.TestWindow;
import cz.melderio.cvut.pro.controller.CrawlerService;
import cz.melderio.cvut.pro.crawler.RobotsTest;
import cz.melderio.cvut.pro.parser.ConfigFileParser;

import java.io.File;

import org.junit.Test;
import org.pushingpixels.flamingo.api.common.JCommandButton;

/**
 * The ribbon's buttons of the main window.
 */
public class ApplicationFrameTest {

	@Test
	public void robotLoadedFromConfigSignsInAndSavesThePagesBehindTheLogin() throws Exception {
		File project = newProject();
		// Writes the login form, login URL and right credentials into the project's config folder,
		// as the file the button's dialog then lists.
		new ConfigFileParser().generateConfigFile(RobotsTest.loginForm(), new File(project, "config/site.xml").getPath(), site() + "login", "alice", "secret");
		int robots = CrawlerEvents.created.size();
		// SELECT_FIRST chooses the first listed config file, here the only one.
		TestWindow.answer(TestWindow.SELECT_FIRST);
		((JCommandButton) field(ApplicationFrame.getInstance(), "crawlFromFile")).doActionClick();
		// Exactly one new robot shows that the file was loaded; its id is the last one created.
		assertEquals(robots + 1, CrawlerEvents.created.size());

		Long id = CrawlerEvents.lastRobot();
		CrawlerService.getInstance().startRobot(id);
		File host = new File(project, "localhost");
		String[] pages = { "(SLASH)private(SLASH)index.html.html", "(SLASH)private(SLASH)profile.html.html", "(SLASH)private(SLASH)docs(SLASH)a.html.html",
				"(SLASH)private(SLASH)docs(SLASH)b.html.html" };
		assertTrue(waitFor(() -> {
			for (String page : pages) {
				if (!new File(host, page).exists()) {
					return false;
				}
			}
			return true;
		}, 20000));
		// The extra second gives a late logout fetch time to appear before checking that it was
		// not saved.
		Thread.sleep(1000);
		assertFalse(new File(host, "(SLASH)logout.html").exists());
		assertEquals(1, CrawlerEvents.count(id, site() + "private/docs/a.html"));
		assertEquals(1, CrawlerEvents.count(id, site() + "private/docs/b.html"));

		// Started again after its run, the robot crawls on a thread of its own, not on the caller's.
		long downloaded = CrawlerEvents.count(id);
		CrawlerService.getInstance().startRobot(id);
		assertTrue(waitFor(() -> CrawlerEvents.count(id) > downloaded, 10000));
		// downloadThreads holds the thread of the robot's latest download, which must not be this
		// test's thread.
		assertNotEquals(Thread.currentThread(), CrawlerEvents.downloadThreads.get(id));
	}

	@Test
	public void loadingRobotWithoutChosenFileShowsMessage() throws Exception {
		newProject();
		int robots = CrawlerEvents.created.size();
		TestWindow.answer();
		((JCommandButton) field(ApplicationFrame.getInstance(), "crawlFromFile")).doActionClick();
		assertEquals(robots, CrawlerEvents.created.size());
		// The first dialog, the file choice, is answered with OK and no selection; the second must
		// be the message that starts with No file selected.
		assertEquals(2, TestWindow.shown.size());
		assertTrue(TestWindow.shown.get(1).startsWith("No file selected."));
	}
}
