package com.dalsavo.timer.net.http;

import java.io.IOException;

/**
 * Signals that a Base64 decoding error has occurred.
 */
public class Base64DataException extends IOException {

    /**
     * It extends IOException, so stream readers can handle it together with their other I/O
     * errors.
     */
    public Base64DataException(String detailMessage) {
        super(detailMessage);
    }
}
