/*
 * Drives the billing address form end to end. An account first gets an address with only the
 * street filled in. A purchase button on the expired-product screen then opens
 * RegisterSecondaryActivity, prefilled from the server. Saving is refused until the postal code
 * and city are filled, and the saved address is read back from the server.
 */
package hu.sytalin.doculex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import hu.sytalin.doculex.bl.ApiService;
import hu.sytalin.doculex.bo.response.mobilebundle.UserAddress;
import hu.sytalin.doculex.ui.ExpiredProductActivity;
import hu.sytalin.doculex.ui.RegisterSecondaryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 6: the billing address form, opened from a purchase button while the address is
 * incomplete.
 */
public class BillingAddressTest extends AppTest {

    @Test
    public void incompleteAddressIsCompletedAndSaved() throws Exception {
        String user = newAccount("pw");
        ApiService api = ApiService.getInstance();
        api.loginAndStoreToken(user, "pw");
        List<Object> saved = new ArrayList<>();
        // Leaves every field but the street empty, which makes the address incomplete so the
        // purchase button has to lead to the form.
        api.modifyUserAddress(api.getCurrentToken(), "", "Fő utca 1.", "", "", into(saved));
        waitFor(() -> !saved.isEmpty());

        ExpiredProductActivity expired = Robolectric.buildActivity(ExpiredProductActivity.class,
                ExpiredProductActivity.getIntent(RuntimeEnvironment.getApplication(), null, user, "pw")).setup().get();
        expired.findViewById(R.id.expired_one_month_btn).performClick();
        // The purchase tap starts the form rather than a purchase; nextStarted waits for that
        // intent, and the form is then built from it by hand.
        RegisterSecondaryActivity form = Robolectric.buildActivity(RegisterSecondaryActivity.class,
                LoginTest.nextStarted(expired)).setup().get();
        EditText postalCode = form.findViewById(R.id.register_secondary_postalcode);
        EditText city = form.findViewById(R.id.register_secondary_city);
        assertEquals("Fő utca 1.", ((EditText) form.findViewById(R.id.register_secondary_address)).getText().toString());

        form.findViewById(R.id.register_secondary_save).performClick();
        assertEquals(form.getString(R.string.registration_fields_not_valid_toast_message), LoginTest.dialogMessage());
        assertFalse(form.isFinishing());

        // The postal codes load in the background; a code typed before they are there finds nothing.
        waitFor(() -> {
            // Setting the text again on each poll retries the lookup until the postal codes have
            // loaded and the city is filled in from the code.
            postalCode.setText("2000");
            return city.getText().toString().equals("Szentendre");
        });
        form.findViewById(R.id.register_secondary_save).performClick();
        waitFor(form::isFinishing);
        UserAddress address = api.getUserAddress();
        assertEquals("2000", address.getPostalCode());
        assertEquals("Szentendre", address.getCity());
        assertEquals("Fő utca 1.", address.getAddress());
    }
}
