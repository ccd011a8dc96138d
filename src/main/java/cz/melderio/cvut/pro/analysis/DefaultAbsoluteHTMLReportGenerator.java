/*
 * Writes an HTML report directory: once the absolute results, statistic results, location and
 * column labels are set, generateReport empties the target directory, copies a stylesheet into it,
 * writes one table page per analysed file and then a master page linking to each of them. Page
 * tables list every result string with its support values, while the master table pairs each page
 * with the value the statistic results give for it. Both page kinds start from the same jsoup
 * skeleton and are saved through createReportFile, which names each output after the input file's
 * name.
 */
package cz.melderio.cvut.pro.analysis;

import cz.melderio.cvut.pro.interfaces.analysis.IAbsoluteResults;
import cz.melderio.cvut.pro.interfaces.analysis.IReportGenerator;
import cz.melderio.cvut.pro.interfaces.analysis.IStatisticResult;
import cz.melderio.cvut.pro.utils.CommonFunctions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Generates HTML reports (one page per analysed file plus a master page) from absolute and statistic results.
 */
public class DefaultAbsoluteHTMLReportGenerator implements IReportGenerator<IAbsoluteResults<String>, IStatisticResult<String>, String> {

	private IAbsoluteResults<String> absoluteResults;
	private IStatisticResult<String> statisticResults;
	private String reportLocation;
	@SuppressWarnings("unused")
	private String title;
	/**
	 * Header labels for the page tables; there is no default, so setColumns must get a non-empty
	 * array before generateReport, or the header loop fails on null.
	 */
	private String[] columnsLabels;

	@Override
	public void setAbsoluteResults(IAbsoluteResults<String> results) {
		this.absoluteResults = results;
	}

	@Override
	public void setStatisticResults(IStatisticResult<String> staisticResults) {
		this.statisticResults = staisticResults;
		// The statistic object receives whatever absolute results are set at this moment, so
		// setAbsoluteResults has to be called first, otherwise it is handed null.
		this.statisticResults.setAbsoluteResults(absoluteResults);
	}

	@Override
	public void setReportLocation(String path) {
		this.reportLocation = path;
	}

	@Override
	public void generateReport() {
		// Generation needs all three inputs and stops before the directory is touched if any is
		// missing.
		if (absoluteResults == null || statisticResults == null || reportLocation == null) {
			throw new IllegalArgumentException("Results or report location is not set.");
		}
		File location = new File(reportLocation);
		if (!location.exists()) {
			location.mkdirs();
		}
		// Files from an earlier report are removed so stale pages from a previous run don't remain
		// next to the new ones.
		if (location.listFiles().length > 0) {
			deleteAllFiles(location);
		}
		// The stylesheet is copied first because every generated page links style.css relative to
		// its own directory.
		createStyle();
		File[] pages = absoluteResults.getPages();
		for (int i = 0; i < pages.length; i++) {
			generatePageReport(pages[i]);
		}
		// The master page only reads page names and statistic values, so it does not depend on the
		// page files written above.
		generateMasterReport();
	}

	private void generatePageReport(File page) {
		Document report = Jsoup
				.parse("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\"><title></title></head><body><div><h1></h1><table cellspacing='0'><thead></thead><tbody></tbody></table></div></body></html>");
		Element titleElement = report.getElementsByTag("title").get(0);
		titleElement.append(page.getName());
		Element tableElement = report.getElementsByTag("table").get(0);
		Element thead = tableElement.getElementsByTag("thead").get(0);
		// Each page links back to master.html, which is written into the same directory.
		report.getElementsByTag("body").prepend("<a href=\"master.html\">Master</a>");
		StringBuilder tableHeadBuider = new StringBuilder();
		tableHeadBuider.append("<tr>");
		for (int j = 0; j < columnsLabels.length; j++) {
			tableHeadBuider.append(new StringBuilder("<th>").append(columnsLabels[j]).append("</th>").toString());
		}
		tableHeadBuider.append("</tr>");
		thead.append(tableHeadBuider.toString());
		StringBuilder tableBodyBuilder = new StringBuilder();
		// One row per result string: the first cell holds the string with angle brackets escaped
		// so markup shows as text, then one cell per support value; for example "<div id" with
		// values [12, 340] becomes the cells &lt;div id, 12 and 340.
		String[] resultEnums = absoluteResults.getResultEnumeration(page);
		Element tbody = tableElement.getElementsByTag("tbody").get(0);
		for (int j = 0; j < resultEnums.length; j++) {
			int[] supportValues = absoluteResults.getSupportValuesForResult(page, resultEnums[j]);
			StringBuilder lineBuilder = new StringBuilder();
			lineBuilder.append("<tr>");
			lineBuilder.append(new StringBuilder("<td>").append(resultEnums[j].replace("<", "&lt;").replace(">", "&gt;")).append("</td>").toString());
			for (int k = 0; k < supportValues.length; k++) {
				lineBuilder.append(new StringBuilder("<td>").append(supportValues[k]).append("</td>").toString());
			}
			lineBuilder.append("</tr>");
			tableBodyBuilder.append(lineBuilder.toString());
		}
		tbody.append(tableBodyBuilder.toString());
		// Saved as reportLocation plus the analysed file's name, which is exactly the href the
		// master page builds for it.
		createReportFile(page, report.html());
	}

	private void generateMasterReport() {
		Document report = Jsoup
				.parse("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\"><title></title></head><body><div><h1></h1><table cellspacing='0'><thead></thead><tbody></tbody></table></div></body></html>");
		Element titleElement = report.getElementsByTag("title").get(0);
		titleElement.append("Master");
		Element tableElement = report.getElementsByTag("table").get(0);
		Element thead = tableElement.getElementsByTag("thead").get(0);
		Element tbody = tableElement.getElementsByTag("tbody").get(0);
		// Two header cells: the linked file name and its statistic result.
		thead.append("<th>Soubor</th><th>V\u00fdsledek</th>");
		File[] pages = absoluteResults.getPages();
		StringBuilder tableBodyBuilder = new StringBuilder();
		for (int i = 0; i < pages.length; i++) {
			tableBodyBuilder.append("<tr>");
			String pageName = pages[i].getName();
			// The href is the raw file name so it resolves to the page written by
			// generatePageReport; only the visible text passes through
			// CommonFunctions.getFileNameWithSlashes.
			tableBodyBuilder.append(new StringBuilder("<td><a href=\"").append(pageName).append("\">").append(CommonFunctions.getFileNameWithSlashes(pageName)).append("</a></td>").toString());
			tableBodyBuilder.append(new StringBuilder("<td>").append(statisticResults.getResultValueForPage(pages[i])).append("</td>").toString());
			tableBodyBuilder.append("</tr>");
		}
		tbody.append(tableBodyBuilder.toString());
		// createReportFile keeps only the name of this File, so the output ends up as
		// reportLocation/master.html.
		File masterFile = new File(new StringBuilder(reportLocation).append(File.separator).append("master.html").toString());
		createReportFile(masterFile, report.html());
	}

	private void createReportFile(File page, String content) {
		// The path is rebuilt from reportLocation and the name alone, so the directory part of the
		// argument is ignored.
		File pageResult = new File(new StringBuilder(reportLocation).append(File.separator).append(page.getName()).toString());
		// An existing file of that name is deleted and recreated, so a repeated write replaces the
		// old content.
		if (pageResult.exists()) {
			pageResult.delete();
		}
		try {
			pageResult.createNewFile();
			BufferedWriter resultWriter = new BufferedWriter(new FileWriter(pageResult));
			resultWriter.write(content);
			resultWriter.close();
		} catch (IOException e) {
			// A report that cannot be written fails generateReport rather than leaving it incomplete.
			throw new UncheckedIOException(e);
		}
	}

	public void setColumns(String[] columns) {
		// A null or empty array is ignored and any previously set labels stay in place.
		if (columns != null && columns.length > 0) {
			this.columnsLabels = columns;
		}
	}

	public void setPageTitle(String title) {
		this.title = title;
	}

	private void deleteAllFiles(File location) {
		String[] files = location.list();
		// Returns early when list yields null or no entries; otherwise each entry gets a single
		// delete attempt.
		if (files == null || files.length == 0) {
			return;
		}
		File[] listFiles = location.listFiles();
		for (int i = 0; i < listFiles.length; i++) {
			listFiles[i].delete();
		}
	}

	private void createStyle() {
		// The source stylesheet is resolved against the working directory and copied character by
		// character into the report directory; a read or write failure is only printed, and
		// generation continues with pages that link a missing style.css.
		File style = new File("./css/style.css");
		File copyStyle = new File(new StringBuilder(reportLocation).append(File.separator).append("style.css").toString());
		try {
			BufferedReader reader = new BufferedReader(new FileReader(style));
			BufferedWriter writer = new BufferedWriter(new FileWriter(copyStyle));
			int character = -1;
			while ((character = reader.read()) != -1) {
				writer.write((char) character);
			}
			writer.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sample run: four saved pages are processed by FragmentProcessor with "<div id" as the
	 * support value, then a report is written under the user's home directory, with absolute
	 * results set before statistic results as setStatisticResults requires.
	 */
	public static void main(String[] args) {
		File page1 = new File(new StringBuilder(System.getProperty("user.home")).append(File.separator).append("MySession").append(File.separator).append("www.tutorial-site.example").append(File.separator)
				.append("(SLASH)author(SLASH)jdoe(SLASH)page(SLASH)6(SLASH).html").toString());
		File page2 = new File(new StringBuilder(System.getProperty("user.home")).append(File.separator).append("MySession").append(File.separator).append("www.tutorial-site.example").append(File.separator)
				.append("(SLASH)ant(SLASH)ant-and-junit-task-example(SLASH).html").toString());
		File page3 = new File(new StringBuilder(System.getProperty("user.home")).append(File.separator).append("MySession").append(File.separator).append("www.tutorial-site.example").append(File.separator)
				.append("(SLASH)ant(SLASH)ant-spring-mvc-and-war-file-example(SLASH).html").toString());
		File page4 = new File(new StringBuilder(System.getProperty("user.home")).append(File.separator).append("MySession").append(File.separator).append("www.tutorial-site.example").append(File.separator)
				.append("(SLASH)ant(SLASH)how-to-install-apache-ant-on-windows(SLASH).html").toString());

		FragmentProcessor processor = new FragmentProcessor();
		processor.setSupportValueForProcess("<div id");
		processor.addPage(page1);
		processor.addPage(page2);
		processor.addPage(page3);
		processor.addPage(page4);
		processor.process();

		DefaultAbsoluteHTMLReportGenerator generator = new DefaultAbsoluteHTMLReportGenerator();

		generator.setReportLocation(new StringBuilder(System.getProperty("user.home")).append(File.separator).append("MySession").append(File.separator).append("results").append(File.separator)
				.append("www.tutorial-site.example").toString());
		generator.setPageTitle("Page validity report");
		generator.setAbsoluteResults(processor.getResults());
		generator.setStatisticResults(new DefaultRatioStatisticResults(processor.getResults()));
		generator.setColumns(new String[] { "Result", "First position", "Last position" });
		generator.generateReport();
	}

}
