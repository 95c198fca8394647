package com.zendedor.promodoro.activity.student;

import android.support.v4.app.Fragment;

/**
 * The student's navigation drawer. StudentActivity keeps a field of this type but never sets one up.
 */
public class StudentFragmentDrawer extends Fragment {

    public StudentFragmentDrawer() {
    }
}
