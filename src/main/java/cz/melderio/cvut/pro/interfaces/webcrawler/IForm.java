/*
 * Mutable description of a sign-in form: a crawler hands it out empty through getEmptyForm, the
 * caller fills it and passes it back when registering a signed robot, and the config parser writes
 * its values to a file.
 */
package cz.melderio.cvut.pro.interfaces.webcrawler;

/**
 * Description of a login form by the XPaths of its parts, and the logout link of the site.
 */
public interface IForm {

	String getFormXPath();

	void setFormXPath(String formXPath);

	String getUsernameInputXPath();

	void setUsernameInputXPath(String usernameInputXPath);

	String getPasswordInputXPath();

	void setPasswordInputXPath(String passwordInputXPath);

	String getSubmitXPath();

	void setSubmitXPath(String submitXPath);

	String getLogoutLink();

	void setLogoutLink(String logoutLink);
}
