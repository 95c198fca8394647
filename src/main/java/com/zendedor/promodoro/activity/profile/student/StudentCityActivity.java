/*
 * Full-screen version of the province, city and district picker that stores the chosen district on
 * the current student when the user leaves through the Up button. onCreate wires the three lists
 * the same way the SelectCity dialog does. Province clicks refilter cities and districts, city
 * clicks refilter districts, and only district clicks set currentSelectedDistrict. On Up,
 * onOptionsItemSelected writes that field into MainActivity.currentStudent before finishing.
 */
package com.zendedor.promodoro.activity.profile.student;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.model.City;
import com.zendedor.promodoro.model.District;
import com.zendedor.promodoro.model.Province;

public class StudentCityActivity extends AppCompatActivity implements StudentCityInterface {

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
     * Last district clicked. Any province or city click resets it to null, and null means Up
     * leaves the student's district untouched.
     */
    District currentSelectedDistrict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_city);

        // Shows the Up arrow, whose clicks arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        inflater = getLayoutInflater();

        listViewProvince = (ListView) findViewById(R.id.listViewProvince);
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
                // Only visible rows have child views, so the child index is the adapter position
                // minus the first visible position. For example, with rows 3 to 10 showing, a
                // click on position 4 turns child 1 light gray and clears the rest.
                for (int i = 0; i < listViewProvince.getChildCount(); ++i) {
                    if (position - listViewProvince.getFirstVisiblePosition() == i) {
                        listViewProvince.getChildAt(i).setBackgroundColor(Color.LTGRAY);
                    } else {
                        listViewProvince.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                // The district list moves to the province's first city, and the chosen district is
                // cleared until a district of this province is clicked.
                Province province = studentProvinceAdapter.getItem(position);
                studentCityAdapter.setProvince(province);
                studentCityAdapter.reload();
                studentDistrictAdapter.setCity(studentCityAdapter.getItem(0));
                currentSelectedDistrict = null;
            }
        });
        studentProvinceAdapter = new StudentProvinceAdapter(inflater);

        studentProvinceAdapter.setStudentCityInterface(this);
        listViewProvince.setAdapter(studentProvinceAdapter);

        listViewCity = (ListView) findViewById(R.id.listViewCity);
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
                // Refilters only the district list; the province and city lists keep their
                // contents.
                City city = studentCityAdapter.getItem(position);
                studentDistrictAdapter.setCity(city);
                studentDistrictAdapter.reload();
                currentSelectedDistrict = null;
            }
        });
        // Built after the province adapter because it starts from the first province, and before
        // the district adapter, which starts from this adapter's first city.
        studentCityAdapter = new StudentCityAdapter(inflater, studentProvinceAdapter.getItem(0));
        studentCityAdapter.setStudentCityInterface(this);
        listViewCity.setAdapter(studentCityAdapter);

        listViewDistrict = (ListView) findViewById(R.id.listViewDistrict);
        listViewDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the clicked visible row as selected, turns it light gray and records its
                // district; every other visible row is cleared and unselected.
                for (int i = 0; i < listViewDistrict.getChildCount(); ++i) {
                    if (position - listViewDistrict.getFirstVisiblePosition() == i) {
                        listViewDistrict.getChildAt(i).setSelected(true);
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
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        switch (item.getItemId()) {
            case R.id.action_settings:
                return true;
            case android.R.id.home:
                // RESULT_OK is set whether or not a district was chosen, and the result carries no
                // data; a choice is visible only through MainActivity.currentStudent.
                setResult(RESULT_OK);
                if( currentSelectedDistrict != null)
                    MainActivity.currentStudent.setDistrict(currentSelectedDistrict);
                finish();
                return true;
            default:
                // Any other item falls through to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onProvinceChanged() {

    }

    @Override
    public void onCityChanged() {

    }
}
