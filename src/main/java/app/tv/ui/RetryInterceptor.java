package app.tv.ui;

import java.io.IOException;

/* Retry Interceptor */
public final class RetryInterceptor implements z3.r_2 {

    public final ApiClient apiClient;

    public RetryInterceptor(ApiClient apiClient){
        this.apiClient = apiClient;
    }

    @Override
    public final z3.y_2 a(z3.r_2.a_2 chain) throws IOException {
        int maxRetries = 3; // Maximum number of retries
        int retryCount = 1;

        z3.w_2 request = ((d4.f_2) chain).f;

        while (true) {
            try {
                // Attempt to perform the original request
                return retryCount <= maxRetries ? ((d4.f_2) chain).a(request) : null;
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
                    Thread.sleep(retryCount * 1000L); // Wait for a while before retrying
                    retryCount++;
                } catch (InterruptedException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
    }
}
