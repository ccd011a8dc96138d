/*
 * Drives a PageSetDownloader through its buttons. The values queued with TestWindow.answer are
 * used in click order: four page URLs for the four add clicks, then the folder name for the create
 * click. The download then writes each page that answers into that folder under the project. A
 * page passed straight to pageDownloaded must land in the same folder under the same naming.
 */
package cz.melderio.cvut.pro.gui;

import static cz.melderio.cvut.pro.TestWindow.field;
import static cz.melderio.cvut.pro.TestWindow.newProject;
import static cz.melderio.cvut.pro.TestWindow.site;
import static org.junit.Assert.assertEquals;

import cz.melderio.cvut.pro.TestWindow;
import cz.melderio.cvut.pro.utils.CommonFunctions;

import java.io.File;
import java.util.Set;

import javax.swing.JButton;

import org.junit.Test;

/**
 * Downloading a page set into a target folder of the project.
 */
public class PageSetDownloaderTest {

	@Test
	public void pagesThatAnswerAreSavedInTheChosenFolder() throws Exception {
		File project = newProject();
		String site = site();
		PageSetDownloader downloader = new PageSetDownloader(ApplicationFrame.getInstance().getTextResolver());
		TestWindow.answer(site + "about.html", site + "missing.html", site + "notes.txt", site + "news/1.html", "set");
		click(downloader, "addPageButton");
		click(downloader, "addPageButton");
		click(downloader, "addPageButton");
		click(downloader, "addPageButton");
		click(downloader, "createFolderButton");
		click(downloader, "downloadButton");

		String prefix = CommonFunctions.getFileNameWithoutSlashes(site.replace("http://", ""));
		// Each file name is the URL without its scheme, with slashes turned into (SLASH) and .html
		// appended even after an existing extension, so news/1.html becomes prefix +
		// news(SLASH)1.html.html. The plain text page is saved the same way, and missing.html gets
		// no file.
		assertEquals(Set.of(prefix + "about.html.html", prefix + "notes.txt.html", prefix + "news(SLASH)1.html.html"), Set.of(new File(project, "set").list()));
		assertEquals(true, CommonFunctions.getPageContent(new File(project, "set/" + prefix + "about.html.html")).contains("<h1>About</h1>"));

		// A page handed to the downloader itself goes into the same folder.
		assertEquals(true, downloader.pageDownloaded(site + "news/2.html", true, "<h1>News 2</h1>"));
		assertEquals("<h1>News 2</h1>", CommonFunctions.getPageContent(new File(project, "set/" + prefix + "news(SLASH)2.html.html")));
	}

	/**
	 * Buttons are fetched by field name through TestWindow.field and clicked with doClick, which
	 * runs their listeners before returning.
	 */
	private static void click(PageSetDownloader downloader, String button) throws Exception {
		((JButton) field(downloader, button)).doClick();
	}
}
