/*
 * Turns a metric type and the user's values into a processor, feeds it the files of one page
 * folder, runs it and has the HTML report generator write the results into the project's results
 * folder. Types 1 to 3 build regular expressions around quoted values, type 4 matches a literal
 * fragment, type 0 collects parse errors and type 5 compiles the user's expression as it is. The
 * same processor supplies both the absolute results and the ratio statistic of the report.
 */
package cz.melderio.cvut.pro.controller;

import cz.melderio.cvut.pro.analysis.DefaultAbsoluteHTMLReportGenerator;
import cz.melderio.cvut.pro.analysis.DefaultRatioStatisticResults;
import cz.melderio.cvut.pro.analysis.FragmentProcessor;
import cz.melderio.cvut.pro.analysis.PatternProcessor;
import cz.melderio.cvut.pro.analysis.ValidityProcessor;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Runs the metrics over the saved pages of a project folder and writes their reports.
 * Singleton (use getInstance())
 */
public class AnalyzeService {
	/**
	 * Name of each metric by its type code, used in the name of its report folder.
	 */
	private static final String[] METRICS = { "validity", "element", "attribute", "elementAttribute", "fragment", "regex" };
	private static AnalyzeService analyzeService;

	public static AnalyzeService getInstance() {
		if (analyzeService == null) {
			analyzeService = new AnalyzeService();
		}
		return analyzeService;
	}

	private AnalyzeService() {
	}

	/**
	 * Analyses every page of the folder and writes the report into results/&lt;folder&gt;_&lt;metric&gt;.
	 * 
	 * @param type Metric: 0 validity, 1 element, 2 attribute, 3 element with attribute, 4 fragment, 5 regex.
	 * @param folder Folder of saved pages.
	 * @param value Element, attribute, fragment or regular expression the metric looks for.
	 * @param attribute Attribute the element must carry (type 3 only).
	 * @return Folder of the written report.
	 * @throws java.util.regex.PatternSyntaxException When the regular expression is invalid.
	 */
	public File analyze(int type, File folder, String value, String attribute) {
		// Types 1, 2, 3 and 5 keep this plain processor and only set its pattern; types 0 and 4
		// replace it.
		PatternProcessor processor = new PatternProcessor();
		if (type == 0) {
			processor = new ValidityProcessor();
		} else if (type == 1) {
			// The lookahead after the name stops prefix matches: for "a" it matches "<a href='x'>"
			// and "<a/>" but not "<abbr>", and the match runs to the closing ">".
			processor.setPattern(Pattern.compile("<" + Pattern.quote(value) + "(?=[\\s/>])[^>]*>", Pattern.CASE_INSENSITIVE));
		} else if (type == 2) {
			// The lookbehind needs whitespace before the name, so "id" does not match inside
			// "data-id"; the match includes the value in double quotes, single quotes or bare.
			processor.setPattern(Pattern.compile("(?<=\\s)" + Pattern.quote(value) + "\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", Pattern.CASE_INSENSITIVE));
		} else if (type == 3) {
			// The attribute may sit anywhere in the tag, and the lookahead after it rejects longer
			// names, so attribute "href" does not match "hreflang".
			processor.setPattern(Pattern.compile("<" + Pattern.quote(value) + "\\s[^>]*?(?<=\\s)" + Pattern.quote(attribute) + "(?=[\\s=/>])[^>]*>", Pattern.CASE_INSENSITIVE));
		} else if (type == 4) {
			FragmentProcessor fragmentProcessor = new FragmentProcessor();
			fragmentProcessor.setSupportValueForProcess(value);
			processor = fragmentProcessor;
		} else {
			// The user's expression is compiled unquoted, so a PatternSyntaxException can only
			// come from this branch.
			processor.setPattern(Pattern.compile(value));
		}

		File[] pages = folder.listFiles();
		// Sorting adds the pages in path order, which the processor keeps in its results.
		Arrays.sort(pages);
		for (File page : pages) {
			// Subfolders are skipped; only files are analysed.
			if (page.isFile()) {
				processor.addPage(page);
			}
		}
		processor.process();

		// Example: folder "example.org" with type 1 gives the report folder
		// results/example.org_element under the project root.
		File report = new File(new File(SessionService.getInstance().getSessionRootFolder(), "results"), folder.getName() + "_" + METRICS[type]);
		DefaultAbsoluteHTMLReportGenerator generator = new DefaultAbsoluteHTMLReportGenerator();
		generator.setReportLocation(report.getPath());
		generator.setPageTitle(METRICS[type]);
		generator.setAbsoluteResults(processor.getResults());
		generator.setStatisticResults(new DefaultRatioStatisticResults(processor.getResults()));
		generator.setColumns(new String[] { "Result", "First position", "Last position" });
		generator.generateReport();
		return report;
	}
}
