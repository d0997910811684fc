/*
 * Callback to change the base map; the click listener passes GoogleMap map-type constants.
 */
package briralio.uk.interfaces;

public interface IBaseLayer {
    void onLayerChange(int layer);
}
