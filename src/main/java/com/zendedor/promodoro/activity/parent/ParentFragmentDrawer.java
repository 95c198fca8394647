package com.zendedor.promodoro.activity.parent;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The parent's navigation drawer. ParentActivity never sets one up; it only listens through
 * FragmentDrawerListener.
 */
public class ParentFragmentDrawer extends Fragment {

    public ParentFragmentDrawer() {
    }

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }
}
