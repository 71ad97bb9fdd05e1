/* Stand-in for Glide 4.9's DiskCacheStrategy: only the constants this app uses. */
package com.bumptech.glide.load.engine;

public abstract class DiskCacheStrategy {
    public static final DiskCacheStrategy ALL = new DiskCacheStrategy() { };
    public static final DiskCacheStrategy NONE = new DiskCacheStrategy() { };
}
