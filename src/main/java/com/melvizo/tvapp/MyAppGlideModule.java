package com.melvizo.tvapp;

/**
 * MyAppGlideModule เป็น Glide Module ของแอปพลิเคชัน
 */
public final class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
