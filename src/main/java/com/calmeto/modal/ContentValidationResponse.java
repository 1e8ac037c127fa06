package com.calmeto.modal;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer of the content validation: token is "OK" or the reason for refusing.
 */
@Root(name = "result")
public class ContentValidationResponse {

    @Element(required = false)
    private String token;

    public String getToken() {
        return token;
    }
}
