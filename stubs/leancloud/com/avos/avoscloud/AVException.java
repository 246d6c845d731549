// Stands in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves here:
// only what the app calls, kept in memory so a run can see it; no network.
package com.avos.avoscloud;

public class AVException extends Exception {

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
