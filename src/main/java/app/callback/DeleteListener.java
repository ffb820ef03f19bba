package app.callback;

/**
 * Marker interface with no methods; users cast to the concrete class.
 */
public interface DeleteListener {
}
