/*
 * Receives a resource's relative URL and whether it was saved to disk.
 */
package rotd.gp;

interface ResCallback {
    void callback(String url,Boolean res);
}
