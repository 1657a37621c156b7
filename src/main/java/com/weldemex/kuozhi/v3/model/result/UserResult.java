/*
 * Login response: the user and an access token string.
 */
package com.weldemex.kuozhi.v3.model.result;

import com.weldemex.kuozhi.v3.model.bal.User;

import java.io.Serializable;

public class UserResult implements Serializable {
    public User user;
    public String token;
}
