/*
 * Marker interface that adds nothing to ResponseSource and declares no members of its own.
 */
package app.nntp.api;

public interface ResponseObserver extends ResponseSource {
}
