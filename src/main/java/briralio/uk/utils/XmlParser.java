/*
 * Pull-parses a car park feed into Entry objects. parse turns off namespace handling, moves to the
 * root tag and passes the parser to readCarParkDataImport. That method walks the root's direct
 * children, reads each CarPark element through Entry.readEntry and passes any other element to
 * Entry.skip. The loop counts on both calls returning with the parser on the element's own end
 * tag, so the next END_TAG it meets is the root's. The stream is closed in finally, whether
 * parsing succeeds or throws.
 */
package briralio.uk.utils;

import android.util.Xml;

import briralio.uk.commons.Tags;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * Car Park Xml Parser
 * ================================================================================
 */

public class XmlParser {

    // Namespace.
    private static final String ns = null;

    /**
     * Reads one CarParkDataImport document and returns an Entry for each CarPark element in it.
     * The stream is closed when done.
     */
    public List<Entry> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // nextTag moves past the XML declaration and whitespace to the first start tag, and
            // throws if it finds other content first.
            parser.nextTag();
            return readCarParkDataImport(parser);
        } finally {
            in.close();
        }
    }

    private List<Entry> readCarParkDataImport(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Entry> entries = new ArrayList<>();

        // If the root element is not CarParkDataImport, require throws XmlPullParserException.
        parser.require(XmlPullParser.START_TAG, ns, Tags.CAR_PARK_DATA_IMPORT);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals(Tags.CAR_PARK)) {
                entries.add(Entry.readEntry(parser));
            } else {
                Entry.skip(parser);
            }
        }
        return entries;
    }
}
