/*
 * Serializable space group inside a CarPark; charge stays null until set, so readers must check
 * it.
 */
package briralio.uk.models;

import java.io.Serializable;

public class ParkSpace implements Serializable {

    private static final long serialVersionUID = 1L;

    public int numberOfSpaces;
    public String type;
    public Charge charge;

    public ParkSpace() {
        numberOfSpaces = 0;
        type = "";
        charge = null;
    }
}
