/*
 * libkeys: the app's native key library. Each activity that plays streams declares
 * `static native String getNativeKey()`; all of them get the one stream key below, which
 * the backend uses to encrypt `crypt_url` (Blowfish/CBC/PKCS5, Base64 of IV + ciphertext).
 */
#include <jni.h>

static const char STREAM_KEY[] = "UflixStreamKey25";

static jstring stream_key(JNIEnv *env) {
    return (*env)->NewStringUTF(env, STREAM_KEY);
}

#define KEY_FOR(cls) \
    JNIEXPORT jstring JNICALL Java_com_melvizo_tvapp_##cls##_getNativeKey(JNIEnv *env, jclass clazz) { \
        return stream_key(env); \
    }

KEY_FOR(HomeActivity)
KEY_FOR(Tv_1Home)
KEY_FOR(TvActivity)
KEY_FOR(TvExoPlayerActivityNative)
KEY_FOR(MovieDetails)
KEY_FOR(SerieDetails)
KEY_FOR(SerieEpisodes)
KEY_FOR(SportActivity)
KEY_FOR(SportChannelsActivity)
KEY_FOR(PrivateActivity)
KEY_FOR(VodPlayer2)
