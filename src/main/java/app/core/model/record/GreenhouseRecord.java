/*
 * Holds a greenhouse id and name and converts them to and from bytes. The format is two
 * modified-UTF-8 strings, id first, each with the two-byte length prefix that DataOutputStream
 * writes.
 */
package app.core.model.record;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A greenhouse as its schematic screen hands it back: the plot's id and its name.
 */
public class GreenhouseRecord {

    private final String id;
    private final String name;

    public GreenhouseRecord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(bytes);
            // writeUTF throws on a null value. A string whose encoded form exceeds 65535 bytes
            // fails with UTFDataFormatException, which is rethrown here as IllegalStateException.
            out.writeUTF(id);
            out.writeUTF(name);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static GreenhouseRecord parseFrom(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        // Reads the id and then the name, the order toByteArray writes them; bytes that end early
        // throw EOFException.
        return new GreenhouseRecord(in.readUTF(), in.readUTF());
    }
}
