/*
 * Lists the districts of one city for a ListView, querying them by the city's id whenever setCity
 * or reload runs. Each row reuses the city-item layout and shows the district's name.
 */
package com.zendedor.promodoro.activity.profile.student;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendedor.promodoro.R;
import com.zendedor.promodoro.model.City;
import com.zendedor.promodoro.model.District;

import java.util.List;

public class StudentDistrictAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    City city;
    List<District> districtList;


    /**
     * Calls setCity so districtList is filled before the list first asks for getCount; city must
     * be non-null.
     */
    public StudentDistrictAdapter(LayoutInflater inflater, City city) {
        this.inflater = inflater;
        setCity(city);
    }

    /**
     * city must not be null. The query runs at once and the list is redrawn, so it is current on
     * return without calling reload.
     */
    public void setCity(City city) {
        this.city = city;
        districtList = District.find(District.class, "city = ?", String.valueOf(city.getId()));
        notifyDataSetChanged();
    }

    /**
     * Re-runs the query for the city already stored, which picks up rows changed since the last
     * load.
     */
    public void reload() {
        districtList = District.find(District.class, "city = ?", String.valueOf(city.getId()));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return districtList.size();
    }

    @Override
    public District getItem(int position) {
        return districtList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are database ids, not positions.
        return districtList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is offered; otherwise the old row's text is
        // overwritten.
        if( convertView == null)
            convertView = inflater.inflate(R.layout.activity_student_city_item, null);

        TextView textViewDistrict = (TextView) convertView.findViewById(R.id.textViewCityItem);

        District district = districtList.get(position);
        textViewDistrict.setText(district.getName());

        return convertView;
    }
}
