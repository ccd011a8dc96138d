/*
 * Finds every match of a regular expression in a set of page files and keeps, per page, each
 * distinct matched text with the start offsets of its first and last match. Callers set the
 * pattern, add the pages and then call process, which reads each page and fills its map through
 * find and record. Subclasses replace find to collect other kinds of results but reuse record. The
 * processor is also its own result view, so readers always see the maps of the latest run.
 */
package cz.melderio.cvut.pro.analysis;

import cz.melderio.cvut.pro.interfaces.analysis.IAbsoluteResults;
import cz.melderio.cvut.pro.utils.CommonFunctions;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the matches of a pattern in the added pages. For each page it keeps every distinct match
 * with the character offsets of its first and last occurrence.
 */
public class PatternProcessor implements IAbsoluteResults<String> {

	private Pattern pattern;
	/**
	 * Distinct results of each page in the order they were found, with their first and last
	 * position.
	 */
	private Map<File, Map<String, int[]>> results = new LinkedHashMap<File, Map<String, int[]>>();

	public void setPattern(Pattern pattern) {
		this.pattern = pattern;
	}

	public void addPage(File page) {
		// Adding a page starts it with an empty map; adding the same file again replaces its
		// results. Pages keep the order they were added in.
		results.put(page, new LinkedHashMap<String, int[]>());
	}

	public void process() {
		for (Map.Entry<File, Map<String, int[]>> page : results.entrySet()) {
			// Clearing first lets process run again without mixing old and new matches.
			page.getValue().clear();
			find(CommonFunctions.getPageContent(page.getKey()), page.getValue());
		}
	}

	/**
	 * Records every match of the pattern in the content.
	 */
	protected void find(String content, Map<String, int[]> found) {
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			record(found, matcher.group(), matcher.start());
		}
	}

	/**
	 * The first occurrence sets both positions, each later one moves the last position.
	 */
	protected static void record(Map<String, int[]> found, String result, int position) {
		int[] positions = found.get(result);
		if (positions == null) {
			found.put(result, new int[] { position, position });
		} else {
			// Only the last position moves. Example: matches of "ab" at offsets 3, 10 and 25 leave
			// {3, 25}.
			positions[1] = position;
		}
	}

	public IAbsoluteResults<String> getResults() {
		// Returns this object, so the view reads the live maps and changes after a later process
		// call.
		return this;
	}

	@Override
	public File[] getPages() {
		return results.keySet().toArray(new File[0]);
	}

	@Override
	public String[] getResultEnumeration(File page) {
		// The page must have been added, because an unknown page has no map to read.
		return results.get(page).keySet().toArray(new String[0]);
	}

	@Override
	public int[] getSupportValuesForResult(File page, String result) {
		// The returned array is the stored one, so changing it changes the results; a result not
		// found on the page gives null.
		return results.get(page).get(result);
	}
}
