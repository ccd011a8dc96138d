package cz.melderio.cvut.pro.crawler;

import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.SgmlPage;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.DomAttr;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import cz.melderio.cvut.pro.interfaces.webcrawler.IWebCrawler.RobotState;
import cz.melderio.cvut.pro.interfaces.webcrawler.IWebPagesFilter;
import cz.melderio.cvut.pro.logger.SystemLogger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Anonymous robot
 * 
 *
 */
class AnonymousRobot extends AbstractRobot {

	protected FilterChain filters = new FilterChain();
	protected Queue<String> urlsToVisit;

	public AnonymousRobot(Crawler controller, Long robotID) {
		super(controller, robotID);
		this.visitedURLs = new HashSet<String>();
		// PriorityQueue hands out URLs in natural String order, not in the order the links were
		// found.
		this.urlsToVisit = new PriorityQueue<String>();
		this.crawler = controller;
		this.robotID = robotID;
		changeState(RobotState.READY);
	}

	@Override
	protected void crawl() {
		// Control of first iteration
		boolean firstIteration = true;
		// The first pass runs even with an empty queue so the start page can seed it.
		while (firstIteration || !urlsToVisit.isEmpty()) {
			SgmlPage nextPage = null;
			String nextUrl = null;
			try {
				if (!suspendByPaused()) {
					break;
				}
				if (firstIteration) {
					nextPage = getStartPage();
					if (nextPage == null) {
						changeState(RobotState.FAILED);
						return;
					} else {
						changeState(RobotState.RUNNING);
						// The host of the start page after redirects becomes the base URL. The
						// validator is rebuilt here so that it sees the current visitedURLs set.
						setBaseURL(nextPage.getUrl().getHost());
						validator = new AnonymousValidator(baseURL, visitedURLs);
					}
					firstIteration = false;
				} else {
					nextUrl = urlsToVisit.poll();
					nextPage = (SgmlPage) client.getPage(nextUrl);
					String nonRedundantURL = preprocessor.deleteRedundancySubstrings(nextPage.getUrl().toString());
					// A page is skipped when the validator or the filter chain rejects the URL
					// reached after redirects.
					if (!validator.validateAll(nonRedundantURL) || !filters.validate(nonRedundantURL)) {
						continue;
					}
					// Both the requested URL and the URL reached after redirects are marked
					// visited, so neither is fetched again.
					visitedURLs.add(preprocessor.deleteRedundancySubstrings(new URL(nextUrl).toString()));
					visitedURLs.add(new URL(nonRedundantURL).toString());
				}
				if (nextPage != null) {
					String content = nextPage.getWebResponse().getContentAsString();
					crawler.notifyListenersPageDownloaded(nextPage.getUrl().toString(), content, robotID);
					parseLinks(nextPage);
				}
			} catch (ClassCastException | FailingHttpStatusCodeException | IOException ex) {
				// TODO resolve exception to avoid this
				log(new StringBuilder("An unexpected page received: ").append(nextUrl).append(", Skipping download.").toString(), LogMessage.WARN);
			}
		}
		// A stopped or failed robot forgets its history. Otherwise it ends as FINISHED, which
		// startProcess treats as idle.
		if (state == RobotState.STOPPED || state == RobotState.FAILED) {
			clearVisitedURLs();
		} else {
			changeState(RobotState.FINISHED);
		}
	}

	/**
	 * Loads the start page, or resumes from the last visited URL if some were already visited.
	 * 
	 * @return the start page, or null if it cannot be loaded
	 */
	private HtmlPage getStartPage() {
		HtmlPage startPage = null;
		try {
			if (startURL != null) {
				// With no history the start URL itself is loaded. Otherwise the crawl resumes from
				// the last visited entry, which is a full URL.
				if (visitedURLs.isEmpty()) {
					startPage = (HtmlPage) client.getPage(startURL);
					visitedURLs.add(startURL);
				} else {
					if (!visitedURLs.isEmpty()) {
						// This is on redundance operation. TODO repair to avoid ClassCastException
						Iterator<String> iterator = visitedURLs.iterator();
						String lastURL = "";
						// HashSet has no insertion order, so this is the last element in hash
						// iteration order.
						while (iterator.hasNext()) {
							lastURL = iterator.next();
						}
						startPage = (HtmlPage) client.getPage(lastURL);
						return startPage;
					}
				}
			}
		} catch (FailingHttpStatusCodeException | IOException e) {
			log("Cannot get start page.", LogMessage.ERROR);
		}
		return startPage;
	}

	@Override
	protected boolean parseLinks(SgmlPage page) {
		List<DomAttr> links = (List<DomAttr>) page.getByXPath("//a[@href]/@href");
		boolean atLeastOneParsed = false;
		if (links != null && links.size() > 0) {
			for (int i = 0; i < links.size(); i++) {
				try {
					// Relative hrefs are resolved against the page URL and normalised before
					// validation, so variants that differ only in redundant substrings compare
					// equal.
					String url = preprocessor.deleteRedundancySubstrings(WebClient.expandUrl(page.getUrl(), links.get(i).getTextContent()).toString());
					// Link validation
					if (validator.validateAll(url)) {
						if (!atLeastOneParsed) {
							atLeastOneParsed = true;
						}
						urlsToVisit.add(url);
						crawler.notifyListenersLinkObtained(robotID, page.getUrl().toString(), url);
					}
				} catch (MalformedURLException ex) {
					// Malformed links are skipped without logging.
					continue;
				}
			}
			return atLeastOneParsed;
		}
		return false;
	}

	@Override
	protected void startProcess() {
		// Runs forever: terminal states poll every 40 ms, and READY starts a crawl.
		while (true) {
			// Pause by state if needed
			if (state.equals(RobotState.STOPPED) || state.equals(RobotState.FAILED) || state.equals(RobotState.FINISHED)) { // For stopped, failed and finished
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					// TODO nejak efektivne osetrit naspankovany vlakno
					SystemLogger.logError(new StringBuilder("Cannot sleep robot: ").append(robotID).toString(), getClass());
				}
			} else if (state.equals(RobotState.READY)) {
				crawl();
			}
		}

	}

	void setVisitedURLsList(String[] visitedURLsArray) {
		if (checkCorrectStates(new RobotState[] { RobotState.STOPPED, RobotState.READY }, "{setVisitedURLsList}")) {
			if (visitedURLsArray == null) {
				return;
			}
			// A new set replaces the old one. The validator built at the start of crawl picks it
			// up, so call this before crawling. Null leaves the current set untouched.
			this.visitedURLs = new HashSet<String>();
			for (String url : visitedURLsArray) {
				visitedURLs.add(url);
			}
		}
	}

	@Override
	void clearVisitedURLs() {
		visitedURLs.clear();
	}

	@Override
	void setStartURL(String startURL) {
		if (checkCorrectStates(new RobotState[] { RobotState.STOPPED, RobotState.READY }, "{setStartURL}")) {
			this.startURL = startURL;
		}
	}

	/**
	 *Validates if current robot state is on the following set
	 * 
	 * @param states
	 * @param operation
	 * @return if robot is in defined state, return true otherwise false
	 */
	private boolean checkCorrectStates(RobotState[] states, String operation) {
		for (RobotState state : states) {
			if (this.state == state) {
				return true;
			}
		}
		log(new StringBuilder("Robot needs to be in one of the following states to perform ").append(operation).append(" operation: ").append(Arrays.toString(states)).toString(), LogMessage.WARN);
		return false;
	}

	/**
	 * Adds web page filter to the filters chain.
	 * 
	 * @param filter
	 * @return
	 */
	boolean registerFilter(IWebPagesFilter filter) {
		return filters.add(filter);
	}

	/**
	 * Removes web page filter from the filter chain
	 * 
	 * @param filter
	 * @return
	 */
	boolean unregisterFilter(IWebPagesFilter filter) {
		return filters.remove(filter);
	}

	/**
	 * Pauses robot if state is paused or stopped. This method is used as a control for main robot cycle.
	 * 
	 * @return true if pause was successful and can continue
	 */
	private boolean suspendByPaused() {
		boolean clearedWhenStopped = false;
		// Blocks while PAUSED or STOPPED, polling every 20 ms; visited URLs are cleared once per
		// stop.
		while (state.equals(RobotState.PAUSED) || state.equals(RobotState.STOPPED)) {
			try {
				// Clear all visited URLs (only) one time when robot is stopped
				if (state.equals(RobotState.STOPPED) && !clearedWhenStopped) {
					visitedURLs.clear();
					clearedWhenStopped = true;
				}
				Thread.sleep(20);
			} catch (InterruptedException e) {
				log(new StringBuilder("Robot ").append(robotID).append(" is already interrupted.").toString(), LogMessage.WARN);
			}
		}
		return true;
	}

	String getStartURL() {
		return startURL;
	}

	@Override
	StringBuilder getHistory() {
		return history;
	}

	protected class AnonymousValidator extends Validator {
		public AnonymousValidator(String baseURL, HashSet<String> visitedURLs) {
			super(baseURL, visitedURLs);
		}

		@Override
		boolean validateNotAssignedToVisit(String url) {
			// Rejects URLs that are already queued, so the same link is not queued twice.
			return !urlsToVisit.contains(url);
		}
	}

}
