/*
 * Serializable holder of three int values.
 */
package app.log;

import java.io.Serializable;

public class TripleValue implements Serializable {
    private static final long serialVersionUID = 1L;
    public int value0, value1, value2;
}
