/*
 * Steps through the string array product_tour_pages. currentPage indexes the array, and showPage
 * shows that entry and labels the button. Each click moves to the next page until the last one,
 * where a click ends the tour.
 */
package com.zendedor.promodoro.activity.producttour;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendedor.promodoro.R;

/**
 * A short tour of the app: one page of text at a time. The button moves to the next page, and on
 * the last page finishes with RESULT_OK.
 */
public class ProductTourActivity extends AppCompatActivity {

    private String[] pages;
    /**
     * Index into pages; starts at the first page and never goes past pages.length - 1.
     */
    private int currentPage = 0;
    private TextView textViewTourPage;
    private Button buttonTourNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_tour);
        setTitle(R.string.product_tour);

        pages = getResources().getStringArray(R.array.product_tour_pages);
        textViewTourPage = (TextView) findViewById(R.id.textViewTourPage);
        buttonTourNext = (Button) findViewById(R.id.buttonTourNext);
        buttonTourNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three pages, clicks move from page 0 to 1 to 2 and the third click
                // finishes; with a single page the first click finishes.
                if (currentPage < pages.length - 1) {
                    currentPage++;
                    showPage();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        showPage();
    }

    private void showPage() {
        textViewTourPage.setText(pages[currentPage]);
        // The last page shows the done label, so the button's text matches what the next click
        // will do.
        buttonTourNext.setText(currentPage < pages.length - 1 ? R.string.tour_next : R.string.tour_done);
    }
}
