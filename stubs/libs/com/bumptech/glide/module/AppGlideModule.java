/* Stand-in for Glide 4.9's AppGlideModule: the base class only. */
package com.bumptech.glide.module;

public abstract class AppGlideModule {
}
