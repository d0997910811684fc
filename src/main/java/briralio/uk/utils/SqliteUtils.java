/*
 * Keeps a local SQLite copy of car park records and answers radius searches against it. A caller
 * first opens the shared handle with openDatabase. It then bulk-loads parsed entries with
 * addBriraLio, which writes each car park row and its access points, concessions, payment methods,
 * facilities and spaces in one transaction. Later getBriraLio is called from a cancellable
 * background task. Each "Map" access point is also stored in Map_Points as precomputed sines and
 * cosines, so the search can filter by great-circle distance in plain SQL arithmetic and then
 * split per-car-park group_concat strings back into model objects; clearDatabase empties every
 * table and closeDatabase releases the handle.
 */
package briralio.uk.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import briralio.uk.asynctasks.SearchBriraLioTask;
import briralio.uk.commons.ProjectionConverter;
import briralio.uk.commons.TimeFormater;
import briralio.uk.commons.UnitConverter;
import briralio.uk.models.AccessPoint;
import briralio.uk.models.CarPark;
import briralio.uk.models.Charge;
import briralio.uk.models.ParkSpace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.me.jstott.jcoord.LatLng;

/**
 * Owns both the schema, through the SQLiteOpenHelper callbacks, and the single database handle
 * that every read and write goes through.
 */
public class SqliteUtils extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which discards all stored data
     * and rebuilds the schema.
     */
    private static final String DATABASE_NAME = "car_parks_uk.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Access point type value that marks the point used for map placement and distance. It is
     * matched exactly and case-sensitively, both when inserting and when locating the map
     * coordinates in the grouped search result.
     */
    private static final String MAP = "Map";

    /**
     * Car_Parks is the parent table; every other table holds reference_num rows pointing back to
     * it, and those foreign keys are enforced because onOpen turns them on.
     */
    private static final String TABLE_CAR_PARKS = "Car_Parks";
    private static final String TABLE_ACCESS_POINTS = "Access_Points";
    private static final String TABLE_MAP_POINTS = "Map_Points";
    private static final String TABLE_CONCESSIONS = "Concessions";
    private static final String TABLE_PAYMENT_METHODS = "Payment_Methods";
    private static final String TABLE_FACILITIES = "Facilities";
    private static final String TABLE_SPACES = "Spaces";

    private static final String INDEX_ACCESS_POINTS = "access_points_index";
    private static final String INDEX_MAP_POINTS = "map_points_index";
    private static final String INDEX_CONCESSIONS = "concessions_index";
    private static final String INDEX_PAYMENT_METHODS = "payment_methods_index";
    private static final String INDEX_FACILITIES = "facilities_index";
    private static final String INDEX_SPACES = "spaces_index";

    /**
     * Shared handle set only by openDatabase. Every other method dereferences it directly, so
     * openDatabase must run first or they fail with a NullPointerException.
     */
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Kept for UnitConverter.getDistanceInSuitableUnit when getBriraLio fills in each car park's
     * distance.
     */
    private Context context;

    /**
     * Dividing a search radius by this value turns it into a central angle in radians, so
     * searchRadius in getBriraLio is taken in kilometres.
     */
    private static final double EARTH_RADIUS_KM = 6371;

    private static final String COLUMN_REFERENCE_NUM = "reference_num";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_LOCATION = "location";
    private static final String COLUMN_ADDRESS = "address";
    private static final String COLUMN_POSTCODE = "postcode";
    private static final String COLUMN_NOTES = "notes";
    private static final String COLUMN_TELEPHONE = "telephone";
    private static final String COLUMN_MIN_COST = "min_cost";
    private static final String COLUMN_IS_PARK_AND_RIDE = "is_park_and_ride";
    private static final String COLUMN_STAY_TYPE = "stay_type";
    private static final String COLUMN_OPERATOR_NAME = "operator_name";
    private static final String COLUMN_OPERATOR_EMAIL = "operator_email";
    private static final String COLUMN_TRAFFIC_NEWS_REGION = "traffic_news_region";
    private static final String COLUMN_MAX_HEIGHT = "max_height";
    private static final String COLUMN_PMSPA = "pmspa";
    private static final String COLUMN_CAR_PARK_EMAIL = "car_park_email";
    private static final String COLUMN_CCTV = "cctv";
    private static final String COLUMN_STAFFED = "staffed";
    private static final String COLUMN_LIFTS_AVAILABLE = "lifts_available";
    private static final String COLUMN_CAR_PARK_TYPE = "car_park_type";
    private static final String COLUMN_PAYMENT_TYPE = "payment_type";

    private static final String COLUMN_STREET_NAME = "street_name";
    private static final String COLUMN_LATITUDE = "latitude";
    private static final String COLUMN_LONGITUDE = "longitude";
    private static final String COLUMN_TYPE = "type";
    /**
     * Not a column of any table: it is the alias getBriraLio gives the grouped access point types,
     * so they don't clash with the Spaces type column that is read under the plain name type.
     */
    private static final String COLUMN_ACCESS_POINT_TYPE = "access_point_type";

    /**
     * Map_Points stores the cosines and sines of a point's latitude and longitude rather than the
     * angles themselves, so the distance filter needs only multiplication and addition in SQL.
     */
    private static final String COLUMN_COS_LATITUDE = "cos_latitude";
    private static final String COLUMN_COS_LONGITUDE = "cos_longitude";
    private static final String COLUMN_SIN_LATITUDE = "sin_latitude";
    private static final String COLUMN_SIN_LONGITUDE = "sin_longitude";

    private static final String COLUMN_NUM_OF_SPACES = "num_of_spaces";
    private static final String COLUMN_START_TIME = "start_time";
    private static final String COLUMN_END_TIME = "end_time";
    private static final String COLUMN_TIME_RANGE_DAYS = "time_range_days";
    private static final String COLUMN_TIME_RANGE_MINUTES = "time_range_minutes";
    private static final String COLUMN_CHARGE_AMOUNT = "charge_amount";
    private static final String COLUMN_CHARGE_DAY_END_TIME = "charge_day_end_time";
    private static final String COLUMN_CHARGE_TYPE = "charge_type";

    private static final String COLUMN_FACILITY = "facility";
    private static final String COLUMN_CONCESSION = "concession";
    private static final String COLUMN_METHOD = "method";

    /**
     * These prefixes are concatenated directly with the names that follow, so the trailing space
     * is required.
     */
    private static final String CREATE_INDEX = "CREATE INDEX ";
    /**
     * IF EXISTS lets onUpgrade drop a table that is absent without failing.
     */
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

    /**
     * Run by onOpen on each writable open.
     */
    private static final String ENABLE_FOREIGN_KEY = "PRAGMA foreign_keys = ON";

    // Create tables for the app
    private static final String CREATE_TABLE_CAR_PARKS = "Create TABLE " +
            TABLE_CAR_PARKS + " (" +
            COLUMN_REFERENCE_NUM + " INTEGER PRIMARY KEY NOT NULL, " +
            COLUMN_NAME + " TEXT NOT NULL, " +
            COLUMN_LOCATION + " TEXT NOT NULL, " +
            COLUMN_ADDRESS + " TEXT NOT NULL, " +
            COLUMN_POSTCODE + " TEXT NOT NULL, " +
            COLUMN_NOTES + " TEXT, " +
            COLUMN_TELEPHONE + " TEXT, " +
            COLUMN_MIN_COST + " INTEGER, " +
            COLUMN_IS_PARK_AND_RIDE + " TEXT NOT NULL, " +
            COLUMN_STAY_TYPE + " TEXT, " +
            COLUMN_OPERATOR_NAME + " TEXT NOT NULL, " +
            COLUMN_OPERATOR_EMAIL + " TEXT, " +
            COLUMN_TRAFFIC_NEWS_REGION + " TEXT NOT NULL, " +
            COLUMN_MAX_HEIGHT + " INTEGER, " +
            COLUMN_PMSPA + " TEXT NOT NULL, " +
            COLUMN_CAR_PARK_EMAIL + " TEXT, " +
            COLUMN_CCTV + " TEXT, " +
            COLUMN_STAFFED + " TEXT, " +
            COLUMN_LIFTS_AVAILABLE + " TEXT, " +
            COLUMN_CAR_PARK_TYPE + " TEXT, " +
            COLUMN_PAYMENT_TYPE + " TEXT);";

    /**
     * Access points of any type, one row each; latitude and longitude hold the converted
     * coordinates that addAccessPoints computes.
     */
    private static final String CREATE_TABLE_ACCESS_POINTS = "Create TABLE " +
            TABLE_ACCESS_POINTS + " (" +
            COLUMN_REFERENCE_NUM + " INTEGER NOT NULL, " +
            COLUMN_TYPE + " TEXT NOT NULL, " +
            COLUMN_STREET_NAME + " TEXT, " +
            COLUMN_LATITUDE + " REAL NOT NULL, " +
            COLUMN_LONGITUDE + " REAL NOT NULL, " +
            "FOREIGN KEY (" + COLUMN_REFERENCE_NUM + ") REFERENCES " +
            TABLE_CAR_PARKS + " (" + COLUMN_REFERENCE_NUM + "));";

    /**
     * One row per Map access point, derived by addMapPoints from that point's latitude and
     * longitude. It holds only what the distance filter needs; the map coordinates shown to the
     * user are read back from Access_Points instead.
     */
    private static final String CREATE_TABLE_MAP_POINTS = "Create TABLE " +
            TABLE_MAP_POINTS + " (" +
            COLUMN_REFERENCE_NUM + " INTEGER NOT NULL, " +
            COLUMN_COS_LATITUDE + " REAL NOT NULL, " +
            COLUMN_COS_LONGITUDE + " REAL NOT NULL, " +
            COLUMN_SIN_LATITUDE + " REAL NOT NULL, " +
            COLUMN_SIN_LONGITUDE + " REAL NOT NULL, " +
            "FOREIGN KEY (" + COLUMN_REFERENCE_NUM + ") REFERENCES " +
            TABLE_CAR_PARKS + " (" + COLUMN_REFERENCE_NUM + "));";

    /**
     * Concessions, payment methods and facilities each store one text value per row, with as many
     * rows per car park as there are values. They have no key of their own, so repeated values are
     * kept.
     */
    private static final String CREATE_TABLE_CONCESSIONS = "Create TABLE " +
            TABLE_CONCESSIONS + " (" +
            COLUMN_REFERENCE_NUM + " INTEGER NOT NULL, " +
            COLUMN_CONCESSION + " TEXT NOT NULL, " +
            "FOREIGN KEY (" + COLUMN_REFERENCE_NUM + ") REFERENCES " +
            TABLE_CAR_PARKS + " (" + COLUMN_REFERENCE_NUM + "));";

    private static final String CREATE_TABLE_PAYMENT_METHODS = "Create TABLE " +
            TABLE_PAYMENT_METHODS + " (" +
            COLUMN_REFERENCE_NUM + " INTEGER NOT NULL, " +
            COLUMN_METHOD + " TEXT NOT NULL, " +
            "FOREIGN KEY (" + COLUMN_REFERENCE_NUM + ") REFERENCES " +
            TABLE_CAR_PARKS + " (" + COLUMN_REFERENCE_NUM + "));";

    private static final String CREATE_TABLE_FACILITIES = "Create TABLE " +
            TABLE_FACILITIES + " (" +
            COLUMN_REFERENCE_NUM + " INTEGER NOT NULL, " +
            COLUMN_FACILITY + " TEXT NOT NULL, " +
            "FOREIGN KEY (" + COLUMN_REFERENCE_NUM + ") REFERENCES " +
            TABLE_CAR_PARKS + " (" + COLUMN_REFERENCE_NUM + "));";

    /**
     * One row per ParkSpace with its charge flattened into columns; num_of_spaces is the only
     * nullable column apart from the key's relations.
     */
    private static final String CREATE_TABLE_SPACES = "Create TABLE " +
            TABLE_SPACES + " (" +
            COLUMN_REFERENCE_NUM + " INTEGER NOT NULL, " +
            COLUMN_NUM_OF_SPACES + " INTEGER, " +
            COLUMN_TYPE + " TEXT NOT NULL, " +
            COLUMN_START_TIME + " TEXT NOT NULL, " +
            COLUMN_END_TIME + " TEXT NOT NULL, " +
            COLUMN_TIME_RANGE_DAYS + " INTEGER NOT NULL, " +
            COLUMN_TIME_RANGE_MINUTES + " INTEGER NOT NULL, " +
            COLUMN_CHARGE_AMOUNT + " INTEGER NOT NULL, " +
            COLUMN_CHARGE_DAY_END_TIME + " TEXT NOT NULL, " +
            COLUMN_CHARGE_TYPE + " TEXT NOT NULL, " +
            "FOREIGN KEY (" + COLUMN_REFERENCE_NUM + ") REFERENCES " +
            TABLE_CAR_PARKS + " (" + COLUMN_REFERENCE_NUM + "));";

    /**
     * The database file is not opened here. SQLiteOpenHelper creates or opens it, running onCreate
     * or onUpgrade as needed, on the first getWritableDatabase call, which openDatabase makes.
     */
    public SqliteUtils(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Car_Parks is created before the tables whose foreign keys name it.
        sqLiteDatabase.execSQL(CREATE_TABLE_CAR_PARKS);
        sqLiteDatabase.execSQL(CREATE_TABLE_ACCESS_POINTS);
        sqLiteDatabase.execSQL(CREATE_TABLE_MAP_POINTS);
        sqLiteDatabase.execSQL(CREATE_TABLE_CONCESSIONS);
        sqLiteDatabase.execSQL(CREATE_TABLE_PAYMENT_METHODS);
        sqLiteDatabase.execSQL(CREATE_TABLE_FACILITIES);
        sqLiteDatabase.execSQL(CREATE_TABLE_SPACES);

        // Each child table is indexed on reference_num to speed the GROUP BY subqueries and joins
        // in getBriraLio.
        sqLiteDatabase.execSQL(CREATE_INDEX + INDEX_ACCESS_POINTS +
                " ON " + TABLE_ACCESS_POINTS + " (" + COLUMN_REFERENCE_NUM + ")");

        // creates an index of cos/sin_latitude and cos/sin_longitude for Map Points.
        sqLiteDatabase.execSQL(CREATE_INDEX + INDEX_MAP_POINTS +
                " ON " + TABLE_MAP_POINTS + " (" + COLUMN_REFERENCE_NUM +
                ", " + COLUMN_COS_LATITUDE +
                ", " + COLUMN_COS_LONGITUDE +
                ", " + COLUMN_SIN_LATITUDE +
                ", " + COLUMN_SIN_LONGITUDE + ")");

        sqLiteDatabase.execSQL(CREATE_INDEX + INDEX_CONCESSIONS +
                " ON " + TABLE_CONCESSIONS + " (" + COLUMN_REFERENCE_NUM + ")");

        sqLiteDatabase.execSQL(CREATE_INDEX + INDEX_PAYMENT_METHODS +
                " ON " + TABLE_PAYMENT_METHODS + " (" + COLUMN_REFERENCE_NUM + ")");

        sqLiteDatabase.execSQL(CREATE_INDEX + INDEX_FACILITIES +
                " ON " + TABLE_FACILITIES + " (" + COLUMN_REFERENCE_NUM + ")");

        sqLiteDatabase.execSQL(CREATE_INDEX + INDEX_SPACES +
                " ON " + TABLE_SPACES + " (" + COLUMN_REFERENCE_NUM + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Runs only when DATABASE_VERSION is raised. Rows are dropped, not migrated, so the data
        // must be loaded again through addBriraLio afterwards.
        sqLiteDatabase.execSQL(DROP_TABLE + TABLE_CAR_PARKS);
        sqLiteDatabase.execSQL(DROP_TABLE + TABLE_ACCESS_POINTS);
        sqLiteDatabase.execSQL(DROP_TABLE + TABLE_MAP_POINTS);
        sqLiteDatabase.execSQL(DROP_TABLE + TABLE_CONCESSIONS);
        sqLiteDatabase.execSQL(DROP_TABLE + TABLE_PAYMENT_METHODS);
        sqLiteDatabase.execSQL(DROP_TABLE + TABLE_FACILITIES);
        sqLiteDatabase.execSQL(DROP_TABLE + TABLE_SPACES);
        // Recreates tables and indexes exactly as for a fresh install.
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // SQLite leaves foreign key enforcement off for each new connection, so it has to be
        // switched on every time the database is opened rather than once in onCreate.
        super.onOpen(db);
        // Enable foreign key constraints
        if (!db.isReadOnly()) {
            db.execSQL(ENABLE_FOREIGN_KEY);
        }
    }

    /**
     * Idempotent: a call while the handle is open reuses it, and a call after closeDatabase opens
     * a new one.
     */
    public void openDatabase() {
        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = this.getWritableDatabase();
        }
    }

    /**
     * Inserts each entry's Car_Parks row, then its child rows through the add helpers, all inside
     * one transaction with one compiled car park statement reused for every entry. String fields
     * go through bindString, which rejects null, so every string field of an entry must be
     * non-null.
     */
    public void addBriraLio(List<Entry> entries) {
        // For repetitive execution of the same statement
        sqLiteDatabase.beginTransaction();
        SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement(
                "INSERT INTO " + TABLE_CAR_PARKS + " VALUES (" +
                        "?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, " +
                        "?)");

        // If any insert throws, the finally block ends the transaction before
        // setTransactionSuccessful is reached, so nothing from the batch is kept. For example, a
        // reference number already present violates the Car_Parks primary key and rolls back the
        // whole list.
        try {
            for (Entry entry : entries) {
                // The insert names no columns, so the positional binds must follow the column
                // order of CREATE_TABLE_CAR_PARKS: 21 placeholders for 21 columns.
                int reference_num = entry.referenceNumber;
                sqLiteStatement.bindLong(1, reference_num);
                sqLiteStatement.bindString(2, entry.name);
                sqLiteStatement.bindString(3, entry.location);
                sqLiteStatement.bindString(4, entry.address);
                sqLiteStatement.bindString(5, entry.postcode);
                sqLiteStatement.bindString(6, entry.notes);
                sqLiteStatement.bindString(7, entry.telephone);
                // Values bound with bindLong are stored as given. minCostPence and maxHeightCm are
                // expected in pence and centimetres, matching how getBriraLio reads them back.
                sqLiteStatement.bindLong(8, entry.minCostPence);
                sqLiteStatement.bindString(9, entry.isParkAndRide);
                sqLiteStatement.bindString(10, entry.stayType);
                sqLiteStatement.bindString(11, entry.operatorName);
                sqLiteStatement.bindString(12, entry.operatorEmail);
                sqLiteStatement.bindString(13, entry.trafficNewsRegionName);
                sqLiteStatement.bindLong(14, entry.maxHeightCm);
                sqLiteStatement.bindString(15, entry.pmspAward);
                sqLiteStatement.bindString(16, entry.carParkEmail);
                sqLiteStatement.bindString(17, entry.cctv);
                sqLiteStatement.bindString(18, entry.staffed);
                sqLiteStatement.bindString(19, entry.liftsAvailable);
                sqLiteStatement.bindString(20, entry.carParkType);
                sqLiteStatement.bindString(21, entry.paymentType);

                sqLiteStatement.executeInsert();
                // Clearing bound data enables the reuse of the SQLite object
                sqLiteStatement.clearBindings();

                // The car park row is inserted first because the child tables' foreign keys,
                // enforced since onOpen, require the referenced reference_num to exist already.
                addAccessPoints(reference_num, entry.accessPoints);
                addConcessions(reference_num, entry.concessions);
                addPaymentMethods(reference_num, entry.paymentMethods);
                addFacilities(reference_num, entry.facilities);
                addSpaces(reference_num, entry.parkSpaces);
            }
            // Reached only when every entry and all its children went in.
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteStatement.close();
        }
    }

    /**
     * Compiles one statement per call and reuses it for every access point of the car park; an
     * empty list just compiles and closes it.
     */
    private void addAccessPoints(int referenceNum, List<AccessPoint> accessPoints) {
        SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement(
                "INSERT INTO " + TABLE_ACCESS_POINTS + " VALUES (?, ?, ?, ?, ?)");

        for (AccessPoint accessPoint : accessPoints) {
            sqLiteStatement.bindLong(1, referenceNum);
            sqLiteStatement.bindString(2, accessPoint.type);
            sqLiteStatement.bindString(3, accessPoint.streetName);

            // Convert British grid coordinates (OSGB36) to GPS (WGS84)
            LatLng latLng = ProjectionConverter.convertOSGB36ToWGS84(accessPoint.easting, accessPoint.northing);
            double latitude = latLng.getLat();
            double longitude = latLng.getLng();
            sqLiteStatement.bindDouble(4, latitude);
            sqLiteStatement.bindDouble(5, longitude);

            // Only access points of type "Map" also get a Map_Points row. That table is the one
            // searched by distance, so a car park without such a point is never found by
            // getBriraLio.
            if (accessPoint.type.equals(MAP))
                addMapPoints(referenceNum, latitude, longitude);

            // The Map_Points row may be inserted before this access point's own row; both belong
            // to the enclosing transaction, and only the car park row must already exist.
            sqLiteStatement.executeInsert();
            sqLiteStatement.clearBindings();
        }
        sqLiteStatement.close();
    }

    /**
     * Stores the four trigonometric values of one point for the distance filter. For latitude 51.5
     * and longitude -0.12 degrees, the row holds cosine 0.6225 and sine 0.7826 for latitude, and
     * cosine about 0.999998 and sine about -0.0021 for longitude.
     */
    private void addMapPoints(int referenceNum, double latitude, double longitude) {
        SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement(
                "INSERT INTO " + TABLE_MAP_POINTS + " VALUES (?, ?, ?, ?, ?)");

        // The degrees are passed through UnitConverter.degToRad before Math.cos and Math.sin,
        // which take radians.
        double latitudeInRadian = UnitConverter.degToRad(latitude);
        double longitudeInRadian = UnitConverter.degToRad(longitude);

        sqLiteStatement.bindLong(1, referenceNum);
        sqLiteStatement.bindDouble(2, Math.cos(latitudeInRadian));
        sqLiteStatement.bindDouble(3, Math.cos(longitudeInRadian));
        sqLiteStatement.bindDouble(4, Math.sin(latitudeInRadian));
        sqLiteStatement.bindDouble(5, Math.sin(longitudeInRadian));

        sqLiteStatement.executeInsert();
        sqLiteStatement.clearBindings();
        sqLiteStatement.close();
    }

    /**
     * Inserts one Concessions row per string, in list order. An empty list adds nothing, so the
     * grouped concession column in getBriraLio comes back null for that car park.
     */
    private void addConcessions(int referenceNum, List<String> concessions) {
        SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement(
                "INSERT INTO " + TABLE_CONCESSIONS + " VALUES (?, ?)");

        for (String concession : concessions) {
            sqLiteStatement.bindLong(1, referenceNum);
            sqLiteStatement.bindString(2, concession);

            sqLiteStatement.executeInsert();
            sqLiteStatement.clearBindings();
        }
        sqLiteStatement.close();
    }

    /**
     * Same pattern as addConcessions: one row per method, and none for an empty list.
     */
    private void addPaymentMethods(int referenceNum, List<String> paymentMethods) {
        SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement(
                "INSERT INTO " + TABLE_PAYMENT_METHODS + " VALUES (?, ?)");

        for (String paymentMethod : paymentMethods) {
            sqLiteStatement.bindLong(1, referenceNum);
            sqLiteStatement.bindString(2, paymentMethod);

            sqLiteStatement.executeInsert();
            sqLiteStatement.clearBindings();
        }
        sqLiteStatement.close();
    }

    /**
     * Same pattern as addConcessions: one row per facility, and none for an empty list.
     */
    private void addFacilities(int referenceNum, List<String> facilities) {
        SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement(
                "INSERT INTO " + TABLE_FACILITIES + " VALUES (?, ?)");

        for (String facility : facilities) {
            sqLiteStatement.bindLong(1, referenceNum);
            sqLiteStatement.bindString(2, facility);

            sqLiteStatement.executeInsert();
            sqLiteStatement.clearBindings();
        }
        sqLiteStatement.close();
    }

    /**
     * One Spaces row per ParkSpace, each carrying its Charge's fields, so space.charge must be
     * non-null for every space. The ten binds follow the column order of CREATE_TABLE_SPACES.
     */
    private void addSpaces(int referenceNum, List<ParkSpace> spaces) {
        SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement(
                "INSERT INTO " + TABLE_SPACES + " VALUES (?, ?, ?, ?, ?,?, ?, ?, ?, ?)");

        for (ParkSpace space : spaces) {
            sqLiteStatement.bindLong(1, referenceNum);
            // numberOfSpaces is bound as a number, so this method never writes a NULL
            // num_of_spaces.
            sqLiteStatement.bindLong(2, space.numberOfSpaces);
            sqLiteStatement.bindString(3, space.type);
            // Start and end times are stored in 12-hour form, so getBriraLio returns them in that
            // form, not as received.
            sqLiteStatement.bindString(4, TimeFormater.convert24To12Hour(space.charge.startTime));
            sqLiteStatement.bindString(5, TimeFormater.convert24To12Hour(space.charge.endTime));
            sqLiteStatement.bindLong(6, space.charge.timeRangeDays);
            sqLiteStatement.bindLong(7, space.charge.timeRangeMinutes);
            sqLiteStatement.bindLong(8, space.charge.amount);
            sqLiteStatement.bindString(9, space.charge.dayEndTime);
            sqLiteStatement.bindString(10, space.charge.type);

            sqLiteStatement.executeInsert();
            sqLiteStatement.clearBindings();
        }
        sqLiteStatement.close();
    }

    /**
     * Counts Car_Parks rows only. SELECT count(*) returns a single row even for an empty table, so
     * an empty database yields 0 from that row.
     */
    public int getCarParkCount() {
        String countQuery = "SELECT count(*) FROM " + TABLE_CAR_PARKS;
        Cursor cursor = sqLiteDatabase.rawQuery(countQuery, null);
        int count = 0;

        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Finds car parks whose Map point lies within searchRadius kilometres of the given latitude
     * and longitude in degrees, and whose min_cost is at most maxCost. It builds one CarPark with
     * its lists per result row. It returns null both when nothing matches and when briraLioTask is
     * cancelled while rows are read, so callers cannot tell the two apart from the result alone.
     */
    public List<CarPark> getBriraLio(double latitude, double longitude, double searchRadius,
                                     int maxCost, SearchBriraLioTask briraLioTask) {
        List<CarPark> briraLio;
        // Child-table columns come from the grouped subqueries joined below, so each is one
        // comma-joined string per car park. Access_Points.type is renamed access_point_type so
        // that the plain name type refers to the Spaces types.
        String selectQuery = "SELECT " +
                TABLE_CAR_PARKS + ".*, " +
                TABLE_ACCESS_POINTS + "." + COLUMN_STREET_NAME + " AS " + COLUMN_STREET_NAME + ", " +
                TABLE_ACCESS_POINTS + "." + COLUMN_LATITUDE + " AS " + COLUMN_LATITUDE + ", " +
                TABLE_ACCESS_POINTS + "." + COLUMN_LONGITUDE + " AS " + COLUMN_LONGITUDE + ", " +
                TABLE_ACCESS_POINTS + "." + COLUMN_TYPE + " AS " + COLUMN_ACCESS_POINT_TYPE + ", " +
                TABLE_CONCESSIONS + "." + COLUMN_CONCESSION + " AS " + COLUMN_CONCESSION + ", " +
                TABLE_PAYMENT_METHODS + "." + COLUMN_METHOD + " AS " + COLUMN_METHOD + ", " +
                TABLE_FACILITIES + "." + COLUMN_FACILITY + " AS " + COLUMN_FACILITY + ", " +
                TABLE_SPACES + "." + COLUMN_NUM_OF_SPACES + " AS " + COLUMN_NUM_OF_SPACES + ", " +
                TABLE_SPACES + "." + COLUMN_TYPE + " AS " + COLUMN_TYPE + ", " +
                TABLE_SPACES + "." + COLUMN_START_TIME + " AS " + COLUMN_START_TIME + ", " +
                TABLE_SPACES + "." + COLUMN_END_TIME + " AS " + COLUMN_END_TIME + ", " +
                TABLE_SPACES + "." + COLUMN_TIME_RANGE_DAYS + " AS " + COLUMN_TIME_RANGE_DAYS + ", " +
                TABLE_SPACES + "." + COLUMN_TIME_RANGE_MINUTES + " AS " + COLUMN_TIME_RANGE_MINUTES + ", " +
                TABLE_SPACES + "." + COLUMN_CHARGE_AMOUNT + " AS " + COLUMN_CHARGE_AMOUNT + ", " +
                TABLE_SPACES + "." + COLUMN_CHARGE_DAY_END_TIME + " AS " + COLUMN_CHARGE_DAY_END_TIME + ", " +
                TABLE_SPACES + "." + COLUMN_CHARGE_TYPE + " AS " + COLUMN_CHARGE_TYPE;

        // For every Map_Points row, this computes the cosine of the central angle to the search
        // point and keeps rows whose cosine is at least cos(searchRadius / 6371). A larger cosine
        // means a smaller angle, so the test is the same as distance <= searchRadius. For a 5 km
        // radius the bound is cos(0.000785), about 0.9999997; a point at the search location
        // itself scores 1.
        String mapPointConditions = "(SELECT " + COLUMN_REFERENCE_NUM + ", " +
                buildDistanceQuery(latitude, longitude) +
                "FROM " + TABLE_MAP_POINTS +
                " WHERE distance_acos >= " + Math.cos(searchRadius / EARTH_RADIUS_KM ) +
                ")";

        // The filtered subquery is aliased Map_Points, so later references to
        // Map_Points.reference_num mean only points inside the radius. The inner joins drop car
        // parks with no Map point in range. The left joins keep car parks that have no
        // concessions, payment methods, facilities or spaces, and leave those columns null. A car
        // park appears once for each of its Map_Points rows that falls inside the radius.
        String FROM = " FROM " + TABLE_CAR_PARKS +
                " INNER JOIN " + mapPointConditions + " AS " + TABLE_MAP_POINTS +
                " ON " + TABLE_CAR_PARKS + "." + COLUMN_REFERENCE_NUM + " = " +
                TABLE_MAP_POINTS + "." + COLUMN_REFERENCE_NUM +
                " INNER JOIN (SELECT " + COLUMN_REFERENCE_NUM +
                ", " + createGroupConcatFunc(COLUMN_STREET_NAME) +
                ", " + createGroupConcatFunc(COLUMN_LATITUDE) +
                ", " + createGroupConcatFunc(COLUMN_LONGITUDE) +
                ", " + createGroupConcatFunc(COLUMN_TYPE) +
                " FROM " + TABLE_ACCESS_POINTS +
                " GROUP BY " + COLUMN_REFERENCE_NUM + ") AS " + TABLE_ACCESS_POINTS +
                " ON " + TABLE_MAP_POINTS + "." + COLUMN_REFERENCE_NUM + " = " +
                TABLE_ACCESS_POINTS + "." + COLUMN_REFERENCE_NUM +
                " LEFT JOIN (SELECT " + COLUMN_REFERENCE_NUM +
                ", " + createGroupConcatFunc(COLUMN_CONCESSION) +
                " FROM " + TABLE_CONCESSIONS +
                " GROUP BY " + COLUMN_REFERENCE_NUM + ") AS " + TABLE_CONCESSIONS +
                " ON " + TABLE_CAR_PARKS + "." + COLUMN_REFERENCE_NUM + " = " +
                TABLE_CONCESSIONS + "." + COLUMN_REFERENCE_NUM +
                " LEFT JOIN (SELECT " + COLUMN_REFERENCE_NUM +
                ", " + createGroupConcatFunc(COLUMN_METHOD) +
                " FROM " + TABLE_PAYMENT_METHODS +
                " GROUP BY " + COLUMN_REFERENCE_NUM + ") AS " + TABLE_PAYMENT_METHODS +
                " ON " + TABLE_CAR_PARKS + "." + COLUMN_REFERENCE_NUM + " = " +
                TABLE_PAYMENT_METHODS + "." + COLUMN_REFERENCE_NUM +
                " LEFT JOIN (SELECT " + COLUMN_REFERENCE_NUM +
                ", " + createGroupConcatFunc(COLUMN_FACILITY) +
                " FROM " + TABLE_FACILITIES +
                " GROUP BY " + COLUMN_REFERENCE_NUM + ") AS " + TABLE_FACILITIES +
                " ON " + TABLE_CAR_PARKS + "." + COLUMN_REFERENCE_NUM + " = " +
                TABLE_FACILITIES + "." + COLUMN_REFERENCE_NUM +
                " LEFT JOIN (SELECT " + COLUMN_REFERENCE_NUM +
                ", " + createGroupConcatFunc(COLUMN_NUM_OF_SPACES) +
                ", " + createGroupConcatFunc(COLUMN_TYPE) +
                ", " + createGroupConcatFunc(COLUMN_START_TIME) +
                ", " + createGroupConcatFunc(COLUMN_END_TIME) +
                ", " + createGroupConcatFunc(COLUMN_TIME_RANGE_DAYS) +
                ", " + createGroupConcatFunc(COLUMN_TIME_RANGE_MINUTES) +
                ", " + createGroupConcatFunc(COLUMN_CHARGE_AMOUNT) +
                ", " + createGroupConcatFunc(COLUMN_CHARGE_DAY_END_TIME) +
                ", " + createGroupConcatFunc(COLUMN_CHARGE_TYPE) +
                " FROM " + TABLE_SPACES +
                " GROUP BY " + COLUMN_REFERENCE_NUM + ") AS " + TABLE_SPACES +
                " ON " + TABLE_CAR_PARKS + "." + COLUMN_REFERENCE_NUM + " = " +
                TABLE_SPACES + "." + COLUMN_REFERENCE_NUM;

        // maxCost is compared against min_cost in the same unit stored by addBriraLio, which is
        // pence. Rows with a NULL min_cost never pass this comparison.
        String WHERE = " WHERE " + TABLE_CAR_PARKS + "." + COLUMN_MIN_COST + " <= " + maxCost;
        // maxCost and the distance bound are concatenated into the SQL text, so no selection
        // arguments are passed.
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery + FROM + WHERE, null);

        if (cursor.moveToFirst()) {
            briraLio = new ArrayList<>();

            do {
                // Checked once per row so that a cancelled search stops reading; the cursor is
                // closed before returning.
                if (briraLioTask.isCancelled()) {
                    cursor.close();
                    return null;
                }

                CarPark carPark = new CarPark();
                carPark.referenceNumber = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_REFERENCE_NUM));
                carPark.name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME));
                carPark.location = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LOCATION));
                carPark.address = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ADDRESS));
                carPark.postcode = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_POSTCODE));
                carPark.notes = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NOTES));
                carPark.telephone = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TELEPHONE));
                carPark.minCostPence = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MIN_COST));
                carPark.isParkAndRide = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_IS_PARK_AND_RIDE));
                carPark.stayType = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STAY_TYPE));
                carPark.operatorName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_OPERATOR_NAME));
                carPark.operatorEmail = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_OPERATOR_EMAIL));
                carPark.trafficNewsRegionName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TRAFFIC_NEWS_REGION));
                carPark.maxHeightCm = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MAX_HEIGHT));
                carPark.pmspAward = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PMSPA));
                carPark.carParkEmail = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CAR_PARK_EMAIL));
                carPark.cctv = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CCTV));
                carPark.staffed = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STAFFED));
                carPark.liftsAvailable = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LIFTS_AVAILABLE));
                carPark.carParkType = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CAR_PARK_TYPE));
                carPark.paymentType = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PAYMENT_TYPE));

                // group_concat joins values with commas by default, so splitting on commas yields
                // one element per access point. The code treats index i in each of these arrays as
                // the same access point.
                String[] streetNames = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STREET_NAME)).split(",");
                String[] latitudes = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LATITUDE)).split(",");
                String[] longitudes = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LONGITUDE)).split(",");
                carPark.entranceStreetName = streetNames[0];
                carPark.entranceLatitude = Double.parseDouble(latitudes[0]);
                carPark.entranceLongitude = Double.parseDouble(longitudes[0]);

                // The map coordinates come from the grouped access point of type "Map", which
                // every car park joined through Map_Points has. The entrance is taken to be the
                // first point, which requires group_concat to list them in insertion order.
                String[] types = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ACCESS_POINT_TYPE)).split(",");
                // If the types split to two entries with Map second, mapIndex is 1, and the second
                // latitude and longitude become the map coordinates.
                int mapIndex = Arrays.asList(types).indexOf(MAP);
                carPark.mapLatitude = Double.parseDouble(latitudes[mapIndex]);
                carPark.mapLongitude = Double.parseDouble(longitudes[mapIndex]);

                // Distance is measured from the search point to the Map point, not to the
                // entrance, matching the point the SQL filter used.
                carPark.distance = UnitConverter.getDistanceInSuitableUnit(context, latitude,
                        longitude, carPark.mapLatitude, carPark.mapLongitude);

                String concessions = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CONCESSION));

                // A null here comes from the left join finding no Concessions rows; the list field
                // is then left as CarPark initialised it. The same holds for methods and
                // facilities below.
                if (concessions != null) {
                    carPark.concessions = new ArrayList<>();
                    for (String concession : concessions.split(",")) {
                        carPark.concessions.add(concession);
                    }
                }

                String methods = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_METHOD));

                if (methods != null) {
                    carPark.paymentMethods = new ArrayList<>();
                    for (String method : methods.split(",")) {
                        carPark.paymentMethods.add(method);
                    }
                }

                String facilities = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FACILITY));

                if (facilities != null) {
                    carPark.facilities = new ArrayList<>();
                    for (String facility : facilities.split(",")) {
                        carPark.facilities.add(facility);
                    }
                }

                // A non-null num_of_spaces is taken to mean the Spaces join matched. The other
                // grouped spaces columns are then split alongside it and read at the same index i.
                String numOfSpaces = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NUM_OF_SPACES));
                if (numOfSpaces != null) {
                    carPark.parkSpaces = new ArrayList<>();

                    String[] numOfSpaceArray = numOfSpaces.split(",");
                    String[] typeArray = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TYPE))
                            .split(",");
                    String[] startTimeArray = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_START_TIME))
                            .split(",");
                    String[] endTimeArray = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_END_TIME))
                            .split(",");
                    String[] timeRangeDaysArray = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TIME_RANGE_DAYS))
                            .split(",");
                    String[] timeRangeMinutesArray = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TIME_RANGE_MINUTES))
                            .split(",");
                    String[] chargeAmountArray = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CHARGE_AMOUNT))
                            .split(",");
                    String[] chargeDayEndTimeArray = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CHARGE_DAY_END_TIME))
                            .split(",");
                    String[] chargeTypeArray = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CHARGE_TYPE))
                            .split(",");

                    // The loop length comes from the num_of_spaces array, and numeric fields are
                    // parsed back from the text group_concat produced. For example, amounts
                    // "150,300" give two spaces with charge amounts 150 and 300.
                    for (int i = 0; i < numOfSpaceArray.length; i++) {
                        ParkSpace carParkSpace = new ParkSpace();
                        carParkSpace.charge = new Charge();
                        carParkSpace.numberOfSpaces = Integer.parseInt(numOfSpaceArray[i]);
                        carParkSpace.type = typeArray[i];
                        carParkSpace.charge.startTime = startTimeArray[i];
                        carParkSpace.charge.endTime = endTimeArray[i];
                        carParkSpace.charge.timeRangeDays = Integer.parseInt(timeRangeDaysArray[i]);
                        carParkSpace.charge.timeRangeMinutes = Integer.parseInt(timeRangeMinutesArray[i]);
                        carParkSpace.charge.amount = Integer.parseInt(chargeAmountArray[i]);
                        carParkSpace.charge.dayEndTime = chargeDayEndTimeArray[i];
                        carParkSpace.charge.type = chargeTypeArray[i];

                        carPark.parkSpaces.add(carParkSpace);
                    }
                }
                briraLio.add(carPark);
            } while (cursor.moveToNext());
        } else {
            // An empty result yields null, not an empty list.
            briraLio = null;
        }
        cursor.close();

        return briraLio;
    }

    /**
     * Aliases the aggregate back to the column's own name, which is what the outer select list and
     * getColumnIndexOrThrow refer to. For facility it yields "group_concat(facility) AS facility".
     */
    private String createGroupConcatFunc(String columnName) {
        return "group_concat(" + columnName + ") AS " + columnName;
    }

    /**
     * Builds the select-list term distance_acos = cos φa·cos φb·(cos λa·cos λb + sin λa·sin λb) +
     * sin φa·sin φb, where a is the search point and b is the stored columns. The bracket equals
     * cos(λa − λb), so the whole term is the spherical law of cosines and gives the cosine of the
     * central angle. The search point's values are computed in Java and written in as literals.
     * The string ends in a space so that FROM can follow directly.
     */
    private String buildDistanceQuery(double latitude, double longitude) {
        double cos_lat_a = Math.cos(UnitConverter.degToRad(latitude));
        double cos_lng_a = Math.cos(UnitConverter.degToRad(longitude));
        double sin_lat_a = Math.sin(UnitConverter.degToRad(latitude));
        double sin_lng_a = Math.sin(UnitConverter.degToRad(longitude));

        StringBuilder distanceQuery = new StringBuilder();
        // The bracket layout follows the formula: the first term multiplies the two latitude
        // cosines by the bracketed longitude-difference cosine, then adds the latitude sine
        // product. The alias distance_acos must match the name used in the WHERE clause in
        // getBriraLio.
        distanceQuery.append("(").append(cos_lat_a).append(" * ")
                .append(COLUMN_COS_LATITUDE).append(" * ")
                .append("( ").append(cos_lng_a).append(" * ")
                .append(COLUMN_COS_LONGITUDE).append(" + ")
                .append(sin_lng_a).append(" * ").append(COLUMN_SIN_LONGITUDE).append(" ) + ")
                .append(sin_lat_a).append(" * ").append(COLUMN_SIN_LATITUDE).append(" ) AS distance_acos ");
        return distanceQuery.toString();
    }

    /**
     * Deletes the child tables before Car_Parks so that no enforced foreign key is left pointing
     * at a removed car park. The single transaction makes the clear all-or-nothing, and the schema
     * and indexes stay in place.
     */
    public void clearDatabase() {
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.delete(TABLE_ACCESS_POINTS, null, null);
            sqLiteDatabase.delete(TABLE_MAP_POINTS, null, null);
            sqLiteDatabase.delete(TABLE_CONCESSIONS, null, null);
            sqLiteDatabase.delete(TABLE_FACILITIES, null, null);
            sqLiteDatabase.delete(TABLE_PAYMENT_METHODS, null, null);
            sqLiteDatabase.delete(TABLE_SPACES, null, null);
            sqLiteDatabase.delete(TABLE_CAR_PARKS, null, null);
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * After this, openDatabase must be called again before any other method, because
     * sqLiteDatabase still refers to the closed handle.
     */
    public void closeDatabase() {
        sqLiteDatabase.close();
    }
}
