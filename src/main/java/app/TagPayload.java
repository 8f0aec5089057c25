/*
 * Holds the text of a tag as one string, set once in the constructor and never changed.
 */
package app;

/**
 * The text an NFC tag carries, as NfcTagIO reads and writes it.
 */
public class TagPayload
{
    private final String data;

    public TagPayload(String data)
    {
        this.data = data;
    }

    public String getData()
    {
        return data;
    }
}
