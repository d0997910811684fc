/*
 * Displays the full details of one car park passed in through the launching intent, together with
 * the user's coordinates. onCreate first reads the extras into fields in init, then
 * displayCarParkInfo fills the general section. It reveals each optional section (contact,
 * payment, features, concessions, facilities, charges) only when the CarPark holds data for it,
 * adding text views or table rows as it goes. The stored user position and the car park's entrance
 * coordinates are later handed to IntentManager when the directions action is chosen.
 */
package briralio.uk.activities;

import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import briralio.uk.R;
import briralio.uk.commons.UnitConverter;
import briralio.uk.listeners.ChargesTableClickListener;
import briralio.uk.models.CarPark;
import briralio.uk.models.ParkSpace;
import briralio.uk.utils.IntentManager;

public class CarParkActivity extends AppCompatActivity
{
    private ActionBar actionBar;
    private IntentManager intentManager;
    private LayoutInflater inflater;
    private CarPark carPark;
    private double userLatitude;
    private double userLongitude;

    public CarParkActivity()
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_park);

        // init must run before displayCarParkInfo because every section reads the carPark and
        // inflater fields that init sets.
        init();
        displayCarParkInfo();
    }

    private void init()
    {
        actionBar = getSupportActionBar();
        intentManager = new IntentManager(this);

        // The launching intent must carry extras, since getExtras returns null without them.
        // getDouble falls back to 0.0 when a coordinate key is missing. The CarPark arrives as a
        // Serializable under the key "CarPark".
        Bundle bundle = getIntent().getExtras();
        userLatitude = bundle.getDouble("user_latitude");
        userLongitude = bundle.getDouble("user_longitude");

        carPark = (CarPark) bundle.getSerializable("CarPark");

        inflater = getLayoutInflater();
    }

    private void displayCarParkInfo()
    {
        actionBar.setTitle(carPark.name);

        initGeneral();

        initContact();

        initPayment();

        initFeatures();

        initConcessions();

        initFacilities();

        initChargesSummary();
    }

    private void initGeneral()
    {
        // The postcode and the traffic news region are always written; the other general rows are
        // revealed only when their field holds a value.
        setText(findViewById(R.id.postcode_value), carPark.postcode);

        // -1 marks an unknown height, so the row is left as the layout defines it; any other
        // value, such as 250, is formatted by UnitConverter.centimetersToMeters before display.
        if(carPark.maxHeightCm != -1)
        {
            String maxHeight = UnitConverter.centimetersToMeters(this, carPark.maxHeightCm);
            setVisible(findViewById(R.id.max_height_layout));
            setText(findViewById(R.id.max_height_value), maxHeight);
        }

        // These string fields are dereferenced without null checks, so the CarPark must supply
        // empty strings rather than null for absent values.
        if(!carPark.stayType.isEmpty())
        {
            setVisible(findViewById(R.id.stay_type_layout));
            setText(findViewById(R.id.stay_type_value), carPark.stayType);
        }

        if(!carPark.carParkType.isEmpty())
        {
            setVisible(findViewById(R.id.park_type_layout));
            setText(findViewById(R.id.park_type_value), carPark.carParkType);
        }

        setText(findViewById(R.id.traffic_news_value), carPark.trafficNewsRegionName);

        if(!carPark.notes.isEmpty())
        {
            setVisible(findViewById(R.id.notes_layout));
            setText(findViewById(R.id.notes_value), carPark.notes);
        }

    }

    private void initContact()
    {
        // The contact section opens only when at least one email or the telephone is present; an
        // operator name on its own does not reveal it.
        if(!carPark.operatorEmail.isEmpty() || !carPark.carParkEmail.isEmpty() || !carPark.telephone.isEmpty())
        {
            setVisible(findViewById(R.id.contact_header), findViewById(R.id.contact_layout));

            if(!carPark.operatorName.isEmpty())
            {
                setVisible(findViewById(R.id.operator_layout));
                setText(findViewById(R.id.operator_value), carPark.operatorName);
            }

            if(!carPark.operatorEmail.isEmpty())
            {
                setVisible(findViewById(R.id.operator_email_layout));
                setText(findViewById(R.id.operator_email_value), carPark.operatorEmail);
            }

            if(!carPark.carParkEmail.isEmpty())
            {
                setVisible(findViewById(R.id.car_park_email_layout));
                setText(findViewById(R.id.car_park_email_value), carPark.carParkEmail);
            }

            if(!carPark.telephone.isEmpty())
            {
                setVisible(findViewById(R.id.car_park_phone_layout));
                // The telephone is shown as the UK country-code string followed by the number as
                // formatted by PhoneNumberUtils.
                setText(findViewById(R.id.car_park_phone_value), getString(R.string.uk_country_code) + PhoneNumberUtils.formatNumber(carPark.telephone));
            }
        }
    }

    private void initPayment()
    {
        // A null list leaves the payment section untouched, while an empty list still reveals the
        // header with no entries under it.
        if(carPark.paymentMethods != null)
        {
            TextView tvPayment = findViewById(R.id.payment_header);
            LinearLayout paymentLayout = findViewById(R.id.payment_layout);
            setVisible(tvPayment, paymentLayout);

            // The payment type, when present, is added first and centred, so it sits above the
            // ticked list of methods.
            if(!carPark.paymentType.isEmpty())
            {
                TextView tv = new TextView(this);
                tv.setTextSize(16);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                setText(tv, carPark.paymentType);
                paymentLayout.addView(tv);
            }

            // Each method becomes its own 16sp text view prefixed with the tick sign, appended in
            // list order.
            for(String method : carPark.paymentMethods)
            {
                TextView tv = new TextView(this);
                tv.setTextSize(16);
                setText(tv, getString(R.string.tick_sign) + method);
                paymentLayout.addView(tv);
            }
        }
    }

    private void initFeatures()
    {
        // The section appears if any of the flags below would add a line; the four checks inside
        // mirror this condition, so the header never shows without at least one entry.
        if(!carPark.cctv.isEmpty() || !carPark.staffed.isEmpty() || !carPark.liftsAvailable.isEmpty() || !carPark.isParkAndRide.equalsIgnoreCase(getString(R.string.text_false)))
        {
            TextView tvFeatures = findViewById(R.id.feaures_header);
            LinearLayout featuresLayout = findViewById(R.id.features_layout);
            setVisible(tvFeatures, featuresLayout);

            if(!carPark.liftsAvailable.isEmpty())
            {
                TextView tv = new TextView(this);
                tv.setTextSize(16);
                setText(tv, getString(R.string.tick_sign) + getString(R.string.lifts));
                featuresLayout.addView(tv);
            }

            if(!carPark.cctv.isEmpty())
            {
                TextView tv = new TextView(this);
                tv.setTextSize(16);
                setText(tv, getString(R.string.tick_sign) + getString(R.string.cctv));
                featuresLayout.addView(tv);
            }

            if(!carPark.staffed.isEmpty())
            {
                TextView tv = new TextView(this);
                tv.setTextSize(16);
                setText(tv, getString(R.string.tick_sign) + getString(R.string.staffed));
                featuresLayout.addView(tv);
            }

            // isParkAndRide is compared, ignoring case, with the text_false string resource; any
            // other value adds the park and ride line.
            if(!carPark.isParkAndRide.equalsIgnoreCase(getString(R.string.text_false)))
            {
                TextView tv = new TextView(this);
                tv.setTextSize(16);
                setText(tv, getString(R.string.tick_sign) + getString(R.string.park_and_ride));
                featuresLayout.addView(tv);
            }
        }
    }

    private void initConcessions()
    {
        // As with payments, null skips the section; each concession is listed on its own line with
        // the star sign prefix.
        if(carPark.concessions != null)
        {
            TextView tvConcessions = findViewById(R.id.concessions_header);
            LinearLayout concessionLayout = findViewById(R.id.concessions_layout);
            setVisible(tvConcessions, concessionLayout);

            for(String concession : carPark.concessions)
            {
                TextView tv = new TextView(this);
                tv.setTextSize(16);
                setText(tv, getString(R.string.star_sign) + concession);
                concessionLayout.addView(tv);
            }
        }
    }

    private void initFacilities()
    {
        // Same pattern as concessions: null skips the section entirely, otherwise there is one
        // starred line per facility.
        if(carPark.facilities != null)
        {
            TextView tvFacilities = findViewById(R.id.facilities_header);
            LinearLayout facilitiesLayout = findViewById(R.id.facilities_layout);
            setVisible(tvFacilities, facilitiesLayout);

            for(String facility : carPark.facilities)
            {
                TextView tv = new TextView(this);
                tv.setTextSize(16);
                setText(tv, getString(R.string.star_sign) + facility);
                facilitiesLayout.addView(tv);
            }
        }
    }

    private void initChargesSummary()
    {
        // Each ParkSpace becomes one inflated table row, and all rows share a single
        // ChargesTableClickListener created for this activity.
        if(carPark.parkSpaces != null)
        {
            TextView chargesSummaryHeader = findViewById(R.id.charges_summary_header);
            TableLayout chargesTable = findViewById(R.id.charges_summary_table);
            setVisible(chargesSummaryHeader, chargesTable);

            ChargesTableClickListener clickListener = new ChargesTableClickListener(this);

            for(ParkSpace parkSpace : carPark.parkSpaces)
            {
                // The row is inflated with no parent, so its layout parameters are supplied
                // explicitly when it is added to the table below.
                TableRow tableRow = (TableRow) inflater.inflate(R.layout.charges_table_row, null);
                tableRow.setOnClickListener(clickListener);

                TextView spaces = tableRow.findViewById(R.id.spaces);
                // Zero spaces is shown with the na string instead of the number 0.
                if(parkSpace.numberOfSpaces == 0)
                    setText(spaces, getString(R.string.na));
                else
                    setText(spaces, String.valueOf(parkSpace.numberOfSpaces));

                setText(tableRow.findViewById(R.id.type), parkSpace.type);
                setText(tableRow.findViewById(R.id.start_time), parkSpace.charge.startTime);
                setText(tableRow.findViewById(R.id.end_time), parkSpace.charge.endTime);
                // Days are shown as a raw number, while the minutes and the amount in pence go
                // through UnitConverter for display.
                setText(tableRow.findViewById(R.id.days), String.valueOf(parkSpace.charge.timeRangeDays));
                setText(tableRow.findViewById(R.id.hours), UnitConverter.minutesToHours(parkSpace.charge.timeRangeMinutes));
                setText(tableRow.findViewById(R.id.charges), UnitConverter.penceToPound(this, parkSpace.charge.amount));
                setText(tableRow.findViewById(R.id.charge_type), parkSpace.charge.type);
                TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                // Layout margins are in pixels, so consecutive rows are separated by 4px.
                params.topMargin = 4;
                chargesTable.addView(tableRow, params);
            }
        }
    }

    /**
     * Varargs helper, so a header and its content layout can be revealed in one call.
     */
    private void setVisible(View...views)
    {
        for(View view: views)
            view.setVisibility(View.VISIBLE);
    }

    private void setText(TextView textView, String text)
    {
        textView.setText(text);
    }

    /**
     * Adds the directions action defined in actions_car_park to the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.actions_car_park, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.action_directions:
                // Routes from the user position received in the intent extras to the car park's
                // entrance coordinates.
                intentManager.startDirectionsIntent(userLatitude, userLongitude, carPark.entranceLatitude, carPark.entranceLongitude);
                break;
        }
        // Every item, handled or not, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
