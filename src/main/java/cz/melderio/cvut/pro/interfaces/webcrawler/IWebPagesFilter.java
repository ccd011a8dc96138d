/*
 * Checks supplied by the caller of the crawler: one URL, a batch of URLs with one answer each, and
 * a page's content.
 */
package cz.melderio.cvut.pro.interfaces.webcrawler;

/**
 * Filter of web pages handed to a robot by the caller of the crawler. Each method returns true
 * for an accepted page.
 */
public interface IWebPagesFilter {

	boolean validate(String url);

	boolean[] validateSet(String[] urls);

	boolean validateContent(String content);
}
