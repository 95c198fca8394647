/*
 * Builds, in code, a vertical layout that fills its parent. It holds a header row, a
 * RelativeLayout with a TextView and an expand-more ImageButton, stacked above a TableLayout. The
 * colour, size and ems fields hold default styling values. clearTable empties only the table.
 */
package com.zendedor.promodoro.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zendedor.promodoro.R;
import com.zendedor.promodoro.view.table.AddDivisionRow;

public class DescriptionView extends LinearLayout {

    private int headColor=0xff0000ff;
    private int headHeight=LayoutParams.WRAP_CONTENT;
    private int headTextColor = Color.WHITE;
    private int headMaxEms=10;

    private int divisionColor= 0xff0000ff;
    private int divisionWidth=1;

    private int resId=0;
    private int backgroundColor = Color.WHITE;

    private int cellMaxEms=10;
    private int cellTextColor= Color.BLACK;
    private int cellTextSize =15;
    private int cellHeight = LayoutParams.WRAP_CONTENT;

    //add Division View
    private AddDivisionRow divisionRow;
    //Table
    private TableLayout tableLayout;

    /**
     * This is the constructor the XML inflater uses. It builds the children at once, so
     * tableLayout exists before clearTable can be called.
     */
    public DescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidgets();
    }

    private void initWidgets(){
        // Requests MATCH_PARENT in both directions; a parent that adds this view with its own
        // params may replace these.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        TextView textViewPurpose = new TextView(getContext());
        ImageButton imageButtonToggleDescription = new ImageButton(getContext());
        imageButtonToggleDescription.setImageResource(R.drawable.ic_expand_more_black_24dp);
        relativeLayout.addView(textViewPurpose);
        relativeLayout.addView(imageButtonToggleDescription);

        tableLayout = new TableLayout(getContext());
        // The table asks for MATCH_PARENT height, so inside this vertical layout it fills the
        // space left under the header.
        tableLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        // The header is added before the table, so it sits above it; it takes only its own
        // height and the table gets the rest.
        addView(relativeLayout);
        addView(tableLayout);

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only defers to LinearLayout; no extra positioning is done.
        super.onLayout(changed, l, t, r, b);

    }

    /**
     * Only the table rows are removed. The header built in initWidgets stays.
     */
    public void clearTable() {
        tableLayout.removeAllViews();
    }
}
