/*
 * Sends a feedback form of name, email, city and message to the feedback service from a background
 * task, with name and email prefilled from the "prefs" store. The button's listener starts
 * SubmitFeedback only when every field passes Utilities.hasData. The task shows the progress
 * layout, posts the four values, then hides the layout and either toasts an error and stays open
 * or toasts success and finishes. The field widgets assigned by init are read both by the listener
 * and by the task.
 */
package com.ellaza.mastercast.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ellaza.mastercast.utils.Constants;
import com.ellaza.mastercast.utils.JSONParser;
import com.ellaza.mastercast.utils.Utilities;
import com.ellaza.mastercast.utils.WebServiceHandler;
import com.syletia.mastercast.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Feedback screen. It posts name, city, message and email to the feedback service and closes
 * itself once the request has succeeded.
 */
public class Recado extends ActionBarActivity {

    private EditText edtName;
    private EditText edtEmail;
    private EditText edtCity;
    private EditText edtMessage;
    /**
     * Progress overlay (llProgressLayout): onPreExecute shows it while the request runs and
     * onPostExecute hides it.
     */
    private LinearLayout linearLayout;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recado);

        // init must run before the listener is attached, since the listener and the task read the
        // fields it assigns.
        init();


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields are required; if any fails hasData, no request is sent and only
                // the toast below appears.
                if (Utilities.hasData(edtName.getText().toString()) && Utilities.hasData(edtEmail.getText().toString())
                        &&  Utilities.hasData(edtMessage.getText().toString()) && Utilities.hasData(edtCity.getText().toString())) {

                    // A new SubmitFeedback is built per click because an AsyncTask instance can be
                    // executed only once.
                    Utilities.execute(getApplicationContext(), new SubmitFeedback());


                }
                else {
                    Utilities.toast(getApplicationContext(), "Please fill all required information");
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set in onResume rather than onCreate, so the title is applied each time the screen comes
        // back to the front.
        getSupportActionBar().setTitle("Recado");
    }

    private void init() {
        edtName = (EditText) findViewById(R.id.edtName);
        edtCity = (EditText) findViewById(R.id.edtCity);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtMessage = (EditText) findViewById(R.id.edtMessage);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        linearLayout = (LinearLayout) findViewById(R.id.llProgressLayout);

        // Missing keys default to empty strings, which leaves the fields blank; SignUp writes the
        // "name" key into this same store.
        SharedPreferences sp = getSharedPreferences("prefs", Context.MODE_PRIVATE);

        edtName.setText(sp.getString("name",""));
        edtEmail.setText(sp.getString("email", ""));

    }

    private class SubmitFeedback extends AsyncTask<Void, Void, Void> {
        /**
         * Each task owns its handler and result string, so two quick submits do not share a
         * response.
         */
        private WebServiceHandler wsh = new WebServiceHandler();
        private String json = "";
        private JSONParser parser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            linearLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
            // The fields are read here at send time, so the values sent are those present when the
            // background work runs.
            parameters.add(new BasicNameValuePair("username", "" + edtName.getText().toString()));
            parameters.add(new BasicNameValuePair("city", "" + edtCity.getText().toString()));
            parameters.add(new BasicNameValuePair("message", "" + edtMessage.getText().toString()));
            parameters.add(new BasicNameValuePair("email", "" + edtEmail.getText().toString()));

            // Only whether this raw response has data is checked in onPostExecute; its content is
            // not parsed.
            json = wsh.getWebServiceData(Constants.WEBSERVICE_FEEDBACK, parameters);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Hidden before the result is checked, so the overlay is gone on both the failure and
            // the success path.
            linearLayout.setVisibility(View.GONE);

            // A failed request gives an empty answer: the screen stays open with the message.
            if (!Utilities.hasData(json)) {
                Utilities.toast(getApplicationContext(), "Your request could not be submitted.");
                return;
            }
            Utilities.toast(getApplicationContext(), "Your request has been successfully submitted.");
            finish();
        }


    }

}
