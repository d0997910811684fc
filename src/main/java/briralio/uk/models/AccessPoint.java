/*
 * Plain data holder; strings start empty and both coordinates start at zero.
 */
package briralio.uk.models;

public class AccessPoint {
    public String type;
    public String streetName;
    public double easting;
    public double northing;

    public AccessPoint() {
        type = "";
        streetName = "";
        easting = 0.0;
        northing = 0.0;
    }
}
