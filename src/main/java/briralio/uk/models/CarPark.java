/*
 * Plain data record for one car park, serializable so it can be put in an intent bundle.
 * BriraLioLayer places its marker at mapLatitude/mapLongitude, not at the entrance coordinates.
 */
package briralio.uk.models;

import java.io.Serializable;
import java.util.List;

public class CarPark implements Serializable {

    /**
     * A fixed id keeps serialized instances matching after edits that do not change the fields.
     */
    private static final long serialVersionUID = 1L;

    public int referenceNumber;
    public String name;
    public String location;
    public String address;
    public double entranceLatitude;
    public double entranceLongitude;
    public String entranceStreetName;
    public double mapLatitude;
    public double mapLongitude;
    public String postcode;
    public String operatorName;
    public String operatorEmail;
    public String telephone;
    public String carParkEmail;
    public String trafficNewsRegionName;
    public int maxHeightCm;
    public String notes;
    public List<String> concessions;
    public List<String> facilities;
    public String pmspAward;
    /**
     * List contents are serialized too, which is why ParkSpace and Charge implement Serializable.
     */
    public List<ParkSpace> parkSpaces;
    public List<String> paymentMethods;
    public String stayType;
    public String carParkType;
    public String isParkAndRide;
    public String liftsAvailable;
    public String staffed;
    public String cctv;
    public int minCostPence;
    public String distance;
    public String paymentType;

    public CarPark() { }
}
