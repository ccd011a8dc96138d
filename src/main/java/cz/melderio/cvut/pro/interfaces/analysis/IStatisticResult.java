/*
 * Derives one number per page from a set of absolute results that can be replaced at any time.
 */
package cz.melderio.cvut.pro.interfaces.analysis;

import java.io.File;

/**
 * One value per page computed from absolute results.
 *
 * @param <T> type of one absolute result
 */
public interface IStatisticResult<T> {

	void setAbsoluteResults(IAbsoluteResults<T> results);

	double getResultValueForPage(File page);
}
