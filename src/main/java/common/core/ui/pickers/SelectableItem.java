/*
 * The least FormFieldBinder needs: a display name for the list rows and name lookups, and an id
 * that findId returns.
 */
package common.core.ui.pickers;

/**
 * An item a FormFieldBinder offers: shown by its name, kept by its id.
 */
public interface SelectableItem {

    String getName();

    long getId();
}
