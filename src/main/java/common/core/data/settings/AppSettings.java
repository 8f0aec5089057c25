package common.core.data.settings;

/**
 * What the user's account offers.
 */
public interface AppSettings {

    /**
     * True when the user's locations are plots only (no greenhouses).
     */
    boolean isPlotsOnly();
}
