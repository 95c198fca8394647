/*
 * Shows the signed-in student's profile: nickname or phone, avatar, point and gold totals, and
 * level name. Its rows open the info, level, settings, help and timetable screens. updateView
 * fills these views on every resume and again when result 6 or 7 comes back with a non-cancelled
 * result. It reads the student id from the default shared preferences and the student row from
 * local storage. Opening the level screen sets profileUpdated, so on detach the current student is
 * sent through RestUpdateStudentInfo. The host's action bar is hidden in onCreate and shown again
 * in onDetach.
 */
package com.zendedor.promodoro.activity.profile.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Common.Interface;
import com.zendedor.promodoro.Helper.DateHelper;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.RestAPI.RestUpdateStudentInfo;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.activity.help.HelpActivity;
import com.zendedor.promodoro.activity.setting.student.StudentSettingActivity;
import com.zendedor.promodoro.activity.student.TimeTableActivity;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.model.StudentLevel;
import com.zendedor.promodoro.model.Tomato;
import com.zendedor.promodoro.util.ImageUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class StudentProfileFragment extends Fragment {

	private Context context;
	private LayoutInflater inflater;
	private View rootView;
	private CircleImageView imageViewAvatar;
	private TextView textViewNickName;
	private TextView textViewLevel;
	private TextView textViewGold;
	private TextView textViewPoint;
	private TableRow tableRowLevel;
	private TableRow tableRowSetting;
	private TableRow tableRowKnowledge;
	private TableRow tableRowTimeTable;
	private ImageView imageViewStudentInfo;
	Interface.CurrentDate currentDateInterface;
	private RelativeLayout layoutStudentInfo;
	private static final String TAG = StudentProfileFragment.class
			.getSimpleName();

	private TextView textViewPhoneNumber;
	/**
	 * Set only by the level row. onDetach reads it and clears it, so the upload is not repeated on
	 * a later detach.
	 */
	boolean profileUpdated = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = getActivity().getLayoutInflater();
		context = getActivity();

		((AppCompatActivity) getActivity()).getSupportActionBar().hide();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_student_profile,
				container, false);
		layoutStudentInfo = (RelativeLayout)rootView.findViewById(R.id.layoutStudentInfo);

		// The info block and the info icon both open StudentInfoActivity and expect no result, so
		// returning from it refreshes only through onResume.
		layoutStudentInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
              Intent intent = new Intent(context,StudentInfoActivity.class);
				startActivity(intent);
			}
		});
		imageViewAvatar = (CircleImageView) rootView
				.findViewById(R.id.imageViewAvatar);

		imageViewStudentInfo = (ImageView) rootView
				.findViewById(R.id.imageViewStudentInfo);
		imageViewStudentInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               Intent intent = new Intent(context,StudentInfoActivity.class);
				startActivity(intent);
			}
		});

		textViewNickName = (TextView) rootView
				.findViewById(R.id.textViewNickName);

		textViewPoint = (TextView) rootView
				.findViewById(R.id.textViewPoint);

		textViewGold = (TextView) rootView
				.findViewById(R.id.textViewGold);

		tableRowLevel = (TableRow) rootView.findViewById(R.id.tableRowLevel);

		tableRowLevel.setOnClickListener(tableRowLevellistener);

		textViewLevel = (TextView) rootView.findViewById(R.id.textViewLevel);

		tableRowSetting = (TableRow) rootView.findViewById(R.id.tableRowSetting);
		tableRowSetting.setOnClickListener(tableRowSettinglistener);

		tableRowKnowledge = (TableRow) rootView
				.findViewById(R.id.tableRowKnowledge);
		tableRowKnowledge.setOnClickListener(tableRowKnowledgelistener);

		tableRowTimeTable = (TableRow) rootView
				.findViewById(R.id.tableRowTimeTable);
		tableRowTimeTable.setOnClickListener(tableRowTimeTablelistener);



		return rootView;
	}

	/**
	 * Opens the same screen as the two info click listeners. The View argument is not read.
	 */
	public void showStudentInfo(View v){
		Intent intent = new Intent(context,StudentInfoActivity.class);
		startActivity(intent);
	}

	/**
	 * Does nothing unless a student id is stored and a student row with that remote_id exists.
	 * Otherwise the views keep whatever they last showed.
	 */
	private void updateView() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String studentId = prefs.getString("student", null);

		if (studentId != null) {
			List<Student> studentList = Student.find(Student.class,
					" remote_id = ?", studentId);
			if (studentList != null && studentList.size() > 0) {
				Student student = studentList.get(0);
				if (student.getNickName() !=null) {
					textViewNickName.setText(student.getNickName());
				}else {
					textViewNickName.setText(student.getPhone());
				}
				// synced tomatoes of this student's activities
				List<Tomato> tomatoList = Tomato.findWithQuery(
						Tomato.class,
						"select e.* from tomato as e, student_has_activity as a,todo_activity as b, activity_sub_category as c, activity_category as d where  e.student_has_activity = a.id and a.todo_activity = b.id  and c.activity_category = d.id and b.activity_sub_category = c.id and a.student = ?  and e.sync_status = ? order by end_time ",
						String.valueOf(student.getId()),String.valueOf(1));
				// Sums the seconds between start and end of each synced tomato the query returns.
				// With no rows it stays 0, so no points are added.
				long finishedActivityInTime = 0;

				if (tomatoList.size() > 0) {
					for (Tomato tomato : tomatoList){
						finishedActivityInTime += DateHelper.timeElapsedInSeconds(tomato.getStartTime(),tomato.getEndTime());
					}
				}
				Resources res = getResources();
				// Integer division turns each 1500 seconds into one point. For example, 3000
				// seconds gives 1000*3000/1500000 = 2, while 1499 seconds gives 0. The same amount
				// is added to both the point and the gold of MainActivity.currentStudent, not of
				// the row looked up above.
				long point = 1000* finishedActivityInTime/1500000L;
				textViewPoint.setText(String.valueOf(MainActivity.currentStudent.getPoint()+point)+" "+res.getString(R.string.point_unit));
				textViewGold.setText(String.valueOf(MainActivity.currentStudent.getGold()+point)+" "+res.getString(R.string.gold_unit));



				String avatar = student.getAvatar();
				if (avatar != null) {
					// If decoding or building the bitmap throws, the error is only printed and the
					// image view keeps its previous picture.
					try {
						imageViewAvatar.setImageBitmap(ImageUtil.bytesToBitmap(
								android.util.Base64.decode(avatar, android.util.Base64.DEFAULT)));
					} catch (Exception e){
						e.printStackTrace();
					}
				}
				// Walks the levels in ascending number order. The first level matches only if the
				// student's points equal its points exactly. Each later level matches when the
				// points lie in the range from the previous level's points up to, but not
				// including, its own, and the name shown is the previous level's. For example,
				// with levels at 0, 100 and 300, a student with 150 points gets the 100 level. A
				// student with 500 points matches none and falls through to the last level. With
				// no levels at all, the level text is left unchanged. The comparison uses the
				// stored points only, without the tomato bonus.
				StudentLevel lastLevel = null;
				boolean levelMatched = false;
				List<StudentLevel> studentLevelList = StudentLevel.findWithQuery(StudentLevel.class,"select * from student_level order by number");
				for (StudentLevel studentLevel : studentLevelList ){

					if (!levelMatched){
						if (lastLevel !=null){
							if (student.getPoint() < studentLevel.getPoint() && student.getPoint() >= lastLevel.getPoint()){
								textViewLevel.setText(lastLevel.getName());
								levelMatched = true;
							}
						} else {
							if (student.getPoint() == studentLevel.getPoint() ){
								textViewLevel.setText(studentLevel.getName());
								levelMatched = true;
							}
						}
						lastLevel = studentLevel;
					}
				}
				if (!levelMatched && lastLevel != null){
					textViewLevel.setText(lastLevel.getName());
				}


			}
		}
	}

	/**
	 * Marks the profile as changed before opening the level screen, so onDetach uploads the
	 * student.
	 */
	private View.OnClickListener tableRowLevellistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			profileUpdated = true;
			Intent intent = new Intent(context,StudentLevelActivity.class);
			startActivityForResult(intent, Constant.STUDENT_LEVEL_ACTIVITY);
		}
	};
	private View.OnClickListener tableRowSettinglistener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
            Intent intent = new Intent(context,StudentSettingActivity.class);
			startActivityForResult(intent, Constant.STUDENT_SETTING_ACTIVITY);
		}
	};

	private View.OnClickListener tableRowKnowledgelistener = new View.OnClickListener(){


		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, HelpActivity.class);
			startActivity(intent);

		}
	};
	private View.OnClickListener tableRowTimeTablelistener = new View.OnClickListener(){


		@Override
		public void onClick(View v) {

            Intent intent = new Intent(context,TimeTableActivity.class);
			startActivityForResult(intent, Constant.TIME_TABLE_ACTIVITY);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		updateView();
	}


	@Override
	public void onDetach() {
		super.onDetach();
		// The upload runs only if the level screen was opened while this fragment was attached.
		if (profileUpdated){
			new RestUpdateStudentInfo(context, MainActivity.currentStudent).execute();
			profileUpdated = false;

		}
		((AppCompatActivity)getActivity()).getSupportActionBar().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored for every request code. Codes 6 and 7 refresh the views.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
				case 6:
					updateView();
					break;
				case 7:
					updateView();
					break;
				case Constant.STUDENT_SETTING_ACTIVITY:
					// 100: the settings screen logged out
					if (resultCode == Constant.RESULT_LOGOUT) {
						// Passes the logout result on to the host activity and closes it, so the
						// screen that opened the host can react.
						getActivity().setResult(Constant.RESULT_LOGOUT);
						getActivity().finish();
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only stores the callback.
	 */
	public void setCurrentDateInterface(Interface.CurrentDate currentDateInterface) {
		this.currentDateInterface = currentDateInterface;
	}
}
