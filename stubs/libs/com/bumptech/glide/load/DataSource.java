/* Stand-in for Glide 4.9's DataSource: only the constants this stand-in reports. */
package com.bumptech.glide.load;

public enum DataSource {
    LOCAL,
    REMOTE
}
