// Stand-in for the app's API server (loopback, in-memory), written for this project: one area of
// endpoints. An area is a class implementing Api, listed once in ApiServer.areas.
package apiserver;

public interface Api {

    /** Adds the area's endpoints. */
    void register(Routes routes);

    interface Routes {
        /** method "GET"/"POST"; path as the client sends it, e.g. "/account/item". */
        void add(String method, String path, Handler handler);
    }

    interface Handler {
        /** Returns the envelope's {@code data}, or throws the error to send. */
        Object handle(ApiRequest request) throws ApiError;
    }
}
