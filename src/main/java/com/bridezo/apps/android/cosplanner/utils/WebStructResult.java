package com.bridezo.apps.android.cosplanner.utils;

/**
 * Result of a web service call: a code (> 0 ok, < 0 error, 0 while unset) and its message.
 */
public class WebStructResult {

    private int resultCode = 0;
    /**
     * Starts empty rather than null, so the message can be read before any call sets it.
     */
    private String resultMessage = "";

    public int getResultCode() { return resultCode; }

    public void setResultCode(int resultCode) { this.resultCode = resultCode; }

    public String getResultMessage() { return resultMessage; }

    public void setResultMessage(String resultMessage) { this.resultMessage = resultMessage; }
}
