/*
 * Collects a user's phone number, postal code, city and street address, prefilled from a
 * UserAddress map carried in the launching intent, and sends them through
 * ApiService.modifyUserAddress. getIntent packs the map and an optional follow-up intent. onCreate
 * unpacks both and wires three listeners: a phone formatter, a Done action on the city field, and
 * a postal-code watcher that fills in the city from a list PostalCodeLoading is given. Saving,
 * from the button or Done, requires non-empty city, address and postal code. On success it starts
 * the follow-up intent, if any, and finishes; otherwise it shows an ErrorDialog.
 */
package hu.sytalin.doculex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.ApiService;
import hu.sytalin.doculex.bl.PostalCodeLoading;
import hu.sytalin.doculex.bl.ResponseCallback;
import hu.sytalin.doculex.bo.PostalCode;
import hu.sytalin.doculex.bo.response.NewBasicResponse;
import hu.sytalin.doculex.bo.response.mobilebundle.UserAddress;
import hu.sytalin.doculex.ui.view.ErrorDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class RegisterSecondaryActivity extends AppCompatActivity
{
    private static final String NEXT_ACTIVITY = "NEXT_ACTIVITY";
    private static final String USERADDRESS = "USERADDRESS";
    /**
     * The city lookup runs only when the postal code text is exactly this many characters long.
     */
    public static final int POSTALCODE_LENGTH = 4;

    /**
     * onCreate reads the USERADDRESS extra back with getSerializable and casts it to HashMap, so
     * ua.result must come back as a HashMap. The next intent may be null, and saveFields then only
     * finishes.
     */
    public static Intent getIntent(Context from, Intent next, UserAddress ua) {
        Intent intent = new Intent(from, RegisterSecondaryActivity.class);
        intent.putExtra(NEXT_ACTIVITY, next);
        intent.putExtra(USERADDRESS, ua.result);
        return intent;
    }

    /**
     * This is the follow-up screen started after a successful save; it may be null.
     */
    private Intent nextActivity;

    @BindView(R.id.register_secondary_tel)
    EditText tel;
    @BindView(R.id.register_secondary_city)
    EditText city;
    @BindView(R.id.register_secondary_address)
    EditText address;
    @BindView(R.id.register_secondary_postalcode)
    EditText postalCode;

    /**
     * This list is handed to PostalCodeLoading, started with execute() below. While it has no
     * matching entry, indexOf returns -1 and the typed city is left alone.
     */
    private List<PostalCode> postalCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_secondary);
        ButterKnife.bind(this);

        final Intent i = getIntent();
        if (i != null) {
            Bundle arguments = i.getExtras();
            if (arguments != null) {
                nextActivity = arguments.getParcelable(NEXT_ACTIVITY);
                // The fields are prefilled here, before any listener is attached, so a prefilled
                // postal code does not trigger the city lookup and the prefilled phone is not
                // reformatted until edited.
                UserAddress userAddress = new UserAddress((HashMap)arguments.getSerializable(USERADDRESS));
                tel.setText(userAddress.getTel());
                postalCode.setText(userAddress.getPostalCode());
                city.setText(userAddress.getCity());
                address.setText(userAddress.getAddress());
            }
        }
        tel.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        city.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the city keyboard saves the form; returning true consumes the action,
                // while any other action id is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveFields();
                    return true;
                }

                return false;
            }
        });

        postalCodes = new ArrayList<>();

        new PostalCodeLoading(postalCodes).execute();

        postalCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // For example, typing 1, 0, 5, 2 reaches length 4 and looks up 1052; at lengths 1
                // to 3 or 5 nothing happens.
                if (s.length() == POSTALCODE_LENGTH) {

                    int newPostalCode = Integer.parseInt(s.toString());
                    // indexOf finds the first element equal to this probe under PostalCode.equals;
                    // the probe carries only the number and an empty city.
                    PostalCode probe = new PostalCode(newPostalCode, "");
                    int newIndex = postalCodes.indexOf(probe);
                    // indexOf yields -1 when nothing matches, so the city is replaced only on a
                    // hit.
                    if (newIndex >= 0 && newIndex < postalCodes.size()) {
                        PostalCode current = postalCodes.get(newIndex);
                        city.setText(current.getCity());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The phone number is not checked, so an empty tel passes validation.
     */
    private boolean isFieldsValid() {
        return city.length() != 0 &&
                address.length() != 0 &&
                postalCode.length() != 0;
    }

    /**
     * The four field values are sent together with the current token. Failure and exception show
     * the same connection-error dialog and keep the activity open so the user can retry.
     */
    private void saveFields() {
        if (isFieldsValid()) {
            ApiService.getInstance().modifyUserAddress(ApiService.getInstance().getCurrentToken(),
                    city.getText().toString(),
                    address.getText().toString(),
                    postalCode.getText().toString(),
                    tel.getText().toString(),
                    new ResponseCallback<NewBasicResponse>() {
                @Override
                public void onCompleted(NewBasicResponse newBasicResponse) {
                    Timber.d("Secondary register ok.");
                    if (nextActivity != null) {
                        startActivity(nextActivity);
                    }
                    finish();
                }

                @Override
                public void onFail(NewBasicResponse newBasicResponse) {
                    Timber.w("Secondary register failed");
                    new ErrorDialog(RegisterSecondaryActivity.this, getString(R.string.registration_connection_error_toast_message)).show();
                }

                @Override
                public void onException(Throwable e) {
                    Timber.e(e, "Failed to save billing info.");
                    new ErrorDialog(RegisterSecondaryActivity.this, getString(R.string.registration_connection_error_toast_message)).show();
                }
            });
        } else {
            new ErrorDialog(this, getString(R.string.registration_fields_not_valid_toast_message)).show();
        }
    }

    /**
     * The generated binding calls this from a debounced click listener on the save button.
     */
    @OnClick(R.id.register_secondary_save)
    void save() {

        saveFields();
    }
}
