/*
 * Tests project handling in SessionService on fresh temporary folders. A new project gets config
 * and results folders and enables the crawl and metric buttons. Opening a folder that is not a
 * project keeps the current project and shows one message. Saved pages go under a folder named
 * after their host, with the URL path turned into a single file name.
 */
package cz.melderio.cvut.pro.controller;

import static cz.melderio.cvut.pro.TestWindow.field;
import static cz.melderio.cvut.pro.TestWindow.newProject;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.melderio.cvut.pro.TestWindow;
import cz.melderio.cvut.pro.gui.ApplicationFrame;
import cz.melderio.cvut.pro.utils.CommonFunctions;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.pushingpixels.flamingo.api.common.JCommandButton;

/**
 * Creating and opening projects, and the folders of saved pages.
 */
public class SessionServiceTest {
	/**
	 * A singleton shared by every test, so each test creates its own project first.
	 */
	private SessionService session = SessionService.getInstance();

	@Test
	public void createdProjectHasItsFoldersAndEnablesTheButtons() throws Exception {
		File project = newProject();

		assertTrue(new File(project, "config").isDirectory());
		assertTrue(new File(project, "results").isDirectory());
		assertEquals(project, session.getSessionRootFolder());
		// Buttons are read from the frame by field name, and the name is the assertion message, so
		// a failure shows which button was disabled.
		for (String button : new String[] { "crawlFromForm", "crawlFromFile", "pageSet", "specificElement", "specificAttribute", "specificElementAttribute", "fragment", "regex", "validity" }) {
			assertTrue(button, ((JCommandButton) field(ApplicationFrame.getInstance(), button)).isEnabled());
		}
	}

	@Test
	public void openingAFolderOpensOnlyAProject() throws Exception {
		File project = newProject();
		File notProject = Files.createTempDirectory("other").toFile();
		// No answers are queued, so the message dialog is closed with OK and recorded.
		TestWindow.answer();
		session.openSession(notProject);
		assertEquals(project, session.getSessionRootFolder());
		assertEquals(1, TestWindow.shown.size());
		assertTrue(TestWindow.shown.get(0).contains("not a project"));

		// Switching to another project first shows that opening project really sets it back as the
		// root.
		newProject();
		session.openSession(project);
		assertEquals(project, session.getSessionRootFolder());
	}

	@Test
	public void pageIsSavedInTheFolderOfItsHost() throws Exception {
		File project = newProject();
		session.savePage("http://localhost:8080/news/1.html", "one");
		session.savePage("http://localhost:8080/", "home");

		File host = new File(project, "localhost");
		assertEquals("one", CommonFunctions.getPageContent(new File(host, "(SLASH)news(SLASH)1.html.html")));
		// The path's slashes are replaced and .html is added: /news/1.html gives
		// (SLASH)news(SLASH)1.html.html, and / gives (SLASH).html.
		assertEquals("home", CommonFunctions.getPageContent(new File(host, "(SLASH).html")));
	}

	@Test
	public void domainFolderIsCreatedClearedAndDeleted() throws Exception {
		File project = newProject();
		assertFalse(session.verifyDomainAlreadyExistsInStorage("example.org"));
		// Clearing a domain folder that does not exist must succeed without creating it.
		session.clearDomainRootFolder("example.org");
		assertFalse(new File(project, "example.org").exists());

		session.createDomainRootFolder("example.org");
		assertTrue(session.domainRootFolderExists("example.org"));
		session.savePage("http://example.org/a", "a");
		session.clearDomainRootFolder("example.org");
		// Clearing keeps the domain folder but leaves it empty.
		assertArrayEquals(new String[0], new File(project, "example.org").list());

		session.deleteDomainRootFolder("example.org");
		assertFalse(session.verifyDomainAlreadyExistsInStorage("example.org"));
	}
}
