/*
 * Runs the analysis service over a pages folder that holds two saved pages and reads each report
 * back through ReportTableResolver as rows of strings. One page has mixed-case tags and
 * attributes; the other is a plain valid document. Metric types are passed as numbers, matching
 * the test names: 0 validity, 1 element, 2 attribute, 3 element with attribute, 4 fragment and 5
 * regex. Each page gets a report file of the same name, and master.html holds one row per page.
 */
package cz.melderio.cvut.pro.analysis;

import static cz.melderio.cvut.pro.TestWindow.newProject;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.melderio.cvut.pro.controller.AnalyzeService;
import cz.melderio.cvut.pro.gui.ReportTableResolver;
import cz.melderio.cvut.pro.utils.CommonFunctions;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/**
 * The six metrics run over a folder of saved pages, read back from their reports.
 */
public class MetricsTest {
	/**
	 * Mixes DIV with div and href with HREF, puts frag in twice, and has data-href, which the
	 * attribute test expects not to count as href.
	 */
	private static final String PAGE = "<html><body><DIV id=\"a\"><a href=\"/x\">frag</a><a name=\"n\">x</a><a data-href=\"z\">y</a></DIV>"
			+ "<div class='b'><p HREF='y'>frag</span></p></div></body></html>";
	/**
	 * Contains none of the searched text, so every metric, validity included, is expected to give
	 * it no rows.
	 */
	private static final String VALID = "<!DOCTYPE html><html><head><title>t</title></head><body><p>ok</p></body></html>";
	private File pages;

	@Before
	public void savePages() throws Exception {
		// newProject gives each test a fresh temporary project, so reports from earlier tests do
		// not mix in.
		pages = new File(newProject(), "pages");
		pages.mkdir();
		// Page files use the (SLASH) form of a path, and their report files take the same names.
		CommonFunctions.writeContentIntoFile(new File(pages, "(SLASH)a.html.html"), PAGE);
		CommonFunctions.writeContentIntoFile(new File(pages, "(SLASH)b.html.html"), VALID);
	}

	@Test
	public void elementFindsItsOpeningTagsWithoutRegardToCase() {
		assertRows(1, "div", null, "<DIV id=\"a\">", "<div class='b'>");
	}

	@Test
	public void attributeFindsItWithItsValue() {
		assertRows(2, "href", null, "href=\"/x\"", "HREF='y'");
	}

	@Test
	public void elementWithAttributeFindsOnlyTagsCarryingIt() {
		assertRows(3, "A", "href", "<a href=\"/x\">");
	}

	@Test
	public void fragmentFindsLiteralTextWithFirstAndLastPosition() {
		String[][] rows = rows(4, "frag", null, "(SLASH)a.html.html");
		// A fragment row holds the text with its first and last index; frag occurs twice but gives
		// a single row.
		assertArrayEquals(new String[] { "frag", "" + PAGE.indexOf("frag"), "" + PAGE.lastIndexOf("frag") }, rows[0]);
		assertEquals(1, rows.length);
	}

	@Test
	public void regexFindsItsMatches() {
		// "<a data-href=" is not a match, because [a-z]+ stops at the hyphen and no "=" follows.
		assertRows(5, "<a [a-z]+=", null, "<a href=", "<a name=");
	}

	@Test
	public void validityListsTheParseErrorsOfInvalidPagesOnly() {
		// The invalid page gives one parse-error row and the valid page none.
		assertEquals(1, rows(0, "", null, "(SLASH)a.html.html").length);
		assertEquals(0, rows(0, "", null, "(SLASH)b.html.html").length);
		String[][] master = rows(0, "", null, "master.html");
		// master.html names each page with real slashes and gives 1.0 for the page with an error
		// and 0.0 for the valid page.
		assertArrayEquals(new String[] { "/a.html.html", "1.0" }, master[0]);
		assertArrayEquals(new String[] { "/b.html.html", "0.0" }, master[1]);
	}

	@Test
	public void ratioIsShareOfAllResults() {
		// The processor is reused: a new search value followed by process again is expected to
		// change what the earlier ratio object reports.
		PatternProcessor processor = new FragmentProcessor();
		((FragmentProcessor) processor).setSupportValueForProcess("i");
		processor.addPage(new File(pages, "(SLASH)a.html.html"));
		processor.addPage(new File(pages, "(SLASH)b.html.html"));
		processor.process();
		DefaultRatioStatisticResults ratio = new DefaultRatioStatisticResults(processor.getResults());
		// Each value is a page's share of all results, expected here to be 0.5 for page a.
		assertEquals(0.5, ratio.getResultValueForPage(new File(pages, "(SLASH)a.html.html")), 0);

		((FragmentProcessor) processor).setSupportValueForProcess("nowhere");
		processor.process();
		// With no results at all, the expected ratio is 0 rather than NaN.
		assertEquals(0, ratio.getResultValueForPage(new File(pages, "(SLASH)b.html.html")), 0);
	}

	@Test
	public void reportDemoWritesReportOfItsFourPages() throws Exception {
		String home = System.getProperty("user.home");
		File session = new File(pages.getParentFile(), "MySession");
		File site = new File(session, "www.tutorial-site.example");
		site.mkdirs();
		String[] names = { "(SLASH)author(SLASH)jdoe(SLASH)page(SLASH)6(SLASH).html", "(SLASH)ant(SLASH)ant-and-junit-task-example(SLASH).html",
				"(SLASH)ant(SLASH)ant-spring-mvc-and-war-file-example(SLASH).html", "(SLASH)ant(SLASH)how-to-install-apache-ant-on-windows(SLASH).html" };
		for (String name : names) {
			CommonFunctions.writeContentIntoFile(new File(site, name), "<div id=\"x\"><div id=\"y\">");
		}
		// The demo's main looks for its session under user.home, so the property points at the
		// project folder during the call and is restored in finally, even if main throws.
		System.setProperty("user.home", pages.getParent());
		try {
			DefaultAbsoluteHTMLReportGenerator.main(new String[0]);
		} finally {
			System.setProperty("user.home", home);
		}
		File report = new File(session, "results/www.tutorial-site.example");
		assertEquals(4, read(new File(report, "master.html")).length);
		// Each page holds two "<div id" matches, at index 0 and at index 12, just after the first
		// 12-character tag.
		assertArrayEquals(new String[] { "<div id", "0", "12" }, read(new File(report, names[0]))[0]);
		assertTrue(new File(report, "style.css").exists());
	}

	private void assertRows(int type, String value, String attribute, String... results) {
		String[][] rows = rows(type, value, attribute, "(SLASH)a.html.html");
		assertEquals(results.length, rows.length);
		for (int i = 0; i < results.length; i++) {
			assertEquals(results[i], rows[i][0]);
			// Positions are checked against indexOf in PAGE, so each expected result must be its
			// own first occurrence there.
			assertEquals("" + PAGE.indexOf(results[i]), rows[i][1]);
		}
		// Every metric checked here must give no rows for the valid page.
		assertEquals(0, rows(type, value, attribute, "(SLASH)b.html.html").length);
	}

	private String[][] rows(int type, String value, String attribute, String reportFile) {
		// Each call runs the metric again and returns its report folder.
		File report = AnalyzeService.getInstance().analyze(type, pages, value, attribute);
		return read(new File(report, reportFile));
	}

	private static String[][] read(File reportFile) {
		ReportTableResolver resolver = new ReportTableResolver();
		resolver.setFileToResolve(reportFile);
		resolver.resolve();
		return resolver.getValues();
	}
}
