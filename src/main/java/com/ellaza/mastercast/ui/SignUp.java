/*
 * Registers a new user from name, email and password, running SignUpTask once all three pass
 * Utilities.hasData. The task posts the values under User[...] keys, extracts a user id with
 * JSONParser.loginParse and writes userId and name to the "prefs" store on the background thread.
 * onPostExecute then reads userId back from that store to choose between a failure toast and
 * moving on to MainActivity. The userId and name stored here are the keys SearchResults and Recado
 * read.
 */
package com.ellaza.mastercast.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaza.mastercast.utils.Constants;
import com.ellaza.mastercast.utils.JSONParser;
import com.ellaza.mastercast.utils.Utilities;
import com.ellaza.mastercast.utils.WebServiceHandler;
import com.syletia.mastercast.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sign-up screen. It registers the user, stores the returned id and name and, once the service has
 * given an id, marks the user as logged in and opens MainActivity.
 */
public class SignUp extends Activity {


    private EditText edtEmail;
    private EditText edtName;
    private EditText edtPassword;
    private TextView tvSignUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signin);

        init();


        tvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three fields are required; otherwise nothing is sent and only the toast
                // appears.
                if(Utilities.hasData(edtName.getText().toString()) && Utilities.hasData(edtEmail.getText().toString())
                        && Utilities.hasData(edtPassword.getText().toString())) {
                    // A new task per tap, since an AsyncTask can be executed only once.
                    Utilities.execute(getApplicationContext(),new SignUpTask());
                }
                else  {

                    Utilities.toast(getApplicationContext(), "Please fill required information");

                }

            }
        });

    }

    private void init() {
        edtName = (EditText) findViewById(R.id.edtName);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        tvSignUp = (TextView) findViewById(R.id.tvSignUp);
    }

    private class SignUpTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute; it is not cancelable, so the
         * screen stays blocked while the request runs.
         */
        private ProgressDialog dialog;
        private String strJSON = "";
        private WebServiceHandler wshObj = new WebServiceHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(SignUp.this);
            dialog.setCancelable(false);
            dialog.setMessage("Signing up...");
            dialog.show();



        }

        @Override
        protected Void doInBackground(Void... voids) {

            ArrayList<NameValuePair> postParameters = new ArrayList<>();
            // The User[...] bracket keys are the form names the sign-up service receives.
            postParameters.add(new BasicNameValuePair("User[email]", ""+edtEmail.getText().toString()));
            postParameters.add(new BasicNameValuePair("User[username]", ""+edtName.getText().toString()));
            postParameters.add(new BasicNameValuePair("User[password]", ""+edtPassword.getText().toString()));

            strJSON = wshObj.getWebServiceData(Constants.WEBSERVICE_SIGNUP, postParameters);
            JSONParser parser = new JSONParser();
            // Whatever loginParse returns, including on a failed request, is stored as userId, and
            // onPostExecute judges the outcome from it with hasData.
            String userId = parser.loginParse(strJSON);

            SharedPreferences sp = getSharedPreferences("prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("userId", userId);
            edit.putString("name", edtName.getText().toString());
            // commit() writes synchronously, so the values are saved before onPostExecute reads
            // them. The name is saved even when sign-up fails, so Recado would prefill it.
            edit.commit();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismissed first so the dialog closes on both the failure and the success path.
            dialog.dismiss();

            SharedPreferences sharedPref = getSharedPreferences(
                    "prefs", Context.MODE_PRIVATE);
            // A failed or refused request gives no user id: the user stays here to try again.
            if (!Utilities.hasData(sharedPref.getString("userId", ""))) {
                Utilities.toast(getApplicationContext(), "Sign up failed. Please try again.");
                return;
            }
            SharedPreferences.Editor edit = sharedPref.edit();
            // The login flag is set only after a user id has been stored.
            edit.putBoolean("login", true);
            edit.commit();

            Intent intent = new Intent(SignUp.this, MainActivity.class);
            startActivity(intent);

            // Finishing keeps this screen out of the back stack, so Back from MainActivity does
            // not return here.
            finish();

        }
    }
}
