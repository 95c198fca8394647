/*
 * Backs a list view with the cities of one province. setProvince and reload query City rows whose
 * province column equals the province's local id, then notify the view. getView fills a recycled
 * or new row with the city name.
 */
package com.zendedor.promodoro.activity.profile.student;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendedor.promodoro.R;
import com.zendedor.promodoro.model.City;
import com.zendedor.promodoro.model.Province;

import java.util.List;

/**
 * Lists the cities of one province, read from the database by province id.
 */
public class StudentCityAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Province province;
    List<City> cityList;
    StudentCityInterface studentCityInterface;

    public StudentCityAdapter(LayoutInflater inflater, Province province) {
        this.inflater = inflater;
        setProvince(province);
    }

    public void setStudentCityInterface(StudentCityInterface studentCityInterface) {
        this.studentCityInterface = studentCityInterface;
    }

    /**
     * province must not be null. The query runs at once and the list is redrawn.
     */
    public void setProvince(Province province) {
        this.province = province;
        cityList = City.find(City.class, "province = ?", String.valueOf(province.getId()));
        notifyDataSetChanged();
    }

    /**
     * Re-queries the current province, e.g. after cities were added; the constructor has already
     * called setProvince, so province is set.
     */
    public void reload() {
        cityList = City.find(City.class, "province = ?", String.valueOf(province.getId()));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public City getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The city's database id serves as the item id.
        return cityList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when the list has none to reuse; a reused row just gets new text.
        if( convertView == null)
            convertView = inflater.inflate(R.layout.activity_student_city_item, null);

        // The row layout is shared with the province list, hence the city id on its text view.
        TextView textViewCity = (TextView) convertView.findViewById(R.id.textViewCityItem);

        City city = cityList.get(position);
        textViewCity.setText(city.getName());

        return convertView;
    }
}
