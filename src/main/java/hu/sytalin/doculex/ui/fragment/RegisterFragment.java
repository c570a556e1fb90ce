/*
 * Registration screen: sends five text fields to ApiService.register, and on success logs in with
 * the same user name and password. After login it stores both values in preferences and opens the
 * main activity. A failure in either call shows an ErrorDialog, and two registration error codes
 * map to their own strings. The screen also sets an asset font on its title, colours the bracketed
 * part of the login prompt, toggles password visibility, opens the terms page in a browser and can
 * switch to the login fragment. Both callback fields read the text fields when they fire, so the
 * entered values must still be there at that time.
 */
package hu.sytalin.doculex.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alvetor.basestarter.bl.PrefManager;
import com.alvetor.basestarter.bo.FragmentContent;
import com.alvetor.basestarter.ui.fragment.BaseFragment;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.ApiService;
import hu.sytalin.doculex.bl.ResponseCallback;
import hu.sytalin.doculex.bo.response.NewBasicResponse;
import hu.sytalin.doculex.bo.response.mobilebundle.Token;
import hu.sytalin.doculex.ui.MainActivity;
import hu.sytalin.doculex.ui.view.ErrorDialog;

import timber.log.Timber;

public class RegisterFragment extends BaseFragment {

    @BindView(R.id.register_main_user)
    EditText user;
    @BindView(R.id.register_main_password)
    EditText password;
    @BindView(R.id.register_main_firstname)
    EditText firstName;
    @BindView(R.id.register_main_lastname)
    EditText lastName;
    @BindView(R.id.register_main_email)
    EditText email;
    @BindView(R.id.register_password_visibility)
    ToggleButton passwordVisibility;
    @BindView(R.id.register_main_login)
    TextView login;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_main, container, false);
        unbinder = ButterKnife.bind(this, view);

        TextView title = view.findViewById(R.id.login_title);
        // Loaded from the assets folder by path; createFromAsset throws if the font file is not
        // there.
        Typeface typeFace = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/franziskapro-bookitalic.otf");
        title.setTypeface(typeFace);

        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done in the email field submits the form like the register button.
                // Other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registerUser();
                    return true;
                }
                return false;
            }
        });

        // The part between [ and ] is shown in the blue style
        String loginText = parentActivity.getResources().getString(R.string.registration_login_lbl);
        int startBlue = loginText.indexOf('[');
        // The string must contain both '[' and ']', or the indexes go negative and setSpan throws.
        // One is taken off the ']' index because removing '[' shifts later characters left. For
        // "ab[cd]e", startBlue is 2 and ']' is at 5, so endBlue is 4, and in "abcde" the span 2..4
        // covers "cd".
        int endBlue = loginText.indexOf(']') - 1;
        loginText = loginText.replace("[", "").replace("]", "");
        SpannableString spannable = new SpannableString(loginText);

        // Three spans cover the whole text: the normal style before the bracket, the blue style
        // inside it and the normal style after it.
        spannable.setSpan(new TextAppearanceSpan(this.getContext(), R.style.SignupLabelStyle), 0, startBlue, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new TextAppearanceSpan(this.getContext(), R.style.SignupLabelBlueStyle), startBlue, endBlue, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new TextAppearanceSpan(this.getContext(), R.style.SignupLabelStyle), endBlue, loginText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        login.setText(spannable, TextView.BufferType.SPANNABLE);

        passwordVisibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips on the field's current input type rather than on isChecked. Plain text
                // becomes masked, and any other type becomes plain text.
                if (password.getInputType() == InputType.TYPE_CLASS_TEXT) {
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    password.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // Puts the cursor back at the end of the text after the input type change.
                password.setSelection(password.getText().length());
            }
        });


        return view;
    }

    @OnClick(R.id.register_main_register)
    void registerUser() {
        // Sends the field texts as typed; the result arrives in registerResponse.
        ApiService.getInstance().register(user.getText().toString(), password.getText().toString(),
                firstName.getText().toString(), lastName.getText().toString(), email.getText().toString(),
                registerResponse);
    }

    @OnClick(R.id.register_main_tos)
    void showTOS() {
        // Opens the terms page in whatever app handles ACTION_VIEW for that address.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/app/adatvedelem"));
        startActivity(browserIntent);
    }

    @OnClick(R.id.register_main_login)
    void showLogin() {
        // Pushes the login fragment onto the host activity's fragment stack by class name.
        parentActivity.addFragmentContentToStack(new FragmentContent(LoginFragment.class.getName()));
    }

    private ResponseCallback<NewBasicResponse> registerResponse = new ResponseCallback<NewBasicResponse>() {
        @Override
        public void onCompleted(NewBasicResponse newBasicResponse) {
            // Registering alone does not sign in, so a second call logs in with the same user name
            // and password, read again from the fields.
            ApiService.getInstance().loginAndStoreToken(user.getText().toString(), password.getText().toString(), loginResponse);
        }

        @Override
        public void onFail(NewBasicResponse errorObject) {
            // Only the first error entry is read, so the list must be non-empty and its code
            // numeric, or this throws. Codes 16 and 30 show their own strings, and any other code
            // shows the entry's messageHU text.
            if (Integer.parseInt(errorObject.errors.get(0).code) == 16) {
                new ErrorDialog(parentActivity, parentActivity.getString(R.string.registration_error_code16)).show();
            } else if(Integer.parseInt(errorObject.errors.get(0).code) == 30) {
                new ErrorDialog(parentActivity, parentActivity.getString(R.string.registration_error_code30)).show();
            } else {
                new ErrorDialog(parentActivity, errorObject.errors.get(0).messageHU).show();
            }
        }

        @Override
        public void onException(Throwable t) {
            Timber.e(t, "Failed to register");
            // Network or parsing failures show a generic connection message, the same string the
            // login callback uses.
            new ErrorDialog(parentActivity, parentActivity.getString(R.string.registration_connection_error_toast_message)).show();
        }
    };

    private ResponseCallback<Token> loginResponse = new ResponseCallback<Token>() {
        @Override
        public void onCompleted(Token tokenResponse) {
            // Stores the credentials first and then opens the main activity. This fragment's
            // activity is not finished here.
            storeUsernameAndPassword();
            startActivity(MainActivity.getIntent(parentActivity));
        }

        @Override
        public void onFail(Token errorObject) {
            // Shows the token's message field as the error text.
            new ErrorDialog(parentActivity, errorObject.message).show();
        }

        @Override
        public void onException(Throwable t) {
            Timber.e(t, "Failed to login");
            new ErrorDialog(parentActivity, parentActivity.getString(R.string.registration_connection_error_toast_message)).show();
        }
    };



    /**
     * Reads the fields at call time, so the stored values are whatever the fields hold when login
     * succeeds.
     */
    private void storeUsernameAndPassword() {
        PrefManager.getInstance().addToPreferences("USERNAME", user.getText().toString());
        PrefManager.getInstance().addToPreferences("PASSWORD", password.getText().toString());
    }

}
