/* Stand-in for Glide 4.9's Target: a type only. */
package com.bumptech.glide.request.target;

public interface Target<R> {
}
