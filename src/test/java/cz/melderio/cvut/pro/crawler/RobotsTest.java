/*
 * Runs robots against the local HTTP site and checks what they save in the project. An anonymous
 * robot saves each page of its host once and nothing under 127.0.0.1. A filter keeps its pages out
 * until it is removed and the robot is reset. A signed robot with a wrong password ends
 * LOGIN_FAILED, and a URL's # fragment is cut off.
 */
package cz.melderio.cvut.pro.crawler;

import static cz.melderio.cvut.pro.TestWindow.newProject;
import static cz.melderio.cvut.pro.TestWindow.site;
import static cz.melderio.cvut.pro.TestWindow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.melderio.cvut.pro.CrawlerEvents;
import cz.melderio.cvut.pro.controller.CrawlerService;
import cz.melderio.cvut.pro.interfaces.webcrawler.IForm;
import cz.melderio.cvut.pro.interfaces.webcrawler.IWebCrawler.RobotState;
import cz.melderio.cvut.pro.interfaces.webcrawler.IWebPagesFilter;

import java.io.File;
import java.util.Set;

import org.junit.Test;

/**
 * Robots run by the crawler on the stand-in site, saving through the program's services.
 */
public class RobotsTest {
	private CrawlerService service = CrawlerService.getInstance();

	@Test
	public void anonymousRobotSavesEachPageOfItsHostOnce() throws Exception {
		File project = newProject();
		// site() gives a localhost address, so pages are saved under a localhost folder.
		Long id = service.registerAnonymousRobot(site());
		service.startRobot(id);

		assertTrue(waitFor(() -> service.getRobotState(id) == RobotState.FINISHED, 20000));
		// Five pages are expected, the login page among them, named from their URL paths in the
		// (SLASH) form.
		assertEquals(Set.of("(SLASH).html", "(SLASH)news(SLASH)1.html.html", "(SLASH)news(SLASH)2.html.html", "(SLASH)about.html.html", "(SLASH)login.html"),
				Set.of(new File(project, "localhost").list()));
		assertFalse(new File(project, "127.0.0.1").exists());
		// Five downloads for five files, and a single download of news/1.html, show that no page
		// was fetched twice.
		assertEquals(5, CrawlerEvents.count(id));
		assertEquals(1, CrawlerEvents.count(id, site() + "news/1.html"));
	}

	@Test
	public void addedFilterKeepsItsPagesFromBeingSavedUntilRemoved() throws Exception {
		File about = new File(newProject(), "localhost/(SLASH)about.html.html");
		Crawler crawler = Crawler.getInstance();
		Long id = crawler.registerAnonymousRobot(site());
		// Rejects only URLs ending in /about.html; validateSet returns a fresh array, whose
		// entries default to false.
		IWebPagesFilter noAbout = new IWebPagesFilter() {
			public boolean validate(String url) {
				return !url.endsWith("/about.html");
			}

			public boolean[] validateSet(String[] urls) {
				return new boolean[urls.length];
			}

			public boolean validateContent(String content) {
				return true;
			}
		};
		// Added before start, so the first run already leaves the about page out.
		crawler.addFilter(noAbout, id);
		crawler.start(id);
		assertTrue(waitFor(() -> crawler.getRobotState(id) == RobotState.FINISHED, 20000));
		// Another saved page shows that the run did save pages, so the missing about page is due
		// to the filter.
		assertTrue(new File(about.getParentFile(), "(SLASH)news(SLASH)2.html.html").exists());
		assertFalse(about.exists());

		crawler.removeFilter(noAbout, id);
		// With the filter removed, a reset runs the robot again, and about.html is then expected
		// to be saved.
		crawler.resetRobot(id);
		assertTrue(waitFor(() -> about.exists() && crawler.getRobotState(id) == RobotState.FINISHED, 20000));
	}

	@Test
	public void signedRobotWithWrongPasswordEndsLoginFailed() throws Exception {
		File project = newProject();
		// The site started by site() accepts only alice with secret, so this password must fail.
		Long id = service.registerSignedRobot(site() + "login", "alice", "wrong", loginForm());
		service.startRobot(id);

		assertTrue(waitFor(() -> service.getRobotState(id) == RobotState.LOGIN_FAILED, 20000));
		// Pages behind the login must not be saved after a failed sign-in.
		assertFalse(new File(project, "localhost/(SLASH)private(SLASH)index.html.html").exists());
	}

	@Test
	public void fragmentIsCutFromURLs() {
		// The robot is built directly with id -1 and never registered; it is needed only for its
		// URL preprocessor.
		AbstractRobot.URLPreprocessor preprocessor = new AnonymousRobot(Crawler.getInstance(), -1L).preprocessor;
		// Everything from # on is removed, and the text before it is kept even when it repeats the
		// fragment name, as with section.
		assertEquals("http://h/page", preprocessor.deleteRedundancySubstrings("http://h/page#top"));
		assertEquals("http://h/section/page", preprocessor.deleteRedundancySubstrings("http://h/section/page#section"));
		assertEquals("http://h/b/", preprocessor.deleteRedundancySubstrings("http://h/b/#x"));
		assertEquals("http://h/b", preprocessor.deleteRedundancySubstrings("http://h/b"));
	}

	/**
	 * @return The form of the stand-in site's login page.
	 */
	public static IForm loginForm() throws Exception {
		IForm form = CrawlerService.getInstance().getNewForm();
		// Each XPath finds a part of the site's login page by its element id.
		form.setFormXPath("//form[@id='loginForm']");
		form.setUsernameInputXPath("//input[@id='user']");
		form.setPasswordInputXPath("//input[@id='password']");
		form.setSubmitXPath("//input[@id='submit']");
		// ApplicationFrameTest checks that a robot with this form never saves the logout page.
		form.setLogoutLink(site() + "logout");
		return form;
	}
}
