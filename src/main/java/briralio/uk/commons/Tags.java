/*
 * Holds string constants for the tag names found in the car park data. They are grouped loosely by
 * record: car park identity and location, operator and contact details, spaces and type, and
 * charges with their time ranges and concessions. Each value must match the data's spelling and
 * letter case exactly, since changing a value changes which tag it names.
 */
package briralio.uk.commons;

public class Tags {
	
	public static final String CAR_PARK_DATA_IMPORT = "CarParkDataImport";
	public static final String CAR_PARK = "CarPark";
	public static final String CAR_PARK_EMAIL = "CarParkEmail";
	public static final String FACILITIES = "Facilities";
	public static final String CHARGES = "Charges";
	public static final String ADDRESS = "Address";
	public static final String CCTV = "CCTV";
	public static final String LIFTS_AVAILABLE = "LiftsAvailable";
	public static final String REGION_NAME = "RegionName";
	public static final String POSTCODE = "Postcode";
	public static final String STAFFED = "Staffed";
	public static final String IS_PARK_AND_RIDE = "IsParkAndRide";
	public static final String PMSPA = "PMSPA";
	public static final String STREET_NAME = "StreetName";
	public static final String DESCRIPTION = "Description";
	public static final String PAYMENT_METHODS = "PaymentMethods";
	public static final String OPERATOR_NAME = "OperatorName";
	public static final String OPERATOR_EMAIL = "OperatorEmail";
	public static final String TELEPHONE = "Telephone";
	public static final String CAR_PARK_OPERATOR = "CarParkOperator";
	public static final String CAR_PARK_SPACE = "CarParkSpace";
	public static final String NUMBER_OF_SPACES = "NumberOfSpaces";
	public static final String CAR_PARK_TYPE = "CarParkType";
	public static final String TYPE_DESCRIPTION = "TypeDescription";
	public static final String GEOCODE_TYPE = "GeocodeType";
	public static final String CHARGE_TYPE = "ChargeType";
	public static final String NOTES = "Notes";
	/**
	 * This is the only value that starts with a lower-case letter; keep it as it is so it still
	 * matches data spelled this way.
	 */
	public static final String MAX_HEIGHT = "maxHeight";
	public static final String CAR_PARK_NAME = "CarParkName";
	public static final String CAR_PARK_REF = "CarParkRef";
	public static final String LOCATION = "Location";
	/**
	 * Easting and Northing are grid coordinates, the same kind of input ProjectionConverter takes.
	 */
	public static final String EASTING = "Easting";
	public static final String NORTHING = "Northing";
	public static final String ACCESS_POINTS = "AccessPoints";
	public static final String TRAFFIC_NEWS_REGION = "TrafficNewsRegion";
	public static final String CAR_PARK_ADDITIONAL_DATA = "CarParkAdditionalData";
	public static final String PAYMENT_TYPE = "PaymentType";
	public static final String STAY_TYPE = "StayType";
	public static final String CONCESSIONS = "Concessions";
	/**
	 * The value names an amount in pence, the unit that UnitConverter.penceToPound formats.
	 */
	public static final String MIN_COST_PENCE = "MinCostPence";
	public static final String TIME_RANGE_MINUTES = "TimeRangeMinutes";
	public static final String TIME_RANGE_DAYS = "TimeRangeDays";
	public static final String START_TIME = "StartTime";
	public static final String END_TIME = "EndTime";
	public static final String CHARGE_AMOUNT = "ChargeAmount";
	public static final String CHARGE_DAY_END_TIME = "ChargeDayEndTime";
	public static final String CONCESSION_DESCRIPTION = "ConcessionDescription";
	public static final String FACILITY_TYPE_DESCRIPTION = "FacilityTypeDescription";

}
