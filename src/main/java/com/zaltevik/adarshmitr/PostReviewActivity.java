/*
 * Shows a read-only summary of a post that arrives as a serialized string map under the "postData"
 * intent extra, and closes when the OK button is tapped. Whether the "tadfeen" entry is empty
 * decides which of two layouts is shown. With no "tadfeen" value it shows an illness or help view
 * with doctor and hospital sections. Otherwise it shows a death view with burial, reason and time
 * sections. Name, address, location, sender and witness fields are filled in either case.
 */
package com.zaltevik.adarshmitr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

public class PostReviewActivity extends AppCompatActivity {

    /**
     * Section containers whose visibility is switched by the kind of post; the TextViews below
     * only display values from the map.
     */
    private LinearLayout llHospital,llDeath,llTadfeen,llIDT,llInt,llDocInfo;
    private Button btnValid;
    private TextView name,age,reName,community,address,hospital,docName,docCont,disease,require;
    private TextView intDate,intTime,tadfeen,deathReason,taziyat,ghamazada;
    private TextView state,city,tehsil,firms,sendName,witName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_review);

        llDocInfo=findViewById(R.id.llDocInfo);
        llHospital=findViewById(R.id.llHospitalHolder);
        llIDT=findViewById(R.id.llIDT);
        llDeath=findViewById(R.id.llDeath);
        llTadfeen=findViewById(R.id.llTadfeen);
        llInt=findViewById(R.id.llInt);

        name=findViewById(R.id.name);
        age=findViewById(R.id.age);
        reName=findViewById(R.id.reName);
        community=findViewById(R.id.community);
        address=findViewById(R.id.address);

        docName=findViewById(R.id.docName);
        docCont=findViewById(R.id.docCont);
        disease=findViewById(R.id.disease);
        hospital=findViewById(R.id.hospital);
        require=findViewById(R.id.require);

        intDate=findViewById(R.id.intDate);
        intTime=findViewById(R.id.intTime);
        tadfeen=findViewById(R.id.tadfeen);
        deathReason=findViewById(R.id.deathReason);
        taziyat=findViewById(R.id.taziyat);
        ghamazada=findViewById(R.id.ghamazada);

        state=findViewById(R.id.state);
        city=findViewById(R.id.city);
        tehsil=findViewById(R.id.tehsil);
        firms=findViewById(R.id.firms);

        sendName=findViewById(R.id.sendName);
        witName=findViewById(R.id.witName);

        btnValid=findViewById(R.id.ok);

        Intent mIntent=getIntent();

        // The map is read once here, and the lookups below depend on the caller using exactly
        // these key names.
        HashMap<String,String> data=(HashMap<String, String>) mIntent.getSerializableExtra("postData");

        // A missing or empty "tadfeen" counts as a non-death post: a map without that key takes
        // this branch, because nullToEmpty turns null into "".
        if(nullToEmpty(data.get("tadfeen")).equals("")){

            llDeath.setVisibility(View.GONE);
            llTadfeen.setVisibility(View.GONE);
            llInt.setVisibility(View.GONE);

            llIDT.setVisibility(View.VISIBLE);

            String requirement=data.get("require");
            // Doctor details show only when the requirement is exactly "Economic Help"; any other
            // text, including a different letter case, hides them.
            if(requirement.equals("Economic Help")){
                llDocInfo.setVisibility(View.VISIBLE);
            }else{
                llDocInfo.setVisibility(View.GONE);
            }

            String admit=data.get("admit");
            // Compared against the localized string resource, so the caller must store that same
            // translated text for the hospital section to appear.
            if(admit.equals(getString(R.string.admitYes))){
                llHospital.setVisibility(View.VISIBLE);
            }else{
                llHospital.setVisibility(View.GONE);
            }

            docName.setText(data.get("docName"));
            docCont.setText(data.get("docCont"));
            disease.setText(data.get("disease"));
            hospital.setText(data.get("hospital"));
            require.setText(data.get("require"));

        }else{
            llDeath.setVisibility(View.VISIBLE);
            llTadfeen.setVisibility(View.VISIBLE);
            llInt.setVisibility(View.VISIBLE);

            llDocInfo.setVisibility(View.GONE);
            llHospital.setVisibility(View.GONE);
            llIDT.setVisibility(View.GONE);
        }

        // These fields are set in both branches, so views inside hidden sections still get text
        // even though they are not displayed.
        name.setText(data.get("name"));
        age.setText(data.get("age"));
        reName.setText(data.get("relation")+" "+data.get("relName"));
        community.setText(data.get("community"));
        address.setText(data.get("add"));

        intDate.setText(data.get("datepost"));
        intTime.setText(data.get("timeInteqal"));
        tadfeen.setText(data.get("tadfeen"));
        deathReason.setText(data.get("reason"));
        // Date and time are shown together on one line, separated by " | ".
        taziyat.setText(data.get("taziyatDate")+" | "+data.get("taziyatTime"));
        ghamazada.setText(data.get("from"));

        state.setText(data.get("state"));
        city.setText(data.get("city"));
        tehsil.setText(data.get("tehOth"));
        firms.setText(data.get("firms"));

        // Sender and witness lines each join name, relation and contact with single spaces.
        sendName.setText(data.get("sendName")+" "+data.get("sendRelation")+" "+data.get("sendCont"));
        witName.setText(data.get("witName")+" "+data.get("witRelation")+" "+data.get("witCont"));

        // Tapping OK is the only way this screen closes, because onBackPressed below ignores the
        // back key.
        btnValid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });




    }

    /**
     * Returns "" for null so that the equals check on "tadfeen" cannot throw.
     */
    private String nullToEmpty(String txt){
        if(txt!=null){
            return txt;
        }else{
            return "";
        }
    }

    /**
     * Left empty so the back key does nothing here.
     */
    @Override
    public void onBackPressed() {
    }
}
