/*
 * IOException whose getMessage always returns the same fixed no-connectivity text.
 */
package com.dradato.exception;

import java.io.IOException;

public final class NetworkException extends IOException {

    @Override
    public String getMessage() {
        return "No connectivity exception";
    }
}
