/* Stand-in for Glide 4.9's RequestBuilder: only the members this app calls.
 * into(ImageView) shows the placeholder, fetches the model (http/https, content, android.resource, file or path)
 * on a background thread, decodes it with BitmapFactory and, on the main thread, tells the listeners and sets
 * the ImageView. The newest request for a view wins; older results for it are dropped. */
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.TransitionFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RequestBuilder<TranscodeType> extends BaseRequestOptions<RequestBuilder<TranscodeType>> {
    private static final int TIMEOUT_MS = 2500;
    // the newest request per view, so a late result of an older one does not overwrite it
    private static final Map<View, Object> current = new WeakHashMap<>();

    private final RequestManager requestManager;
    private final Class<TranscodeType> transcodeClass;
    private final Object model;
    private TransitionOptions<?, ? super TranscodeType> transitionOptions;
    private List<RequestListener<TranscodeType>> requestListeners;

    RequestBuilder(RequestManager requestManager, Class<TranscodeType> transcodeClass, Object model) {
        this.requestManager = requestManager;
        this.transcodeClass = transcodeClass;
        this.model = model;
    }

    public RequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        this.transitionOptions = transitionOptions;
        return this;
    }

    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        this.requestListeners = null;
        if (requestListener != null) {
            this.requestListeners = new ArrayList<>();
            this.requestListeners.add(requestListener);
        }
        return this;
    }

    /**
     * Glide throws when into is called off the main thread; this stub does not check the thread.
     */
    public ViewTarget<ImageView, TranscodeType> into(ImageView view) {
        final ImageTarget<TranscodeType> target = new ImageTarget<>(view);
        final Object token = new Object();
        synchronized (current) {
            // An older request for the view still runs its fetch, and only its result is dropped;
            // Glide instead cancels it when the view gets a new request.
            current.put(view, token);
        }
        showPlaceholder(view);
        if (model == null) {
            onLoadFailed(target, token, new GlideException("Nothing to load: the model is null", null));
        } else if (!requestManager.isPaused()) {
            final Handler main = new Handler(Looper.getMainLooper());
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Fetches and decodes anew on each call, at full size: there is no memory
                        // or disk cache, and no down-sampling or scale-type crop to the view as
                        // Glide applies.
                        final Bitmap bitmap = decode();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                onResourceReady(target, token, bitmap);
                            }
                        });
                    } catch (final IOException | RuntimeException e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoadFailed(target, token, new GlideException("Could not load " + model, e));
                            }
                        });
                    }
                }
            });
        }
        return target;
    }

    private void showPlaceholder(ImageView view) {
        if (getPlaceholderId() != 0) {
            view.setImageResource(getPlaceholderId());
        } else {
            view.setImageDrawable(null);
        }
    }

    private boolean isCurrent(ImageTarget<TranscodeType> target, Object token) {
        synchronized (current) {
            return !requestManager.isPaused() && current.get(target.getView()) == token;
        }
    }

    private DataSource dataSource() {
        String s = String.valueOf(model);
        // Only REMOTE or LOCAL; Glide also reports MEMORY_CACHE or DATA_DISK_CACHE when a result
        // comes from its caches.
        return s.startsWith("http:") || s.startsWith("https:") ? DataSource.REMOTE : DataSource.LOCAL;
    }

    private Bitmap decode() throws IOException {
        String s = String.valueOf(model);
        Uri uri = Uri.parse(s);
        InputStream in;
        HttpURLConnection connection = null;
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            // Redirects are left to HttpURLConnection, which does not follow one between http and
            // https; Glide's fetcher follows up to five itself, across both.
            connection = (HttpURLConnection) new URL(s).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                connection.disconnect();
                throw new IOException(s + " answered " + status);
            }
            in = connection.getInputStream();
        } else if (uri.getScheme() == null) {
            in = new FileInputStream(s);
        } else {
            in = requestManager.context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("No stream for " + s);
            }
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Failed to decode " + s);
            }
            return bitmap;
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void onResourceReady(ImageTarget<TranscodeType> target, Object token, Bitmap bitmap) {
        if (!isCurrent(target, token)) {
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(requestManager.context.getResources(), bitmap);
        TranscodeType resource = transcodeClass.cast(drawable);
        DataSource dataSource = dataSource();
        boolean handled = false;
        if (requestListeners != null) {
            for (RequestListener<TranscodeType> listener : requestListeners) {
                handled |= listener.onResourceReady(resource, model, target, dataSource, true);
            }
        }
        if (!handled) {
            TransitionFactory<? super TranscodeType> factory =
                    transitionOptions == null ? null : transitionOptions.getTransitionFactory();
            @SuppressWarnings("unchecked")
            Transition<TranscodeType> transition =
                    factory == null ? null : (Transition<TranscodeType>) factory.build(dataSource, true);
            if (transition == null || !transition.transition(resource, target)) {
                target.getView().setImageDrawable(drawable);
            }
        }
    }

    private void onLoadFailed(ImageTarget<TranscodeType> target, Object token, GlideException e) {
        if (!isCurrent(target, token)) {
            return;
        }
        boolean handled = false;
        if (requestListeners != null) {
            for (RequestListener<TranscodeType> listener : requestListeners) {
                handled |= listener.onLoadFailed(e, model, target, true);
            }
        }
        if (!handled) {
            // no error drawable is ever set by this app: Glide then shows the placeholder
            showPlaceholder(target.getView());
        }
    }

    private static final class ImageTarget<Z> extends ViewTarget<ImageView, Z> implements Transition.ViewAdapter {
        ImageTarget(ImageView view) {
            super(view);
        }
    }
}
