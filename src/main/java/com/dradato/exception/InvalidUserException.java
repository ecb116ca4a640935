/*
 * IOException whose getMessage always returns one fixed text, whatever it was constructed with.
 */
package com.dradato.exception;

import java.io.IOException;

public final class InvalidUserException extends IOException {

    @Override
    public String getMessage() {
        return "In-valid user exception";
    }
}
