/*
 * Checks the app's data rules without the UI. It tests how Entry fills its fields from the bundled
 * York and Leeds feeds, how the parser skips unknown elements and rejects bad XML, how
 * SqliteUtils.getBriraLio filters by radius in km and by cost in pence around 53.96, -1.082, and
 * how UnitConverter and TimeFormater format values for display.
 */
package briralio.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import briralio.uk.asynctasks.SearchBriraLioTask;
import briralio.uk.commons.TimeFormater;
import briralio.uk.commons.UnitConverter;
import briralio.uk.models.CarPark;
import briralio.uk.utils.Entry;
import briralio.uk.utils.GoogleMapUtils;
import briralio.uk.utils.SqliteUtils;
import briralio.uk.utils.XmlParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static List<Entry> parse(String asset) throws Exception {
        // Feeds are read from the car_parks_data_uk asset folder; parse closes the stream itself.
        return new XmlParser().parse(Device.app().getAssets().open("car_parks_data_uk/" + asset));
    }

    /**
     * This is a linear search by reference number; the AssertionError names the missing reference.
     */
    private static Entry entry(List<Entry> entries, int referenceNumber) {
        for (Entry entry : entries) {
            if (entry.referenceNumber == referenceNumber) {
                return entry;
            }
        }
        throw new AssertionError("no car park " + referenceNumber);
    }

    @Test
    public void entryTurnsTheFeedsPlaceholdersIntoDisplayValues() throws Exception {
        List<Entry> york = parse("york.xml");
        assertEquals(6, york.size());

        Entry central = entry(york, 1001);
        assertEquals("12 Tanner Row, York", central.address);
        assertEquals("Short-Medium", central.stayType);
        assertEquals(List.of("Annual", "Blue Badge"), central.concessions);
        assertEquals(List.of("Coins", "Card"), central.paymentMethods);
        assertEquals(2, central.parkSpaces.size());
        assertEquals("N/A", central.parkSpaces.get(1).charge.type);
        assertEquals(210, central.maxHeightCm);
        assertEquals("Map", central.accessPoints.get(2).type);

        // Car park 1002 leaves out most fields. Text becomes "", lists become empty, an unknown
        // height becomes -1, and a space with no Charges is dropped.
        Entry minster = entry(york, 1002);
        assertEquals("", minster.stayType);
        assertEquals("", minster.operatorName);
        assertEquals("", minster.cctv);
        assertEquals("", minster.carParkType);
        assertEquals("", minster.paymentType);
        assertTrue(minster.paymentMethods.isEmpty());
        assertTrue(minster.facilities.isEmpty());
        assertTrue("a space with no Charges is dropped", minster.parkSpaces.isEmpty());
        assertEquals(-1, minster.maxHeightCm);

        assertEquals("Medium-Long", entry(york, 1003).stayType);
        assertEquals("Long", entry(york, 1004).stayType);
        assertEquals(-1, entry(york, 1005).minCostPence);
        assertEquals("Short-Medium-Long", entry(york, 1006).stayType);
        assertEquals("Castle Mills, Piccadilly, York", entry(york, 1003).address);
    }

    @Test
    public void parserSkipsOtherElementsAndRejectsABrokenFile() throws Exception {
        // Header is skipped at the root level, and Unused, with a nested Deep, is skipped inside a
        // CarPark, so skipping has to step over nested elements too.
        String document = "<CarParkDataImport><Header><Source>test</Source></Header>"
                + "<CarPark><CarParkRef>7</CarParkRef><Unused><Deep/></Unused><CarParkName>A</CarParkName></CarPark>"
                + "</CarParkDataImport>";
        List<Entry> entries = new XmlParser().parse(new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, entries.size());
        assertEquals("A", entries.get(0).name);

        try {
            // The closing tag </Car> does not match <CarPark>, so the parser must throw; fail()
            // runs only if parse returns.
            new XmlParser().parse(new ByteArrayInputStream("<CarParkDataImport><CarPark></Car></CarParkDataImport>".getBytes(StandardCharsets.UTF_8)));
            fail();
        } catch (XmlPullParserException expected) {
        }
    }

    private static List<CarPark> search(SqliteUtils sqliteUtils, double radiusKm, int maxCostPence) {
        // The task is built with null views and a map helper made of nulls; it is only passed
        // through to getBriraLio.
        SearchBriraLioTask task = new SearchBriraLioTask(Device.app(), sqliteUtils, null, null,
                new GoogleMapUtils(null, null, null, null, null, null));
        return sqliteUtils.getBriraLio(53.96, -1.082, radiusKm, maxCostPence, task);
    }

    private static List<String> names(List<CarPark> carParks) {
        List<String> names = new ArrayList<>();
        if (carParks != null) {
            for (CarPark carPark : carParks) {
                names.add(carPark.name);
            }
        }
        return names;
    }

    @Test
    public void searchKeepsCarParksWithinTheRadiusAndAtMostTheCost() throws Exception {
        SqliteUtils sqliteUtils = new SqliteUtils(Device.app());
        sqliteUtils.openDatabase();
        sqliteUtils.addBriraLio(parse("york.xml"));
        sqliteUtils.addBriraLio(parse("leeds.xml"));

        // A 100 km radius and a 100000 pence limit keep all 7 car parks from both feeds.
        List<CarPark> all = search(sqliteUtils, 100, 100000);
        assertEquals(7, all.size());
        CarPark central = all.get(names(all).indexOf("York Central"));
        // The entrance and the map point have different latitudes, so the radius check below can
        // tell which one is measured.
        assertTrue("entrance and map point differ", central.entranceLatitude < central.mapLatitude);

        // the radius is in km, measured to the Map access point
        double km = UnitConverter.degToRad(1) * 6371 * Math.hypot(central.mapLatitude - 53.96,
                (central.mapLongitude + 1.082) * Math.cos(UnitConverter.degToRad(53.96)));
        assertTrue(names(search(sqliteUtils, km * 1.02, 1000)).contains("York Central"));
        assertTrue(!names(search(sqliteUtils, km * 0.98, 1000)).contains("York Central"));

        // the cost is in pence and inclusive; an unknown cost (-1) always passes
        assertTrue(names(search(sqliteUtils, 2, 150)).contains("York Central"));
        // At 149 pence, York Central, costing 150, drops out. Minster Street stays because its
        // unknown cost of -1 passes.
        assertEquals(List.of("Minster Street", "Station Road"), names(search(sqliteUtils, 2, 149)));
        // A 10 m radius finds nothing, and the result is null rather than an empty list, which
        // names() handles.
        assertNull(search(sqliteUtils, 0.01, 1000));
        sqliteUtils.closeDatabase();
    }

    @Test
    public void unitsAndTimesAreFormattedForDisplay() {
        Context context = Device.app();
        assertEquals("N/A", UnitConverter.penceToPound(context, -1));
        assertEquals("Free", UnitConverter.penceToPound(context, 0));
        // 250 pence shows as £2.5, without a trailing zero.
        assertEquals("£2.5", UnitConverter.penceToPound(context, 250));
        assertEquals("2.10 meters", UnitConverter.centimetersToMeters(context, 210));
        assertEquals("0", UnitConverter.minutesToHours(0));
        assertEquals("0.5", UnitConverter.minutesToHours(30));
        assertEquals("1", UnitConverter.minutesToHours(90));
        // 0.012 degrees of longitude at 53.96 degrees is about 0.79 km, which is shown in metres
        // with one decimal place, for example "786.x m". The Leeds point, about 35 km away, is
        // shown in km.
        assertTrue(UnitConverter.getDistanceInSuitableUnit(context, 53.96, -1.082, 53.96, -1.07).matches("\\d{3}\\.\\d m"));
        assertTrue(UnitConverter.getDistanceInSuitableUnit(context, 53.96, -1.082, 53.8, -1.55).matches("\\d{2}\\.\\d km"));

        // 14:30 becomes 02:30 pm, and the seconds are dropped.
        assertEquals("02:30 pm", TimeFormater.convert24To12Hour("14:30:00"));
        // The test expects "00:00", which has no seconds, to come back as given.
        assertEquals("00:00", TimeFormater.convert24To12Hour("00:00"));
    }
}
