package com.zaltevik.adarshmitr;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

/**
 * One newspaper edition of the media feed: its title, date, summary and cover, and a button that
 * opens the paper itself in a viewer. Extras: title, body, dated, paperUrl, thumbUrl.
 */
public class NewsPaperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_paper);

        TextView tvNwsTitle = findViewById(R.id.tvNwsTitle);
        TextView tvNwsDated = findViewById(R.id.tvNwsDated);
        TextView tvNwsBody = findViewById(R.id.tvNwsBody);
        ImageView ivNwsThumb = findViewById(R.id.ivNwsThumb);
        Button btnOpenPaper = findViewById(R.id.btnOpenPaper);

        Intent intent = getIntent();
        final String paperUrl = extra(intent, "paperUrl");
        String thumbUrl = extra(intent, "thumbUrl");

        tvNwsTitle.setText(extra(intent, "title"));
        tvNwsDated.setText(extra(intent, "dated"));
        tvNwsBody.setText(Html.fromHtml(extra(intent, "body")));
        if (!thumbUrl.equals("")) {
            Picasso.get().load(thumbUrl).placeholder(R.drawable.logo).into(ivNwsThumb);
        }

        if (paperUrl.equals("")) {
            btnOpenPaper.setVisibility(View.GONE);
        } else {
            View.OnClickListener openPaper = v -> openPaper(paperUrl);
            btnOpenPaper.setOnClickListener(openPaper);
            ivNwsThumb.setOnClickListener(openPaper);
        }
    }

    private void openPaper(String paperUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paperUrl));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No Application available to open the paper", Toast.LENGTH_LONG).show();
        }
    }

    private static String extra(Intent intent, String name) {
        String value = intent.getStringExtra(name);
        return value == null ? "" : value;
    }
}
