/*
 * Collects HTML parse errors instead of pattern matches: each page is parsed with jsoup and every
 * error message is recorded with its position through the shared record step, so no pattern needs
 * to be set.
 */
package cz.melderio.cvut.pro.analysis;

import java.util.Map;

import org.jsoup.parser.ParseError;
import org.jsoup.parser.Parser;

/**
 * Collects the errors jsoup's HTML parser reports for the pages, each message with the positions
 * of its first and last occurrence.
 */
public class ValidityProcessor extends PatternProcessor {

	@Override
	protected void find(String content, Map<String, int[]> found) {
		// Integer.MAX_VALUE lifts the limit on tracked errors, so none is dropped.
		Parser parser = Parser.htmlParser().setTrackErrors(Integer.MAX_VALUE);
		parser.parseInput(content, "");
		for (ParseError error : parser.getErrors()) {
			record(found, error.getErrorMessage(), error.getPosition());
		}
	}
}
