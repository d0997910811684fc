/*
 * Holds one car park record read from an XML feed, together with the pull-parsing code that builds
 * it. readEntry walks the children of a CarPark element and dispatches on each tag name; nested
 * groups are read by inner loops of the same shape, and any tag it does not recognise is passed
 * over by skip. Text values are read through readTag and readText, which leave the parser on the
 * closing tag so that each loop resumes at the next sibling. Several placeholder values from the
 * feed become empty strings or display text, and all collected values go to the constructor as one
 * record whose fields are all final.
 */
package briralio.uk.utils;

import briralio.uk.models.AccessPoint;
import briralio.uk.models.Charge;
import briralio.uk.models.ParkSpace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * Car Park Entry
 * ================================================================================
 */

public class Entry {

    /**
     * Placeholder the feed uses for CCTV, Staffed and LiftsAvailable; those values are stored as
     * empty strings.
     */
    private static final String UNK = "Unk";
    /**
     * Placeholder for stay type, car park type and payment type, which are stored as empty. It is
     * dropped from payment methods and replaced by "N/A" in a charge type.
     */
    private static final String UNKNOWN = "Unknown";
    /**
     * Stays at Integer.MIN_VALUE when the element has no CarParkRef child.
     */
    public final int referenceNumber;
    /**
     * Is -1 when no MinCostPence child was read.
     */
    public final int minCostPence;
    /**
     * Is -1 when CarParkAdditionalData has no maxHeight child or is absent.
     */
    public final int maxHeightCm;
    public final String name;
    public final String location;
    public final String address;
    public final String postcode;
    public final String notes;
    public final String telephone;
    /**
     * Holds the raw text of IsParkAndRide; it is not turned into a boolean.
     */
    public final String isParkAndRide;
    /**
     * Empty for "Unknown". Compound values are hyphenated, so "MediumLong" becomes "Medium-Long".
     */
    public final String stayType;
    public final String operatorName;
    public final String operatorEmail;
    public final String trafficNewsRegionName;
    public final String pmspAward;
    public final String carParkEmail;
    public final String cctv;
    public final String staffed;
    public final String liftsAvailable;
    public final String carParkType;
    public final String paymentType;
    /**
     * Holds only the spaces that had a Charges child.
     */
    public final List<ParkSpace> parkSpaces;
    /**
     * Gets one point per AccessPoints element, so repeated AccessPoints elements give several
     * points.
     */
    public final List<AccessPoint> accessPoints;
    public final List<String> concessions;
    public final List<String> paymentMethods;
    public final List<String> facilities;
    // Namespace.
    private static final String ns = null;

    /**
     * Stores each argument as given; the lists are assigned directly, so this record shares them
     * with the caller.
     */
    public Entry(int referenceNumber, int minCostPence, int maxHeightCm, String name, String location,
                 String address, String postcode, String notes, String telephone, String isParkAndRide,
                 String stayType, String operatorName, String operatorEmail, String trafficNewsRegionName,
                 String pmspAward, String carParkEmail, String cctv, String staffed, String liftsAvailable,
                 String carParkType, String paymentType, List<ParkSpace> parkSpaces, List<AccessPoint> accessPoints,
                 List<String> concessions, List<String> paymentMethods, List<String> facilities) {
        this.referenceNumber = referenceNumber;
        this.minCostPence = minCostPence;
        this.maxHeightCm = maxHeightCm;
        this.name = name;
        this.location = location;
        this.address = address;
        this.postcode = postcode;
        this.notes = notes;
        this.telephone = telephone;
        this.isParkAndRide = isParkAndRide;
        this.stayType = stayType;
        this.operatorName = operatorName;
        this.operatorEmail = operatorEmail;
        this.trafficNewsRegionName = trafficNewsRegionName;
        this.pmspAward = pmspAward;
        this.carParkEmail = carParkEmail;
        this.cctv = cctv;
        this.staffed = staffed;
        this.liftsAvailable = liftsAvailable;
        this.carParkType = carParkType;
        this.paymentType = paymentType;
        this.parkSpaces = parkSpaces;
        this.accessPoints = accessPoints;
        this.concessions = concessions;
        this.paymentMethods = paymentMethods;
        this.facilities = facilities;
    }

    /**
     *
     * Parsing
     * ================================================
     */

    public static Entry readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Precondition: the parser must sit on the CarPark start tag, or require throws
        // XmlPullParserException.
        parser.require(XmlPullParser.START_TAG, ns, "CarPark");
        List<ParkSpace> parkSpaces = new ArrayList<>();
        List<AccessPoint> accessPoints = new ArrayList<>();
        List<String> concessions = new ArrayList<>();
        List<String> paymentMethods = new ArrayList<>();
        List<String> facilities = new ArrayList<>();
        // These defaults mark values the feed did not supply: Integer.MIN_VALUE for the reference
        // and -1 for height and cost. Strings start empty.
        int referenceNumber = Integer.MIN_VALUE, maxHeightCm = -1, minCostPence = -1;
        String name = "", location = "", address = "", postcode = "", notes = "", telephone = "";
        String isParkAndRide = "", stayType = "", operatorName = "", operatorEmail = "";
        String trafficNewsRegionName = "", pmspAward = "", carParkEmail = "", cctv = "";
        String staffed = "", liftsAvailable = "", carParkType = "", paymentType = "";

        // The loop stops at the first END_TAG at this level. That is the closing CarPark tag,
        // because every branch below consumes its own child's end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text, whitespace and other events between child elements are ignored.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();

            if (tag.equals("CarParkRef")) {
                // Integer.parseInt throws NumberFormatException on empty or non-numeric text, and
                // it leaves readEntry unchecked.
                referenceNumber = Integer.parseInt(readTag(parser, "CarParkRef"));
            } else if (tag.equals("CarParkName")) {
                name = readTag(parser, "CarParkName");
            } else if (tag.equals("Location")) {
                location = readTag(parser, "Location");
            } else if (tag.equals("Address")) {
                // Double dashes become comma separators, so "1 High St--Town" is stored as "1 High
                // St, Town".
                address = readTag(parser, "Address").replaceAll("--", ", ");
            } else if (tag.equals("Postcode")) {
                postcode = readTag(parser, "Postcode");
            } else if (tag.equals("Notes")) {
                notes = readTag(parser, "Notes");
            } else if (tag.equals("Telephone")) {
                telephone = readTag(parser, "Telephone");
            } else if (tag.equals("MinCostPence")) {
                minCostPence = Integer.parseInt(readTag(parser, "MinCostPence"));
            } else if (tag.equals("IsParkAndRide")) {
                isParkAndRide = readTag(parser, "IsParkAndRide");
            } else if (tag.equals("StayType")) {
                // "Unknown" becomes empty and the three compound forms gain hyphens. Any other
                // value, such as "Short", is kept as read.
                final String _stayType = readTag(parser, "StayType");
                if (_stayType.equals(UNKNOWN)) {
                    stayType = "";
                } else if (_stayType.equals("ShortMedium")) {
                    stayType = "Short-Medium";
                } else if (_stayType.equals("MediumLong")) {
                    stayType = "Medium-Long";
                } else if (_stayType.equals("ShortMediumLong")) {
                    stayType = "Short-Medium-Long";
                } else {
                    stayType = _stayType;
                }
            } else if (tag.equals("AccessPoints")) {
                // A fresh AccessPoint is made for each AccessPoints element. Fields whose tags are
                // missing keep whatever AccessPoint itself starts them with.
                AccessPoint accessPoint = new AccessPoint();
                parser.require(XmlPullParser.START_TAG, ns, "AccessPoints");

                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String apTag = parser.getName();

                    if (apTag.equals("GeocodeType")) {
                        accessPoint.type = readTag(parser, "GeocodeType");
                    } else if (apTag.equals("Easting")) {
                        // Double.parseDouble throws NumberFormatException on empty or malformed
                        // text.
                        accessPoint.easting = Double.parseDouble(readTag(parser, "Easting"));
                    } else if (apTag.equals("Northing")) {
                        accessPoint.northing = Double.parseDouble(readTag(parser, "Northing"));
                    } else if (apTag.equals("StreetName")) {
                        accessPoint.streetName = readTag(parser, "StreetName");
                    } else {
                        skip(parser);
                    }
                }
                // The point is added even if none of its child tags were recognised.
                accessPoints.add(accessPoint);
                // After the inner loop the parser sits on the AccessPoints end tag; require
                // confirms this before the outer loop moves on.
                parser.require(XmlPullParser.END_TAG, ns, "AccessPoints");
            } else if (tag.equals("CarParkOperator")) {
                parser.require(XmlPullParser.START_TAG, ns, "CarParkOperator");

                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String coTag = parser.getName();

                    if (coTag.equals("OperatorName")) {
                        final String _operatorName = readTag(parser, "OperatorName");
                        // The feed's operator placeholder "Operator - Unknown" is stored as empty.
                        operatorName = _operatorName.equals("Operator - Unknown") ? "" : _operatorName;
                    } else if (coTag.equals("OperatorEmail")) {
                        operatorEmail = readTag(parser, "OperatorEmail");
                    } else {
                        skip(parser);
                    }
                }
                parser.require(XmlPullParser.END_TAG, ns, "CarParkOperator");
            } else if (tag.equals("TrafficNewsRegion")) {
                // A region with no RegionName child leaves trafficNewsRegionName empty.
                parser.require(XmlPullParser.START_TAG, ns, "TrafficNewsRegion");

                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tnrTag = parser.getName();

                    if (tnrTag.equals("RegionName")) {
                        trafficNewsRegionName = readTag(parser, "RegionName");
                    } else {
                        skip(parser);
                    }
                }
                parser.require(XmlPullParser.END_TAG, ns, "TrafficNewsRegion");
            } else if (tag.equals("CarParkAdditionalData")) {
                parser.require(XmlPullParser.START_TAG, ns, "CarParkAdditionalData");

                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String carParkAdditionalDataTag = parser.getName();

                    if (carParkAdditionalDataTag.equals("maxHeight")) {
                        // Empty or non-numeric maxHeight text throws NumberFormatException.
                        maxHeightCm = Integer.parseInt(readTag(parser, "maxHeight"));
                    } else if (carParkAdditionalDataTag.equals("PMSPA")) {
                        pmspAward = readTag(parser, "PMSPA");
                    } else if (carParkAdditionalDataTag.equals("CarParkEmail")) {
                        carParkEmail = readTag(parser, "CarParkEmail");
                    } else if (carParkAdditionalDataTag.equals("CCTV")) {
                        final String _cctv = readTag(parser, "CCTV");
                        // Only the exact text "Unk" is cleared; anything else is kept, so the
                        // field holds the feed's own wording.
                        cctv = _cctv.equals(UNK) ? "" : _cctv;
                    } else if (carParkAdditionalDataTag.equals("Staffed")) {
                        final String _staffed = readTag(parser, "Staffed");
                        staffed = _staffed.equals(UNK) ? "" : _staffed;
                    } else if (carParkAdditionalDataTag.equals("LiftsAvailable")) {
                        final String _liftsAvailable = readTag(parser, "LiftsAvailable");
                        liftsAvailable = _liftsAvailable.equals(UNK) ? "" : _liftsAvailable;
                    } else if (carParkAdditionalDataTag.equals("CarParkType")) {
                        // CarParkType is a nested element. Its TypeDescription is read here, and
                        // sibling tags are skipped.
                        parser.require(XmlPullParser.START_TAG, ns, "CarParkType");

                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                continue;
                            }
                            String cptTag = parser.getName();

                            if (cptTag.equals("TypeDescription")) {
                                final String _carParkType = readTag(parser, "TypeDescription");
                                // If TypeDescription appears more than once, the last value wins.
                                carParkType = _carParkType.equals(UNKNOWN) ? "" : _carParkType;
                            } else {
                                skip(parser);
                            }
                        }
                        parser.require(XmlPullParser.END_TAG, ns, "CarParkType");
                    } else if (carParkAdditionalDataTag.equals("Concessions")) {
                        parser.require(XmlPullParser.START_TAG, ns, "Concessions");

                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                continue;
                            }
                            String cTag = parser.getName();

                            if (cTag.equals("ConcessionDescription")) {
                                String cDescription = readTag(parser, "ConcessionDescription");
                                // Only the exact lower-case "annual" is capitalised; other
                                // descriptions are kept as read, duplicates included.
                                if (cDescription.equals("annual")) {
                                    cDescription = "Annual";
                                }
                                concessions.add(cDescription);
                            } else {
                                skip(parser);
                            }
                        }
                        parser.require(XmlPullParser.END_TAG, ns, "Concessions");
                    } else if (carParkAdditionalDataTag.equals("PaymentType")) {
                        parser.require(XmlPullParser.START_TAG, ns, "PaymentType");

                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                continue;
                            }
                            String ptTag = parser.getName();

                            if (ptTag.equals("TypeDescription")) {
                                final String _paymentType = readTag(parser, "TypeDescription");
                                // The same TypeDescription tag name is matched here as under
                                // CarParkType, but it is reached only inside PaymentType, so the
                                // two values stay apart.
                                paymentType = _paymentType.equals(UNKNOWN) ? "" : _paymentType;
                            } else {
                                skip(parser);
                            }
                        }
                        parser.require(XmlPullParser.END_TAG, ns, "PaymentType");
                    } else if (carParkAdditionalDataTag.equals("PaymentMethods")) {
                        parser.require(XmlPullParser.START_TAG, ns, "PaymentMethods");

                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                continue;
                            }
                            String pmTag = parser.getName();

                            if (pmTag.equals("Description")) {
                                String pmDescription = readTag(parser, "Description");
                                // "Unknown" entries are dropped, so the list can stay empty even
                                // when the element is present.
                                if (!pmDescription.equals(UNKNOWN)) {
                                    paymentMethods.add(pmDescription);
                                }
                            } else {
                                skip(parser);
                            }
                        }
                        parser.require(XmlPullParser.END_TAG, ns, "PaymentMethods");
                    } else if (carParkAdditionalDataTag.equals("Facilities")) {
                        parser.require(XmlPullParser.START_TAG, ns, "Facilities");

                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                continue;
                            }
                            String fTag = parser.getName();

                            if (fTag.equals("FacilityTypeDescription")) {
                                String fDescription = readTag(parser, "FacilityTypeDescription");
                                // "None Recorded" is dropped rather than stored, so a car park
                                // with no facilities has an empty list.
                                if (!fDescription.equals("None Recorded")) {
                                    facilities.add(fDescription);
                                }
                            } else {
                                skip(parser);
                            }
                        }
                        parser.require(XmlPullParser.END_TAG, ns, "Facilities");
                    } else if (carParkAdditionalDataTag.equals("CarParkSpace")) {
                        // A fresh ParkSpace is made for each CarParkSpace element. It is kept only
                        // if it turns out to have charges.
                        ParkSpace parkSpace = new ParkSpace();
                        parser.require(XmlPullParser.START_TAG, ns, "CarParkSpace");

                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                continue;
                            }
                            String cpsTag = parser.getName();

                            if (cpsTag.equals("NumberOfSpaces")) {
                                // Empty or non-numeric NumberOfSpaces text throws
                                // NumberFormatException.
                                parkSpace.numberOfSpaces = Integer.parseInt(readTag(parser, "NumberOfSpaces"));
                            } else if (cpsTag.equals("TypeDescription")) {
                                parkSpace.type = readTag(parser, "TypeDescription");
                            } else if (cpsTag.equals("Charges")) {
                                // A new Charge is made for each Charges element. If a space has
                                // several Charges children, each one replaces the one before, so
                                // only the last is kept.
                                parkSpace.charge = new Charge();
                                parser.require(XmlPullParser.START_TAG, ns, "Charges");

                                while (parser.next() != XmlPullParser.END_TAG) {
                                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                                        continue;
                                    }
                                    String cTag = parser.getName();

                                    if (cTag.equals("StartTime")) {
                                        parkSpace.charge.startTime = readTag(parser, "StartTime");
                                    } else if (cTag.equals("EndTime")) {
                                        parkSpace.charge.endTime = readTag(parser, "EndTime");
                                    } else if (cTag.equals("TimeRangeDays")) {
                                        // TimeRangeDays, TimeRangeMinutes and ChargeAmount must be
                                        // integer text, or parsing throws.
                                        parkSpace.charge.timeRangeDays = Integer.parseInt(readTag(parser, "TimeRangeDays"));
                                    } else if (cTag.equals("TimeRangeMinutes")) {
                                        parkSpace.charge.timeRangeMinutes = Integer.parseInt(readTag(parser, "TimeRangeMinutes"));
                                    } else if (cTag.equals("ChargeAmount")) {
                                        parkSpace.charge.amount = Integer.parseInt(readTag(parser, "ChargeAmount"));
                                    } else if (cTag.equals("ChargeDayEndTime")) {
                                        parkSpace.charge.dayEndTime = readTag(parser, "ChargeDayEndTime");
                                    } else if (cTag.equals("ChargeType")) {
                                        parkSpace.charge.type = readTag(parser, "ChargeType");
                                        // Unlike other placeholders, an unknown charge type
                                        // becomes "N/A" and not an empty string.
                                        if (parkSpace.charge.type.equals(UNKNOWN)) {
                                            parkSpace.charge.type = "N/A";
                                        }
                                    } else {
                                        skip(parser);
                                    }
                                }
                                parser.require(XmlPullParser.END_TAG, ns, "Charges");
                            } else {
                                skip(parser);
                            }
                        }
                        // A space with no Charges child is discarded, even if it had a count and a
                        // type.
                        if (parkSpace.charge != null) {
                            parkSpaces.add(parkSpace);
                        }
                        parser.require(XmlPullParser.END_TAG, ns, "CarParkSpace");
                    } else {
                        skip(parser);
                    }
                }
                parser.require(XmlPullParser.END_TAG, ns, "CarParkAdditionalData");
            } else {
                skip(parser);
            }
        }
        // The arguments follow the constructor's parameter order exactly. Swapping two String
        // arguments would still compile but would store values under the wrong fields.
        return new Entry(referenceNumber, minCostPence, maxHeightCm, name, location, address, postcode, notes, telephone,
                isParkAndRide, stayType, operatorName, operatorEmail, trafficNewsRegionName, pmspAward, carParkEmail,
                cctv, staffed, liftsAvailable, carParkType, paymentType, parkSpaces, accessPoints,
                concessions, paymentMethods, facilities);
    }

    /**
     * Read Tag
     * ================================================
     */

    private static String readTag(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        // The parser must sit on the start tag named tag. On return it sits on that element's end
        // tag, so the caller's next() moves to the following sibling.
        parser.require(XmlPullParser.START_TAG, ns, tag);
        String value = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return value;
    }

    /**
     * Read Text
     * ================================================
     */

    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // The parser moves one event. If that event is text, it takes the text and moves again to
        // reach the end tag. For an empty element such as <Notes/>, the first move already lands
        // on the end tag and "" is returned. If a child element comes first, the parser stops on
        // its start tag, and readTag's end-tag check then throws.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.next();
        }
        return result;
    }

    /**
     * Skip
     * ================================================
     */

    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The parser must be on the start tag of the element to skip, or an IllegalStateException
        // is thrown.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts open elements, starting at 1 for the current one. Each start tag adds one
        // and each end tag takes one, so the loop stops on the matching end tag. For <a><b/></a>:
        // b starts gives 2, b ends gives 1, a ends gives 0.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
