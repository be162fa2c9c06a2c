/*
 * Marker interface that adds nothing to SurfaceSource; implementers take its contract unchanged.
 */
package app.nntp.api;

public interface ResponseListener extends SurfaceSource {

}
