/*
 * Backs the parent list with the rows returned by Parent.listAll, loaded once in the constructor
 * and again on each reload. Each row shows the parent's name, or the phone number when there is no
 * name, and an avatar decoded from a Base64 string. StudentParentActivity calls reload after a
 * parent is added, so the new row appears without rebuilding the adapter.
 */
package com.zendedor.promodoro.activity.profile.student;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendedor.promodoro.R;
import com.zendedor.promodoro.model.Parent;
import com.zendedor.promodoro.util.ImageUtil;

import java.util.List;

public class StudentParentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    List<Parent> parentList;

    public StudentParentAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
		parentList = Parent.listAll(Parent.class);

	}

	/**
	 * Replaces the whole list instead of editing it. The notify call then makes the ListView ask
	 * getCount and getView again, so positions always index the new list.
	 */
	public void reload() {
		parentList = Parent.listAll(Parent.class);
		notifyDataSetChanged();
	}



	@Override
    public int getCount() {

        return parentList.size();
    }

    @Override
    public Parent getItem(int i) {
        return parentList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return parentList.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row view is reused as is; only a missing one is inflated.
        if (view == null){
            view = inflater.inflate(R.layout.activity_student_parent_item, null);
        }
        TextView textViewParent = (TextView) view.findViewById(R.id.textViewParent);

		Parent parent = parentList.get(i);

		if (parent.getName() != null ) {
			textViewParent.setText(parent.getName());
		}else{
			textViewParent.setText(parent.getPhone());
		}
		de.hdodenhof.circleimageview.CircleImageView circleImageViewParent = (de.hdodenhof.circleimageview.CircleImageView) view.findViewById(R.id.circleImageViewParent);

		// The avatar is stored as Base64 text. It goes through Base64.decode and then
		// ImageUtil.bytesToBitmap, and only when it is non-null.
		String avatar = parent.getAvatar();
		if (avatar  != null ){
			circleImageViewParent.setImageBitmap(ImageUtil.bytesToBitmap(
					android.util.Base64.decode(avatar, android.util.Base64.DEFAULT)));
		}
        return view;

    }

}
