/*
 * Serializable private message with status, time, sender, receiver and text, whose compareTo gives
 * a total order over those fields.
 */
package app.log;

import java.io.Serializable;
import java.sql.Timestamp;

public class PrivateMessage implements Comparable<PrivateMessage>, Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public int status;
    public Timestamp time;
    public String salje, prima;
    public String text;

    @Override
    public int compareTo(PrivateMessage pp) {
        int r = status - pp.status;
        if( r != 0 ) return r;
        else {
            r = time.compareTo(pp.time);
            if( r != 0 ) return -r;
            else {
                r = salje.compareTo(pp.salje);
                if( r != 0 ) return r;
                else {
                    r = prima.compareTo(pp.prima);
                    if( r != 0 ) return r;
                    else return id - pp.id;
                }
            }
        }
    }
}
