package cz.melderio.cvut.pro.crawler;

import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.SgmlPage;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlButton;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlForm;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlPasswordInput;
import com.gargoylesoftware.htmlunit.html.HtmlSubmitInput;
import com.gargoylesoftware.htmlunit.html.HtmlTextInput;
import com.gargoylesoftware.htmlunit.util.UrlUtils;

import cz.melderio.cvut.pro.interfaces.webcrawler.IForm;
import cz.melderio.cvut.pro.interfaces.webcrawler.IWebCrawler;
import cz.melderio.cvut.pro.interfaces.webcrawler.IWebCrawler.RobotState;
import cz.melderio.cvut.pro.logger.SystemLogger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * WebCrawler Signed Robot Implementation.
 */
class SignedRobot extends AbstractRobot {
	private IForm form;
	private String username;
	private String password;
	private HtmlPage lastPage;
	/**
	 * A stack, so crawling is depth-first: the last link pushed is the first one visited.
	 */
	private Stack<HtmlAnchor> urlsToVisit;
	
	private String logoutLink;

	/**
	 * Util constructor. This robot will login using the HTML form elements
	 * located by the XPaths of the given form.
	 * 
	 * @param controller
	 *            Controller object used for crawler controlling and associated
	 *            listeners management
	 * @param robotID
	 *            Id of this robot
	 * @param form
	 *            Description of the login form
	 */
	public SignedRobot(Crawler controller, Long robotID, IForm form) {
		// Set 'this' as a controller reference for associated listeners
		super(controller, robotID);
		this.form = form;

		// This set is shared with the validator made in performLogin, so URLs added during crawl
		// are seen by it.
		this.visitedURLs = new HashSet<String>();
		this.urlsToVisit = new Stack<HtmlAnchor>();
	}

	void setUserCredentials(String username, String password, String logoutLink) {
		this.username = username;
		this.password = password;
		this.logoutLink = logoutLink;
	}

	@Override
	void setStartURL(String startURL) {
		this.startURL = startURL;
	}

	void performLogin() {
		if (this.startURL != null && this.username != null && this.password != null) {
			// Enable cookies for login
			this.client.getCookieManager().setCookiesEnabled(true);
			
			// Cookies stay enabled so the session from the login carries over to later clicks.
			try {
				// Download the login page
				SgmlPage page = client.getPage(this.startURL);
				System.out.println("downloaded login page: " + page.getUrl().toString());
				this.baseURL = page.getUrl().getHost();
				this.validator = new SignedValidator(this.baseURL, this.visitedURLs);
				
				// Order fixed by getElements: 0 form, 1 username, 2 password, 3 submit. The
				// username and password nodes must be a text input and a password input, or the
				// casts fail.
				HtmlElement[] formElements = this.getUsingXPath(page, form);
				
				
				((HtmlTextInput) formElements[1]).setValueAttribute(this.username);
				((HtmlPasswordInput) formElements[2]).setValueAttribute(this.password);
				
				// The submit element may be a button or a submit input, matched by simple class
				// name. Any other element type throws ClassCastException, which is not caught
				// here.
				if (formElements[3].getClass().getSimpleName().equals(HtmlButton.class.getSimpleName())) {
					this.lastPage = ((HtmlButton) formElements[3]).click();
				} else {
					this.lastPage = ((HtmlSubmitInput) formElements[3]).click();  
				}
				
				SystemLogger.logInfo("Robot " + this.robotID + ": Login performed successfully.", this.getClass());
			} catch (FailingHttpStatusCodeException | IOException e) {
				SystemLogger.logError(
						"Robot " + this.robotID + ": Cannot perform login.",
						this.getClass());
				// startProcess checks for this state and skips crawl.
				this.changeState(RobotState.LOGIN_FAILED);
				e.printStackTrace();
			}
		} else {
			SystemLogger
					.logError(
							"Robot " + this.robotID + ": Cannot perform login. You need to set missing credentials.",
							this.getClass());
			this.changeState(RobotState.LOGIN_FAILED);
		}
	}

	@Override
	protected void crawl() {
		boolean firstIteration = true;
		// The first pass handles the page returned by the login. Later passes drain the stack
		// until it is empty.
		while ((urlsToVisit.size() > 0) || firstIteration) {
			if (!firstIteration) {
				HtmlAnchor link = urlsToVisit.pop();
				System.out.println("Visiting " + link.getHrefAttribute());
				try {
					// The visited URL is expanded against the page the link came from, before the
					// click replaces lastPage.
					String url = this.preprocessor.deleteRedundancySubstrings(WebClient.expandUrl(link.getPage().getUrl(), link.getHrefAttribute()).toString());
					// The click goes through the anchor's own page and client, keeping the
					// session. A non-HTML result fails the cast and an error status throws; both
					// skip the link like an IOException.
					this.lastPage = (HtmlPage) link.click();
					notifyPageDownloaded(this.lastPage);
					parseLinks(lastPage);
					// The URL is recorded only after the page was processed. A failed click leaves
					// it unrecorded, but it has already been popped.
					this.visitedURLs.add(url);
				} catch (ClassCastException | FailingHttpStatusCodeException | IOException e) {
					this.log("Page " + link.getHrefAttribute() + " cannot be visited. Skipping." , LogMessage.ERROR);
				}
			} else {
				// lastPage is still null if the login threw or never submitted.
				if (lastPage == null) {
					this.changeState(RobotState.LOGIN_FAILED);
					SystemLogger.logError(
							"Robot " + this.robotID + ": Cannot perform login.",
							this.getClass());
					break;
				} else {
					System.out.println("Visiting " + this.lastPage.getUrl().toString());
					notifyPageDownloaded(this.lastPage);
					parseLinks(this.lastPage);
					firstIteration = false;
					System.out.println("First page parsed. Totally " + this.urlsToVisit.size() + " links to visit.");
				}
			}
		}
	}

	String getAbsoluteURL() {
		return null;
	}

	private void notifyPageDownloaded(HtmlPage page) {
		String content = page.getWebResponse().getContentAsString();
		this.crawler.notifyListenersPageDownloaded(page.getUrl()
				.toExternalForm(), content, this.robotID);
	}

	@Override
	protected boolean parseLinks(SgmlPage page) {
		// get all links with an href attribute
		List<HtmlAnchor> links = (List<HtmlAnchor>) page.getByXPath("//a[@href]");
		boolean atLeastOneParsed = false;

		if (links != null && links.size() > 0) {

			for (HtmlAnchor link : links) {
				try {
					String url = preprocessor
							.deleteRedundancySubstrings(WebClient.expandUrl(lastPage.getUrl(), link.getHrefAttribute()).toString());
					
					if (validator.validateAll(url)) {
						if (!atLeastOneParsed) {
							atLeastOneParsed = true;
						}
						// The anchor is queued rather than its URL, so it is clicked later from
						// the page it came from.
						this.urlsToVisit.push(link);
					} 
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} 
			}
			return atLeastOneParsed;
		} else {
			return false;
		}
	}

	@Override
	protected void startProcess() {
		this.performLogin();
		if (this.state != RobotState.LOGIN_FAILED) {
			this.crawl();
		}
	}
	
	void setForm(IForm form) {
		this.form = form;
	}
	
	private HtmlElement[] getElements(SgmlPage page, String formXPath, String usernameXPath, String passwordXPath, String submitXPath) {
		HtmlElement[] formElements = new HtmlElement[4];
		// Each XPath must match at least one node, or get(0) throws IndexOutOfBoundsException.
		// Only the first match is used.
		HtmlForm receivedForm = (HtmlForm) page.getByXPath(formXPath).get(0);
		formElements[0] = receivedForm;
		formElements[1] = (HtmlElement) page.getByXPath(usernameXPath).get(0);
		formElements[2] = (HtmlElement) page.getByXPath(passwordXPath).get(0);
		formElements[3] = (HtmlElement) page.getByXPath(submitXPath).get(0);
		return formElements;
	}
	
	HtmlElement[] getUsingXPath(SgmlPage page, IForm form) {
		return this.getElements(page, form.getFormXPath(), form.getUsernameInputXPath(), form.getPasswordInputXPath(), form.getSubmitXPath() );
	}
    
    private class SignedValidator extends Validator {
	
    	public SignedValidator(String baseURL,
    			HashSet<String> visitedURLs) {
    		super(baseURL, visitedURLs);
    	}

    	@Override
    	boolean validateNotAssignedToVisit(String url) {
    		String href;
    		
    		// The logout link is never queued, so the robot stays logged in.
    		if (url.equals(logoutLink)) {
    			return false;
    		}
    		
    		// Every check scans all pending anchors, so its cost grows with the stack size.
    		if (urlsToVisit.size() > 0) {
    			Iterator<HtmlAnchor> iterator = urlsToVisit.iterator();

	    		for( ;iterator.hasNext(); ) {
	                    HtmlAnchor link = iterator.next();

	                    // get matching link and the URL it links to, expanded against its own page
	                    href = preprocessor.deleteRedundancySubstrings(UrlUtils.resolveUrl(link.getPage().getUrl(), link.getHrefAttribute()));

	                    // if the two match then we already have this link somewhere in results list
	                    // so we return false and don't add it to output
	                    if (href.equals(url)) {
	                    	return false;
	                    }
	            }
	    	}
	    	// if we reached here then this link was not
	        // found in list so we can use it for output
	    	return true;
    		
    	}
    }
}
