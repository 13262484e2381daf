/*
 * Receives the requested URL and its response body, null on failure or non-200 status.
 */
package rotd.gp;

interface ReqCallback {
    void callback(String url,byte[] content);
}
