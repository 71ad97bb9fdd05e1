/* Stand-in for Glide 4.9's GlideException: only the members this app and the stand-in use. */
package com.bumptech.glide.load.engine;

public final class GlideException extends Exception {
    public GlideException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
