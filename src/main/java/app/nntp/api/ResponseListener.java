/*
 * Marker interface that adds nothing to SurfaceSource; implementers take its contract unchanged.
 */
package app.nntp.api;

import com.galsario.codec.SurfaceSource;

public interface ResponseListener extends SurfaceSource {

}
