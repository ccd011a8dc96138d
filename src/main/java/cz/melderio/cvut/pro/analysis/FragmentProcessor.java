/*
 * Quotes the fragment before compiling, so dots, brackets and other regex characters in it match
 * themselves.
 */
package cz.melderio.cvut.pro.analysis;

import java.util.regex.Pattern;

/**
 * Finds a literal text fragment in the pages.
 */
public class FragmentProcessor extends PatternProcessor {

	public void setSupportValueForProcess(String fragment) {
		setPattern(Pattern.compile(Pattern.quote(fragment)));
	}
}
