package com.calmeto.modal;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer of the login and PIN checks: token is "OK" or the server's message.
 */
@Root(name = "result")
public class LoginResponse {

    @Element(required = false)
    private String token;
    @Element(required = false)
    private String user;
    @Element(required = false)
    private String pin;

    public String getToken() {
        return token;
    }

    public String getUser() {
        return user;
    }

    public String getPin() {
        return pin;
    }
}
