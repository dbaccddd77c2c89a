// Part of the stand-in for the native libraries: the HTTP client of the remote signing services.
package standin;

import java.io.IOException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Stand-in for com.obbetra.HttpClientHandler: the java.net.http client that a remote signing
 * session makes all its calls with (default options: 10 s to connect, 60 s for an answer).
 */
public class HttpClientHandler extends Obj {

    private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    public HttpClientHandler() {
    }

    /**
     * Sends a request and returns the answer of status 200 or 202.
     *
     * @throws Failure 23 (PermissionException) on 401 or 403, 25 (RetryException) on 503, 24
     *         (HttpException) on any other status or where no answer comes
     */
    public HttpResponse<byte[]> send(HttpRequest.Builder request) {
        HttpRequest built = request.timeout(Duration.ofSeconds(60)).build();
        try {
            HttpResponse<byte[]> response = client.send(built, HttpResponse.BodyHandlers.ofByteArray());
            int status = response.statusCode();
            if (status == 200 || status == 202)
                return response;
            String message = built.uri() + " answered HTTP " + status + ": " + new String(response.body(), StandardCharsets.UTF_8);
            throw new Failure(status == 401 || status == 403 ? Failure.PERMISSION : status == 503 ? Failure.RETRY : Failure.HTTP, message);
        } catch (IOException e) {
            throw new Failure(Failure.HTTP, "No answer from " + built.uri() + ": " + e, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new Failure(Failure.HTTP, "Interrupted while calling " + built.uri() + ".", e);
        }
    }
}
