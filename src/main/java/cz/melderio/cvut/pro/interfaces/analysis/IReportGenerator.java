/*
 * Writes a report once its absolute results, statistic results and location are set;
 * AnalyzeService calls every setter before generateReport.
 */
package cz.melderio.cvut.pro.interfaces.analysis;

/**
 * Writes a report of absolute and statistic results to a location.
 *
 * @param <A> absolute results
 * @param <S> statistic results
 * @param <L> report location
 */
public interface IReportGenerator<A, S, L> {

	void setAbsoluteResults(A results);

	void setStatisticResults(S results);

	void setReportLocation(L location);

	void generateReport();
}
