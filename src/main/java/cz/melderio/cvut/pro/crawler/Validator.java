/*
 * Filters candidate URLs for a crawler robot. A URL passes only if it parses, uses http or https,
 * has exactly the robot's host, is not in the visited set and the subclass's check on URLs waiting
 * to be visited accepts it.
 */
package cz.melderio.cvut.pro.crawler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;

/**
 * <h1>Validator</h1>
 * Decides whether a robot may visit a URL: only http(s) pages of the robot's
 * base host that it has not visited yet and that the robot does not already
 * plan to visit.
 */
abstract class Validator {
    /**
     * Host the robot is bound to.
     */
    protected String baseURL;
    /**
     * The robot's own set of visited URLs, shared, so later visits are seen.
     */
    protected HashSet<String> visitedURLs;

    Validator(String baseURL, HashSet<String> visitedURLs) {
        this.baseURL = baseURL;
        this.visitedURLs = visitedURLs;
    }

    /**
     * Runs every check on the given URL.
     *
     * @param url An absolute URL.
     * @return True if the robot may visit the URL.
     */
    boolean validateAll(String url) {
        try {
            URL parsed = new URL(url);
            String protocol = parsed.getProtocol();
            if (!protocol.equals("http") && !protocol.equals("https")) {
                return false;
            }
            if (!parsed.getHost().equals(baseURL) || visitedURLs.contains(url)) {
                return false;
            }
        } catch (MalformedURLException e) {
            return false;
        }
        // The subclass check runs last, only for URLs that passed the checks above.
        return validateNotAssignedToVisit(url);
    }

    /**
     * @param url An absolute URL.
     * @return True if the URL is not yet waiting to be visited.
     */
    abstract boolean validateNotAssignedToVisit(String url);
}
