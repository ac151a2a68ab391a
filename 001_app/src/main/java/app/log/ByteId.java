/*
 * Wraps a single byte identifier in a serializable object whose equality and hash code both depend
 * only on that byte, so equal ids act as the same key in hash-based collections.
 */
package app.log;

import java.io.Serializable;

public class ByteId implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte id;

    public ByteId() {
        id = 0;
    }

    public ByteId(byte bb) {
        id = bb;
    }

    @Override
    public boolean equals(Object s) {	//objects are equal if contain equal id
        if( s instanceof ByteId ) {
            ByteId other = (ByteId) s;
            return id == other.id;
        }
        else return false;
    }

    @Override
    public int hashCode() {
        return Byte.hashCode(id);
    }
}
