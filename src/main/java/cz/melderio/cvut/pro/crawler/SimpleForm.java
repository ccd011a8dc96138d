/*
 * Stores the strings that describe a sign-in form and the site's logout link, with no checks. Each
 * getter returns exactly what its setter last stored, null before any call. The class is
 * package-private, so only crawler code creates it and other code reaches it through the form
 * interface.
 */
package cz.melderio.cvut.pro.crawler;

import cz.melderio.cvut.pro.interfaces.webcrawler.IForm;

/**
 * Plain holder of the login form XPaths and the logout link.
 */
class SimpleForm implements IForm {
    /**
     * No syntax check is done on this or the other XPath strings; they are kept as given.
     */
    private String formXPath;
    private String usernameInputXPath;
    private String passwordInputXPath;
    private String submitXPath;
    /**
     * Stored as given, including null.
     */
    private String logoutLink;

    @Override
    public String getFormXPath() {
        return formXPath;
    }

    @Override
    public void setFormXPath(String formXPath) {
        this.formXPath = formXPath;
    }

    @Override
    public String getUsernameInputXPath() {
        return usernameInputXPath;
    }

    @Override
    public void setUsernameInputXPath(String usernameInputXPath) {
        this.usernameInputXPath = usernameInputXPath;
    }

    @Override
    public String getPasswordInputXPath() {
        return passwordInputXPath;
    }

    @Override
    public void setPasswordInputXPath(String passwordInputXPath) {
        this.passwordInputXPath = passwordInputXPath;
    }

    @Override
    public String getSubmitXPath() {
        return submitXPath;
    }

    @Override
    public void setSubmitXPath(String submitXPath) {
        this.submitXPath = submitXPath;
    }

    @Override
    public String getLogoutLink() {
        return logoutLink;
    }

    @Override
    public void setLogoutLink(String logoutLink) {
        this.logoutLink = logoutLink;
    }
}
