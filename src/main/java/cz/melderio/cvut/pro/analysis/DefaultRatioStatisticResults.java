/*
 * Turns the absolute results of a metric into one share per page: the number of distinct results
 * on the page divided by the number on all pages together. The results can be replaced after
 * construction through the setter.
 */
package cz.melderio.cvut.pro.analysis;

import cz.melderio.cvut.pro.interfaces.analysis.IAbsoluteResults;
import cz.melderio.cvut.pro.interfaces.analysis.IStatisticResult;

import java.io.File;

/**
 * Share of each page in all results: the number of the page's results divided by the number of
 * results of all pages together.
 */
public class DefaultRatioStatisticResults implements IStatisticResult<String> {

	private IAbsoluteResults<String> results;

	public DefaultRatioStatisticResults(IAbsoluteResults<String> results) {
		this.results = results;
	}

	@Override
	public void setAbsoluteResults(IAbsoluteResults<String> results) {
		this.results = results;
	}

	@Override
	public double getResultValueForPage(File page) {
		int total = 0;
		for (File analysed : results.getPages()) {
			total += results.getResultEnumeration(analysed).length;
		}
		// The total is recounted on every call, and an empty set gives 0 instead of dividing by
		// zero. Example: pages with 3 and 1 results give 3 / 4 = 0.75 for the first page.
		return total == 0 ? 0 : (double) results.getResultEnumeration(page).length / total;
	}
}
