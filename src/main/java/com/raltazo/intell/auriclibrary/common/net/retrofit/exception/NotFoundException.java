/*
 * IOException subclass that only passes its message to the parent constructor.
 */
package com.raltazo.intell.auriclibrary.common.net.retrofit.exception;

import java.io.IOException;

public class NotFoundException extends IOException {
    public NotFoundException(String message) {
        super(message);
    }
}
