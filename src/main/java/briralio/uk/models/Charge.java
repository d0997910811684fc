/*
 * Serializable fee record held by ParkSpace, so it is sent along with a CarPark.
 */
package briralio.uk.models;

import java.io.Serializable;

public class Charge implements Serializable {

    private static final long serialVersionUID = 1L;

    public int timeRangeDays;
    public int timeRangeMinutes;
    public int amount;
    public String startTime;
    public String endTime;
    public String dayEndTime;
    public String type;

    public Charge() {
        timeRangeDays = 0;
        timeRangeMinutes = 0;
        amount = 0;
        // startTime and endTime default to null, while dayEndTime and type default to empty
        // strings.
        startTime = null;
        endTime = null;
        dayEndTime = "";
        type = "";
    }
}
