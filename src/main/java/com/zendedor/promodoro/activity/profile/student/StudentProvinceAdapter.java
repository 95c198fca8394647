/*
 * Loads every province once in the constructor and shows each name in the row layout the city list
 * also uses. Nothing here queries again, so the list stays as loaded.
 */
package com.zendedor.promodoro.activity.profile.student;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendedor.promodoro.R;
import com.zendedor.promodoro.model.Province;

import java.util.List;

/**
 * Lists every stored province.
 */
public class StudentProvinceAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    List<Province> provinceList;
    StudentCityInterface studentCityInterface;

    public StudentProvinceAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        // Read only here, so provinces stored later appear only in a newly created adapter.
        provinceList = Province.listAll(Province.class);
    }

    public void setStudentCityInterface(StudentCityInterface studentCityInterface) {
        this.studentCityInterface = studentCityInterface;
    }

    @Override
    public int getCount() {
        return provinceList.size();
    }

    @Override
    public Province getItem(int position) {
        return provinceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the provinces' database ids, the same value StudentCityAdapter filters
        // cities by.
        return provinceList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when the list has none to reuse.
        if( convertView == null)
            convertView = inflater.inflate(R.layout.activity_student_city_item, null);

        // The id belongs to the shared city row layout, which holds the province name here.
        TextView textViewProvince = (TextView) convertView.findViewById(R.id.textViewCityItem);

        Province province = provinceList.get(position);
        textViewProvince.setText(province.getName());

        return convertView;
    }
}
