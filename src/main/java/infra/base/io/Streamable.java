/*
 * Contract for objects that serialise their own state onto a DataOutputStream.
 */
package infra.base.io;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that writes itself to a binary stream.
 */
public interface Streamable {

	void writeTo(DataOutputStream out) throws IOException;
}
