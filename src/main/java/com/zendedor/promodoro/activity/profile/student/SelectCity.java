/*
 * Shows a modal dialog with three linked lists (province, city, district) and reports the clicked
 * district to a callback supplied by the caller. show inflates the same layout that
 * StudentCityActivity uses and wires a click listener on each list. It then builds the three
 * adapters in order, so each starts from the first row of the list above it. A province click
 * refilters cities and districts, a city click refilters districts, and only a district click sets
 * currentSelectedDistrict, which the confirm button hands to postrun. The adapters and the chosen
 * district are instance fields shared by the listeners, so calling show again overwrites the state
 * of the previous dialog.
 */
package com.zendedor.promodoro.activity.profile.student;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendedor.promodoro.R;
import com.zendedor.promodoro.model.City;
import com.zendedor.promodoro.model.District;
import com.zendedor.promodoro.model.Province;

public class SelectCity implements StudentCityInterface{

    private static String TAG = StudentCityActivity.class.getSimpleName();

    Context context;

    LayoutInflater inflater;

    ListView listViewProvince;
    ListView listViewCity;
    ListView listViewDistrict;

    StudentProvinceAdapter studentProvinceAdapter;
    StudentCityAdapter studentCityAdapter;
    StudentDistrictAdapter studentDistrictAdapter;

    /**
     * District from the last district click. It is null after construction and after any province
     * or city click, and confirm reports it only when it is non-null.
     */
    District currentSelectedDistrict;

    @Override
    public void onProvinceChanged() {

    }

    @Override
    public void onCityChanged() {

    }

    /**
     * Callback for show: OnOkButtonPressed receives the chosen district, and OnCancelButtonPressed
     * reports the cancel button.
     */
    public interface selectCityInterface{
        void OnOkButtonPressed(District district);
        void OnCancelButtonPressed();
    }

    /**
     * message becomes the dialog title. The dialog is built and shown before this returns, so the
     * choice arrives later through postrun.
     */
    public void show(Context context,LayoutInflater inflater, String message,final selectCityInterface postrun) {
        this.context = context;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.PromodoroDialog);

        // Inflated with no parent because the builder attaches it as the dialog's content view.
        final View dialogView = inflater.inflate(R.layout.activity_student_city, null,false);

        listViewProvince = (ListView) dialogView.findViewById(R.id.listViewProvince);
        // Only logs when the province list stops scrolling; no state changes.
        listViewProvince.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    Log.i(TAG, "scrolling stopped...");
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }


        });

        listViewProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The list has child views only for visible rows, so the clicked adapter
                    // position becomes a child index by subtracting the first visible position.
                    // For example, with rows 5 to 12 visible, a click on position 7 turns child 2
                    // light gray and clears every other visible child.
                    for (int i = 0; i < listViewProvince.getChildCount(); ++i) {
                        if (position - listViewProvince.getFirstVisiblePosition() == i) {
                            listViewProvince.getChildAt(i).setBackgroundColor(Color.LTGRAY);
                        } else {
                            listViewProvince.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                    // The district list moves to the province's first city, and the chosen district
                    // is cleared until a district of this province is clicked.
                    Province province = studentProvinceAdapter.getItem(position);
                    studentCityAdapter.setProvince(province);
                    studentCityAdapter.reload();
                    studentDistrictAdapter.setCity(studentCityAdapter.getItem(0));
                    currentSelectedDistrict = null;
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }


        });
        studentProvinceAdapter = new StudentProvinceAdapter(inflater);

        studentProvinceAdapter.setStudentCityInterface(this);
        listViewProvince.setAdapter(studentProvinceAdapter);

        listViewCity = (ListView) dialogView.findViewById(R.id.listViewCity);
        listViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < listViewCity.getChildCount(); ++i) {
                    if (position - listViewCity.getFirstVisiblePosition() == i) {
                        listViewCity.getChildAt(i).setBackgroundColor(Color.LTGRAY);
                    } else {
                        listViewCity.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                // Unlike a province click, this leaves the city list unchanged and refilters only
                // the districts for the clicked city.
                City city = studentCityAdapter.getItem(position);
                studentDistrictAdapter.setCity(city);
                studentDistrictAdapter.reload();
                currentSelectedDistrict = null;
            }
        });
        // Order matters here. This adapter starts from the province adapter's first row, and the
        // district adapter below starts from this adapter's first row, so each must be built after
        // the one above it.
        studentCityAdapter = new StudentCityAdapter(inflater, studentProvinceAdapter.getItem(0));
        studentCityAdapter.setStudentCityInterface(this);
        listViewCity.setAdapter(studentCityAdapter);

        listViewDistrict = (ListView) dialogView.findViewById(R.id.listViewDistrict);
        listViewDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < listViewDistrict.getChildCount(); ++i) {
                    if (position - listViewDistrict.getFirstVisiblePosition() == i) {
                        listViewDistrict.getChildAt(i).setSelected(true);
                        // Only a district click records a choice; province and city clicks
                        // refilter and clear it.
                        currentSelectedDistrict = studentDistrictAdapter.getItem(position);
                        listViewDistrict.getChildAt(i).setBackgroundColor(Color.LTGRAY);
                    } else {
                        listViewDistrict.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                        listViewDistrict.getChildAt(i).setSelected(false);
                    }
                }
            }
        });
        studentDistrictAdapter = new StudentDistrictAdapter(inflater, studentCityAdapter.getItem(0));
        listViewDistrict.setAdapter(studentDistrictAdapter);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(message);
        // If no district was clicked since the last province or city change, the dialog closes
        // without calling postrun, and the caller receives neither callback.
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,int whichButton) {
                if( currentSelectedDistrict != null)
                    postrun.OnOkButtonPressed(currentSelectedDistrict);
                dialog.dismiss();
            }
        });
        // Only notifies the caller; the dialog's default button handling closes it.
        dialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                postrun.OnCancelButtonPressed();
            }
        });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

}
