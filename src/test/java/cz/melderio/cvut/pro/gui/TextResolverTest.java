/*
 * Checks the two language files in two ways. Picking a language with the localeSettings button
 * stores the choice, so only a TextResolver created later uses it. Every key the sources pass to
 * getProperty must exist in both files. Both tests switch back to English in finally, because the
 * stored choice outlasts the test and would change the texts that other tests expect.
 */
package cz.melderio.cvut.pro.gui;

import static cz.melderio.cvut.pro.TestWindow.field;
import static cz.melderio.cvut.pro.TestWindow.newProject;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cz.melderio.cvut.pro.TestWindow;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.pushingpixels.flamingo.api.common.JCommandButton;

/**
 * Texts of the two languages and the choice of language.
 */
public class TextResolverTest {

	@Test
	public void chosenLanguageIsUsedFromTheNextStart() throws Exception {
		newProject();
		// SELECT_FIRST picks the first language offered, which the assertion below shows to be
		// Czech.
		TestWindow.answer(TestWindow.SELECT_FIRST);
		try {
			((JCommandButton) field(ApplicationFrame.getInstance(), "localeSettings")).doActionClick();
			assertEquals("Konec", new TextResolver().getProperty("menu.exit"));
			// The running frame keeps the resolver it already has, so it still answers in English.
			assertEquals("Exit", ApplicationFrame.getInstance().getTextResolver().getProperty("menu.exit"));
			assertEquals("Message The language will change after the application is restarted.", TestWindow.shown.get(1));
		} finally {
			new TextResolver().changeLanguage(new File("lang/en.properties"));
		}
		assertEquals("Exit", new TextResolver().getProperty("menu.exit"));
	}

	@Test
	public void everyLanguageHoldsEveryKeyTheCodeReads() throws IOException {
		File[] languages = new TextResolver().getLangFiles();
		assertArrayEquals(new File[] { new File("lang/cs.properties"), new File("lang/en.properties") }, languages);
		// Matches calls such as textResolver.getProperty("menu.exit") or
		// TextResolver().getProperty("menu.exit"), and group 2 is the key. Keys are limited to
		// letters and dots, so keys that are built at run time or contain other characters are not
		// checked.
		Pattern key = Pattern.compile("[tT]extResolver(\\(\\))?\\.getProperty\\(\"([a-zA-Z.]+)\"\\)");
		try (Stream<Path> sources = Stream.concat(Files.walk(Paths.get("001_pro")), Files.walk(Paths.get("src/main")))) {
			for (Path source : (Iterable<Path>) sources.filter(path -> path.toString().endsWith(".java"))::iterator) {
				Matcher matcher = key.matcher(new String(Files.readAllBytes(source)));
				while (matcher.find()) {
					for (File language : languages) {
						new TextResolver().changeLanguage(language);
						assertNotNull(language + " " + matcher.group(2), new TextResolver().getProperty(matcher.group(2)));
					}
				}
			}
		} finally {
			new TextResolver().changeLanguage(new File("lang/en.properties"));
		}
	}
}
