/*
 * Plain holder, with no XML annotations, for a user name, password and device id, each set and
 * read through its own accessor.
 */
package com.calmeto.modal;

/**
 * The logged-in user, kept in the session's saved data.
 */
public class UserData {
    /**
     * All three fields are null until their setters run.
     */
    private String userName;
    private String password;
    private String deviceId;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
