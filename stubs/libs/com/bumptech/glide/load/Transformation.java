/* Stand-in for Glide 4.9's Transformation: a type only (the stand-in does not transform images). */
package com.bumptech.glide.load;

public interface Transformation<T> {
}
