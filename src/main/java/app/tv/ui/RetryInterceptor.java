package app.tv.ui;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/* Retry Interceptor */
public final class RetryInterceptor implements Interceptor {

    public final ApiClient apiClient;

    public RetryInterceptor(ApiClient apiClient){
        this.apiClient = apiClient;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        // At most three attempts, with waits of 1 s and then 2 s between them, 3 s in total.
        int maxRetries = 3; // Maximum number of retries
        int retryCount = 1;

        Request request = chain.request();

        while (true) {
            try {
                // Attempt to perform the original request
                return retryCount <= maxRetries ? chain.proceed(request) : null;
            } catch (Exception e) {
                // A cancelled call is not retried
                if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                    throw e;
                }
                // Retry for a maximum of 3 times
                if (retryCount >= maxRetries) {
                    throw e;
                }
                try {
                    // The wait grows linearly with the attempt number.
                    Thread.sleep(retryCount * 1000L); // Wait for a while before retrying
                    retryCount++;
                } catch (InterruptedException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
    }
}
