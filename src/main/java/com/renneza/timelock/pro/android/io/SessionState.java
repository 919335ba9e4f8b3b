/*
 * Per-address state kept by AuthHandler: login, file filter, folder and secured access.
 */
package com.renneza.timelock.pro.android.io;

public class SessionState {
    public boolean loggedIn;
    public int filter;
    public int folderId;
    public boolean securedOpen;
}
