/*
 * Callback pair that the province and city adapters receive through setStudentCityInterface.
 */
package com.zendedor.promodoro.activity.profile.student;

public interface StudentCityInterface {
    void onProvinceChanged();
    void onCityChanged();
}
