package com.solleren.clusterfinder.data;

/**
 * The user a project or library belongs to.
 */
public interface User {

    public String getUserName();

    public void setUserName(String userName);

    public String getUserEmail();

    public void setUserEmail(String userEmail);
}
