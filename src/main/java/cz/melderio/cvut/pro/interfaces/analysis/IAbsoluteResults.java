/*
 * Read view of a metric's results: the analysed pages, the distinct results of each page and an
 * array of int values attached to each result.
 */
package cz.melderio.cvut.pro.interfaces.analysis;

import java.io.File;

/**
 * Results of a metric for every analysed page.
 *
 * @param <T> type of one result
 */
public interface IAbsoluteResults<T> {

	/**
	 * Pages in the order the producer keeps them.
	 */
	File[] getPages();

	/**
	 * @return the distinct results found on the page
	 */
	T[] getResultEnumeration(File page);

	/**
	 * @return the values that go with the result on the page
	 */
	int[] getSupportValuesForResult(File page, T result);
}
