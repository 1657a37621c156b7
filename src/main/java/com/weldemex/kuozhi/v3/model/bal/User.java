/*
 * Serializable user with username and nickname; getUsername returns the field.
 */
package com.weldemex.kuozhi.v3.model.bal;

import java.io.Serializable;

public class User implements Serializable {
    public String username;
    public String nickname;

    public String getUsername() {
        return username;
    }
}
