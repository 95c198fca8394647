/*
 * Shows the current student's nickname, or the phone when there is none, the avatar, and a table
 * of every StudentLevel row ordered by number. updateView runs on each onResume: it clears and
 * rebuilds the table, then chooses the level name whose point range holds the student's points.
 * When no range matches, the last level listed is shown.
 */
package com.zendedor.promodoro.activity.profile.student;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendedor.promodoro.Common.Interface;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.activity.support.BaseActivity;
import com.zendedor.promodoro.model.Student;
import com.zendedor.promodoro.model.StudentLevel;
import com.zendedor.promodoro.util.ImageUtil;
import com.zendedor.promodoro.view.table.KtableView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class StudentLevelActivity extends BaseActivity {
    private static final String TAG = StudentLevelActivity.class.getSimpleName();
    private LayoutInflater inflater;
    Interface.CurrentDate currentDateInterface;
    private Context context;
    private CircleImageView imageViewAvatar;
    private ImageView imageViewStudentProfile;
    KtableView ktableStudentLevelDetail;
    private TextView textViewNickName;
    private TextView textViewLevel;


    public static final int IMAGE_REQUEST_CODE = 0;
    public static final int CAMERA_REQUEST_CODE = 1;
    public static final int RESIZE_REQUEST_CODE = 2;
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_level);
        inflater = this.getLayoutInflater();
        context = StudentLevelActivity.this;

        imageViewStudentProfile = (ImageView) findViewById(R.id.imageViewStudentProfile);
        imageViewStudentProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageViewAvatar = (CircleImageView)findViewById(R.id.imageViewAvatar);

        ktableStudentLevelDetail = (KtableView) findViewById(R.id.ktableStudentLevelDetail);
        textViewNickName = (TextView) findViewById(R.id.textViewNickName);
        textViewLevel = (TextView) findViewById(R.id.textViewLevel);

    }

    /**
     * Fills the header fields first, then rebuilds the level table and picks the level in one
     * pass.
     */
    private void updateView() {

        Student student = MainActivity.currentStudent;
        if (student.getNickName() != null) {
            textViewNickName.setText(student.getNickName());
        } else {
            textViewNickName.setText(student.getPhone());
        }


        // The avatar is a Base64 PNG string; a decoding failure is printed and the previous image
        // stays.
        String avatar = MainActivity.currentStudent.getAvatar();
        if(avatar != null) {
            try {
                imageViewAvatar.setImageBitmap(ImageUtil.bytesToBitmap(Base64.decode(avatar, Base64.DEFAULT)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Clearing first matters because updateView runs on every resume; without it the rows
        // would be added again each time.
        ktableStudentLevelDetail.clearTable();
        ktableStudentLevelDetail.setTableHeadTextSize(15);
        ktableStudentLevelDetail.setTableCellTextSize(13);

        String[] header = getResources().getStringArray(R.array.level_detail_table_header);

        int[] imageColumns=new int[]{-1};

        ktableStudentLevelDetail.setTableHeaders(header);
        ktableStudentLevelDetail.setTableCellMaxEms(5);

        // Ordering by number makes the range check below assume that each level's points rise in
        // that order.
        List<StudentLevel> studentLevelList = StudentLevel.findWithQuery(StudentLevel.class, "select * from student_level order by number");
        StudentLevel lastLevel = null;
        boolean levelMatched = false;
        // Every row is added, but matching stops after the first hit; the first row matches only
        // on equal points, and later rows pick the previous level when its points are at most the
        // student's and the current row's are higher. With levels at 0, 100 and 300, a student
        // with 150 matches at the 300 row and gets the 100 level.
        for (StudentLevel studentLevel : studentLevelList) {
            String[] levelRow = {String.valueOf(studentLevel.getNumber()), studentLevel.getName(), String.valueOf(studentLevel.getPoint())};
            ktableStudentLevelDetail.addNewRow(levelRow, imageColumns);
            if (!levelMatched) {
                if (lastLevel != null) {
                    if (student.getPoint() < studentLevel.getPoint() && student.getPoint() >= lastLevel.getPoint()) {
                        textViewLevel.setText(lastLevel.getName());
                        levelMatched = true;
                    }
                } else {
                    if (student.getPoint() == studentLevel.getPoint()) {
                        textViewLevel.setText(studentLevel.getName());
                        levelMatched = true;
                    }
                }
                lastLevel = studentLevel;
            }

        }

        // With levels at 0, 100 and 300 and a student at 500, no range matches, so the last row
        // read, the top level, is shown; an empty table leaves the text unchanged.
        if (!levelMatched && lastLevel != null) {
            textViewLevel.setText(lastLevel.getName());

        }




    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown here.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {

            //respond to menu item selection
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.action_settings:
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

}
