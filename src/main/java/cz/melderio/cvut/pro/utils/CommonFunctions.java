/*
 * Small static helpers: loading a ribbon icon from the class path, turning a URL path into a
 * single file name by swapping each "/" for the (SLASH) marker and back again, and reading or
 * writing a whole file as UTF-8 text.
 */
package cz.melderio.cvut.pro.utils;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

/**
 * Functions shared by the whole application.
 */
public class CommonFunctions {

	/**
	 * Stands for "/" in the names of saved pages.
	 */
	private static final String SLASH = "(SLASH)";

	/**
	 * @param name File name of an icon in the resources.
	 * @return The icon, sized by the ribbon.
	 */
	public static ResizableIcon getResizableIconFromResources(String name) {
		// The resource is looked up through the class loader, so name is relative to the
		// class-path root and has no leading slash; the icon starts at 32 by 32 and is resized
		// later.
		return ImageWrapperResizableIcon.getIcon(CommonFunctions.class.getClassLoader().getResource(name), new Dimension(32, 32));
	}

	/**
	 * For example, "/news/1.html" becomes "(SLASH)news(SLASH)1.html", and getFileNameWithSlashes
	 * turns it back; the round trip only holds if the path did not already contain the text
	 * "(SLASH)".
	 */
	public static String getFileNameWithoutSlashes(String path) {
		return path.replace("/", SLASH);
	}

	public static String getFileNameWithSlashes(String fileName) {
		return fileName.replace(SLASH, "/");
	}

	/**
	 * @return The UTF-8 content of the file, or an empty text when it cannot be read.
	 */
	public static String getPageContent(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A read failure is only printed, so a caller cannot tell an unreadable file from an
			// empty one.
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Files.write with no options creates the file or truncates an existing one, so earlier
	 * content is replaced.
	 */
	public static void writeContentIntoFile(File file, String content) throws IOException {
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}
}
