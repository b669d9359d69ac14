/*
 * Fetches the shuttle's terms with RetrofitManager.getTerms behind a loading dialog and puts the
 * Greek or English text into the screen's TextView, chosen by Configuration.lang. Any status other
 * than 200 shows a failure toast instead.
 */
package gr.brivetia.evia.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import gr.brivetia.evia.Models.ShuttleTermsResponse;
import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.Configuration;
import gr.brivetia.evia.utils.Dialogs;
import gr.brivetia.evia.utils.ManagerCompleteListener;
import gr.brivetia.evia.utils.RetrofitManager;

/**
 * Shows the shuttle's terms, as the shuttle API gives them, in Greek on a Greek device.
 */
public class ShuttleInfoActivity extends AppCompatActivity {

    TextView textViewTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuttle_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.shuttle_info);

        textViewTerms = (TextView) findViewById(R.id.textViewShuttleTerms);

        // The user cannot cancel Dialogs.loadingDialog, so they wait until the callback dismisses
        // it.
        SweetAlertDialog dialog = Dialogs.loadingDialog(this);
        dialog.show();
        new RetrofitManager().getTerms(new ManagerCompleteListener() {
            @Override
            public void onComplete(Object obj, int status) {
                // The dialog is dismissed before the status is checked, so it closes on both
                // success and failure.
                dialog.dismiss();
                if (status == 200) {
                    ShuttleTermsResponse terms = (ShuttleTermsResponse) obj;
                    // Only an exact "el" picks termsEl; "en" and any other value show the English
                    // terms.
                    textViewTerms.setText(Configuration.lang.equals("el") ? terms.getTermsEl() : terms.getTerms());
                } else {
                    Toast.makeText(ShuttleInfoActivity.this, getString(R.string.error_call_failure), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // onBackPressed handles the up arrow, and the call still falls through to the
                // superclass's result.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
