/*
 * Drives one anonymous robot through the robots panel's buttons. After each click it checks the
 * state the Crawler reports and the background colour of the selected list cell. A filter that
 * blocks in validate on a semaphore holds the robot between pages, and CrawlerEvents.count tracks
 * its progress. A second test checks the message shown when no robot is selected.
 */
package cz.melderio.cvut.pro.gui;

import static cz.melderio.cvut.pro.TestWindow.field;
import static cz.melderio.cvut.pro.TestWindow.find;
import static cz.melderio.cvut.pro.TestWindow.newProject;
import static cz.melderio.cvut.pro.TestWindow.site;
import static cz.melderio.cvut.pro.TestWindow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.melderio.cvut.pro.CrawlerEvents;
import cz.melderio.cvut.pro.TestWindow;
import cz.melderio.cvut.pro.controller.CrawlerService;
import cz.melderio.cvut.pro.crawler.Crawler;
import cz.melderio.cvut.pro.interfaces.webcrawler.IWebCrawler.RobotState;
import cz.melderio.cvut.pro.interfaces.webcrawler.IWebPagesFilter;
import cz.melderio.cvut.pro.utils.CommonValues;

import java.awt.Component;
import java.io.File;
import java.util.concurrent.Semaphore;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * The robots panel's buttons driving a robot on the stand-in site.
 */
public class RobotsPanelTest {

	@Test
	public void buttonsStartPauseResumeStopAndDeleteTheSelectedRobot() throws Exception {
		File project = newProject();
		RobotsPanel panel = ApplicationFrame.getInstance().getMainPage().getRobotsPanel();
		JList<?> robots = field(panel, "robots");
		Long id = CrawlerService.getInstance().registerAnonymousRobot(site());
		// Every page after the start page waits for a permit, so the test decides when the robot moves on.
		Semaphore permits = new Semaphore(0);
		Crawler.getInstance().addFilter(new IWebPagesFilter() {
			public boolean validate(String url) {
				permits.acquireUninterruptibly();
				return true;
			}

			public boolean[] validateSet(String[] urls) {
				return null;
			}

			public boolean validateContent(String content) {
				return true;
			}
		}, id);
		robots.setSelectedIndex(robots.getModel().getSize() - 1);

		click(panel, "startRobot");
		// After start, the robot handles the start page and then blocks in validate on the next
		// URL; both must be true before waitFor's limit of 10000 runs out.
		assertTrue(waitFor(() -> CrawlerEvents.count(id) == 1 && permits.hasQueuedThreads(), 10000));
		assertState(robots, id, RobotState.RUNNING);

		click(panel, "pauseRobot");
		assertState(robots, id, RobotState.PAUSED);
		// A permit released while paused lets the fetch that was already blocked finish, which
		// raises the count to 2. The half-second sleep then shows that no further page is taken
		// while paused.
		permits.release();
		assertTrue(waitFor(() -> CrawlerEvents.count(id) == 2, 10000));
		Thread.sleep(500);
		assertEquals(2, CrawlerEvents.count(id));

		click(panel, "startRobot");
		assertState(robots, id, RobotState.RUNNING);
		// After resume, the robot moves on until it blocks on the next permit again.
		assertTrue(waitFor(() -> permits.hasQueuedThreads(), 10000));

		click(panel, "stopRobot");
		assertState(robots, id, RobotState.STOPPED);
		// Start on a stopped robot asks to clear its host folder: No leaves both as they are, Yes clears and restarts.
		File pages = new File(project, "localhost");
		TestWindow.answer(JOptionPane.NO_OPTION);
		click(panel, "startRobot");
		// With No, the two pages saved so far stay on disk and the robot stays stopped.
		assertEquals(2, pages.list().length);
		assertState(robots, id, RobotState.STOPPED);
		JTextArea console = field(find(ApplicationFrame.getInstance().getMainPage(), ConsolePanel.class, 0), "area");
		// The console length is noted before the Yes click, so only lines logged by the restart
		// are checked for errors.
		int logged = console.getText().length();
		TestWindow.answer(JOptionPane.YES_OPTION);
		click(panel, "startRobot");
		assertEquals(0, pages.list().length);
		assertState(robots, id, RobotState.RUNNING);
		assertFalse(console.getText().substring(logged).contains("(ERROR)"));
		// A hundred permits let the robot run on without further help from the test until it
		// reports FINISHED.
		permits.release(100);
		assertTrue(waitFor(() -> Crawler.getInstance().getRobotState(id) == RobotState.FINISHED, 10000));
		assertTrue(pages.list().length > 0);

		int robotsBefore = robots.getModel().getSize();
		click(panel, "destroyRobot");
		assertEquals(robotsBefore - 1, robots.getModel().getSize());
		// After destroy, the Crawler no longer knows the robot and reports null as its state.
		assertEquals(null, Crawler.getInstance().getRobotState(id));
	}

	@Test
	public void buttonWithoutSelectedRobotShowsError() throws Exception {
		newProject();
		RobotsPanel panel = ApplicationFrame.getInstance().getMainPage().getRobotsPanel();
		((JList<?>) field(panel, "robots")).clearSelection();
		TestWindow.answer();
		click(panel, "startRobot");
		assertEquals(1, TestWindow.shown.size());
		assertTrue(TestWindow.shown.get(0).startsWith("Vyberte robota ze seznamu."));
	}

	private static void click(RobotsPanel panel, String button) throws Exception {
		((JButton) field(panel, button)).doClick();
	}

	/**
	 * The crawler, the list item and its colour all show the state.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void assertState(JList robots, Long id, RobotState state) {
		assertEquals(state, Crawler.getInstance().getRobotState(id));
		int index = robots.getSelectedIndex();
		// The renderer is asked for the item as neither selected nor focused, so the checked
		// background is the state colour rather than the selection highlight.
		Component cell = robots.getCellRenderer().getListCellRendererComponent(robots, robots.getModel().getElementAt(index), index, false, false);
		assertEquals(CommonValues.stateColors.get(state), cell.getBackground());
	}
}
