/*
 * Lets a reader write a post with a title, category and message, and submits it to the server as a
 * Volley POST. A save tap runs validation, builds a parameter map through QueryBuilder and hands
 * it to sendReaderPost, whose listeners report the outcome in toasts. On a success reply the
 * activity returns RESULT_OK with a fragment index to its caller and finishes. Pressing back asks
 * for confirmation before the draft is discarded.
 */
package com.zaltevik.adarshmitr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Service.QueryBuilder;
import com.zaltevik.adarshmitr.library.Functions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderPostActivity extends AppCompatActivity{

    /**
     * Held so that the listeners and the dialog can use this activity as their context.
     */
    private Context mContext;
    private EditText etTitle,etMessage;
    private Spinner spCategory;
    private ArrayAdapter<String> adCategory;
    private Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_post);

        mContext=this;

        etTitle=findViewById(R.id.etTitle);
        etMessage=findViewById(R.id.etMessage);
        spCategory=findViewById(R.id.spCategory);
        // Spinner entries come from AppConfig.readerCategory and use a plain list item layout.
        adCategory=new ArrayAdapter<String>(mContext,android.R.layout.simple_list_item_1,AppConfig.readerCategory);
        spCategory.setAdapter(adCategory);
        btnSave=findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when validation fails.
                if(Validate()){
                    QueryBuilder q=new QueryBuilder();
                    q.put("title",etTitle.getText().toString().trim());
                    q.put("message",etMessage.getText().toString().trim());
                    q.put("category",spCategory.getSelectedItem().toString());
                    // The user id from AppConfig goes with the post under the key "tUID".
                    q.put("tUID",AppConfig.UID);
                    sendReaderPost(q.build());
                }
            }
        });
    }

    private boolean Validate(){
        // Checks run in the order title, category, message; && stops at the first one that returns
        // false, so the later checks are skipped.
        return (Functions.textValidator(etTitle,getString(R.string.enter_title))
                &&Functions.spinnerValidator(spCategory,"Select Category",getString(R.string.choose_category))
                &&Functions.textValidator(etMessage,getString(R.string.enter_message)));
    }


    /**
     * Posts mReader as form parameters to AppConfig.LINK_SUGGEST. The reply is parsed as JSON with
     * a boolean "error", plus "msg" on success or "error_msg" on failure.
     */
    private void sendReaderPost(final HashMap<String,String> mReader){

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.LINK_SUGGEST, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj=new JSONObject(response);
                    // getBoolean throws JSONException when "error" is missing or is not a boolean,
                    // and that sends control to the catch block below.
                    boolean error=obj.getBoolean("error");
                    if(!error){
                        String msg=obj.getString("msg");
                        Toast.makeText(mContext,msg,Toast.LENGTH_LONG).show();
                        Intent mIntent=new Intent();
                        // The caller reads "index" to choose which fragment to show; here it is
                        // the RIFAQAT value converted by FragmentType.toInt.
                        mIntent.putExtra("index", AppConfig.FragmentType.toInt(AppConfig.FragmentType.RIFAQAT));
                        setResult(RESULT_OK,mIntent);
                        finish();
                    }else{
                        String error_msg=obj.getString("error_msg");
                        Toast.makeText(mContext, error_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // With a connection, a non-empty exception message is shown as is, an empty
                    // one shows nothing, and a null one shows the slow-network text. Without a
                    // connection the no-connection text is shown.
                    if(AppConfig.netStat){
                        if(e.getMessage()!=null){
                            if(e.getMessage().length()>0){
                                Toast.makeText(mContext,e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(mContext, R.string.slow_network, Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(mContext, R.string.no_conn2, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String msg="";
                Log.e("IyadatFragment", "Login Error: " + error.getMessage());
                // Same branching as the parse failure. An empty message gives no toast, and a null
                // message gives the fixed "No Connection Made to Server" text. For a non-empty
                // message, Functions.ConError decides whether it is replaced by that fixed text.
                if(AppConfig.netStat){
                    if(error.getMessage()!=null){
                        if(error.getMessage().length()>0) {
                            if (Functions.ConError(error)) {
                                msg = "No Connection Made to Server";
                            } else {
                                msg = error.getMessage();
                            }
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        }
                    }else{
                        msg="No Connection Made to Server";
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(mContext, R.string.no_conn2, Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it encodes the request body, so the map built at save
                // time becomes the POST fields.
                return mReader;
            }

        };

        // Queued on the shared application request queue under the "latestUpdate" tag.
        AppController.getInstance().addToRequestQueue(strReq,"latestUpdate");
    }

    @Override
    public void onBackPressed() {
        // Back opens a confirmation dialog instead of closing. Yes finishes without saving, while
        // No only dismisses the dialog and keeps the typed text.
        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.discard_post))
                .setMessage(getString(R.string.discard_clear))
                .setPositiveButton(R.string.cnf_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.cnf_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }



}
