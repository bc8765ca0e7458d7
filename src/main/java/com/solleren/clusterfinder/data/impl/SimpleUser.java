package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.User;

import java.io.Serializable;

/**
 * Plain holder of a user's name and e-mail address.
 */
public class SimpleUser implements User, Serializable {

    private String userName, userEmail;

    public SimpleUser() {
    }

    public SimpleUser(String userName, String userEmail) {
        this.userName = userName;
        this.userEmail = userEmail;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getUserEmail() {
        return userEmail;
    }

    @Override
    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }
}
