/*
 * Shows and edits the profile of the student held in MainActivity.currentStudent. Each table row
 * gets a click listener that sets profileUpdated and opens a dialog or a child activity. A
 * confirmed choice is written to the student and saved locally at once. updateView repaints every
 * field from the student on each onResume and after some child results. The avatar goes from a
 * gallery pick or camera shot to a crop activity, then is stored as a Base64 PNG. onDestroy sends
 * the student to the server once if any row was tapped.
 */
package com.zendedor.promodoro.activity.profile.student;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zendedor.promodoro.Common.Constant;
import com.zendedor.promodoro.Common.Interface;
import com.zendedor.promodoro.R;
import com.zendedor.promodoro.RestAPI.RestUpdateStudentInfo;
import com.zendedor.promodoro.activity.MainActivity;
import com.zendedor.promodoro.activity.support.BaseActivity;
import com.zendedor.promodoro.model.District;
import com.zendedor.promodoro.model.Grade;
import com.zendedor.promodoro.model.Parent;
import com.zendedor.promodoro.model.School;
import com.zendedor.promodoro.util.ImageUtil;
import com.zendedor.promodoro.util.QRCode;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class StudentInfoActivity extends BaseActivity {
    private static final String TAG = StudentInfoActivity.class.getSimpleName();
    private LayoutInflater inflater;
    Interface.CurrentDate currentDateInterface;
    /**
     * Labels for the avatar source dialog; the switch in showAvatarDialog treats index 0 as the
     * gallery and index 1 as the camera, so the array's order must match.
     */
    private String[] photoSources;
    /**
     * Gender labels indexed by the integer stored on the student; updateView indexes this array
     * directly, so a stored value must lie within its length.
     */
    private String[] agenderSources;
    private TableRow tableRowTimeTable;
    private TableRow tableRowParent;
    private TableRow tableRowSchool;
    private TableRow tableRowQRCode;
    private TableRow tableRowCity;
    private TextView textViewCity;
    private TextView textViewPhoneNumber;
    private TextView textViewParent;
    private TextView textViewNickName;
    private TextView textViewSchool;
    private TextView textViewGrade;
    private TextView textViewAgender;

    private Context context;

    private TableRow tableRowAvatar;
    private TableRow tableRowGrade;
    private TableRow tableRowAgender;
    private TableRow tableRowNickName;
    private CircleImageView imageViewAvatar;
    private ImageView imageViewStudentProfile;

    /**
     * The three request codes tell results apart in onActivityResult, so they must stay distinct
     * from each other and from the Constant codes handled there.
     */
    public static final int IMAGE_REQUEST_CODE = 0;
    public static final int CAMERA_REQUEST_CODE = 1;
    public static final int RESIZE_REQUEST_CODE = 2;
    /**
     * The camera writes its shot to this name in the public DCIM directory, and onActivityResult
     * reads it back from the same path, so both places must build the path identically.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /**
     * Set by every row listener as soon as the row is tapped, even if its dialog is then
     * cancelled; read and cleared in onDestroy.
     */
    boolean profileUpdated = false;

    /**
     * Shows a dialog holding a 400 by 400 QR bitmap generated from a fixed address; the confirm
     * button only closes it, yet the tap still marks the profile as updated.
     */
    private View.OnClickListener tableRowQRCodeListener = new View.OnClickListener() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            profileUpdated = true;
            AlertDialog.Builder alert = new AlertDialog.Builder(context,R.style.PromodoroDialog);
            alert.setMessage(R.string.qrcode);

            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(QRCode.genQRCode("http://www.studyapp.example", 400, 400));
            alert.setView(imageView);

            alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });


            alert.show();

        }
    };

    /**
     * The parent list changed in StudentParentActivity appears here because onResume calls
     * updateView when this screen returns.
     */
    private View.OnClickListener tableRowParentlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            profileUpdated = true;
            Intent intent = new Intent(context, StudentParentActivity.class);
            startActivityForResult(intent, Constant.STUDENT_PARENT_ACTIVITY);
        }
    };

    private View.OnClickListener tableRowCitylistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            profileUpdated = true;
            showCityDialog();
        }
    };


    private View.OnClickListener tableRowAvatarlistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileUpdated = true;
                showAvatarDialog();
            }
    };

    private View.OnClickListener tableRowGradelistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            profileUpdated = true;
            showGradeDialog();
        }
    };

    private View.OnClickListener tableRowAgenderlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            profileUpdated = true;
            showAgenderDialog();
        }
    };

    /**
     * Opens a one-line text dialog prefilled with the current nickname, or showing a hint when
     * there is none.
     */
    private View.OnClickListener tableRowNickNameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            profileUpdated = true;

            AlertDialog.Builder alert = new AlertDialog.Builder(context,R.style.PromodoroDialog);
            alert.setMessage(R.string.nick_name);

            final EditText input = new EditText(context);

            input.setSingleLine();
            if (MainActivity.currentStudent.getNickName() != null) {
                input.setText(MainActivity.currentStudent.getNickName());
            } else {
                input.setHint(R.string.input_nick_name);
            }
            alert.setView(input);

            alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                // Confirming with empty text stores an empty string rather than null, so
                // updateView later shows a blank nickname instead of the layout's unset text.
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    textViewNickName.setText(value);
                    MainActivity.currentStudent.setNickName(value);
                    MainActivity.currentStudent.save();
                }
            });

            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            alert.show();

        }
    };

    private View.OnClickListener tableRowSchoollistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            profileUpdated = true;
            Intent intent = new Intent(context, StudentSchoolActivity.class);
            startActivityForResult(intent, Constant.STUDENT_SCHOOL_ACTIVITY);
        }
    };


    /**
     * Only the city dialog's confirm repaints through updateView, because the city text is built
     * from the district's city and province there.
     */
    private void showCityDialog() {

        SelectCity selectCity = new SelectCity();
        String prompt = getResources().getString(R.string.title_activity_student_city);

        selectCity.show(context, inflater, prompt, new SelectCity.selectCityInterface() {
            @Override
            public void OnOkButtonPressed(District district) {


                MainActivity.currentStudent.setDistrict(district);
                // 保存数据
                MainActivity.currentStudent.save();
                updateView();
            }

            @Override
            public void OnCancelButtonPressed() {

            }
        });

    }



    /**
     * Unlike the city dialog, confirm only rewrites the grade text, in the form level name, a
     * space, then grade name, for example "Primary 3".
     */
    private void showGradeDialog() {

        SelectGrade selectGrade = new SelectGrade();
        String prompt = getResources().getString(R.string.choose_grade);

        selectGrade.show(context, inflater, prompt, new SelectGrade.selectGradeInterface() {
            @Override
            public void OnOkButtonPressed(Grade grade) {

                MainActivity.currentStudent.setGrade(grade);
                MainActivity.currentStudent.save();
                textViewGrade.setText(grade.getGradeLevel().getName() + " " + grade.getName());

            }

            @Override
            public void OnCancelButtonPressed() {

            }
        });

    }

    /**
     * Views are only looked up and wired here; their values are filled by updateView from
     * onResume, which always follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_info);
        inflater = this.getLayoutInflater();
        context = StudentInfoActivity.this;


        photoSources = getResources().getStringArray(R.array.photo_source);
        agenderSources = getResources().getStringArray(R.array.choose_agender);

        imageViewStudentProfile = (ImageView) findViewById(R.id.imageViewStudentProfile);
        // The profile image works as a back control: it finishes without calling setResult, while
        // the home menu item sets RESULT_OK first.
        imageViewStudentProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageViewAvatar = (CircleImageView)findViewById(R.id.imageViewAvatar);
        imageViewAvatar.setOnClickListener(tableRowAvatarlistener);

        tableRowNickName = (TableRow)findViewById(R.id.tableRowNickName);
        tableRowNickName.setOnClickListener(tableRowNickNameListener);

        tableRowAgender = (TableRow) findViewById(R.id.tableRowAgender);
        tableRowAgender.setOnClickListener(tableRowAgenderlistener);

        tableRowGrade = (TableRow) findViewById(R.id.tableRowGrade);
        tableRowGrade.setOnClickListener(tableRowGradelistener);

        tableRowCity = (TableRow) findViewById(R.id.tableRowCity);
        tableRowCity.setOnClickListener(tableRowCitylistener);

        textViewCity = (TextView) findViewById(R.id.textViewCity);
        textViewPhoneNumber = (TextView) findViewById(R.id.textViewPhoneNumber);
        textViewAgender = (TextView) findViewById(R.id.textViewAgender);
        textViewGrade = (TextView) findViewById(R.id.textViewGrade);
        tableRowParent = (TableRow) findViewById(R.id.tableRowParent);
        tableRowParent.setOnClickListener(tableRowParentlistener);
        textViewNickName = (TextView) findViewById(R.id.textViewNickName);
        textViewSchool = (TextView) findViewById(R.id.textViewSchool);
        tableRowSchool = (TableRow) findViewById(R.id.tableRowSchool);
        tableRowSchool.setOnClickListener(tableRowSchoollistener);
        tableRowQRCode = (TableRow) findViewById(R.id.tableRowQRCode);
        tableRowQRCode.setOnClickListener(tableRowQRCodeListener);

    }

    /**
     * Rebuilds every field from MainActivity.currentStudent and the stored parents; a null grade
     * shows the unset string, while null district or gender leaves the current text in place.
     */
    private void updateView() {
        Grade grade = MainActivity.currentStudent.getGrade();
        if (grade != null) {
            textViewGrade.setText(grade.getGradeLevel().getName() + " " + grade.getName());
        } else {
            textViewGrade.setText(R.string.unset_value);
        }

        textViewPhoneNumber.setText(MainActivity.currentStudent.getPhone());

        // An unset nickname or school keeps the layout's unset text.
        if (MainActivity.currentStudent.getNickName() != null) {
            textViewNickName.setText(MainActivity.currentStudent.getNickName());
        }
        School school = MainActivity.currentStudent.getSchool();
        if (school != null) {
            textViewSchool.setText(school.getName());
        }

        // The avatar is a Base64 string of PNG bytes written by savePic; if decoding fails the
        // error is printed and the previous image stays.
        String avatar = MainActivity.currentStudent.getAvatar();
        if(avatar != null) {
            try {
                imageViewAvatar.setImageBitmap(ImageUtil.bytesToBitmap(Base64.decode(avatar, Base64.DEFAULT)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        textViewParent = (TextView)findViewById(R.id.textViewParent);
        // Joins each parent returned by listAll with commas, using the name when it is non-empty
        // and the phone otherwise; parents named "Mum" and unnamed with phone "123" give
        // "Mum,123". With no parents the text view is left untouched.
        List<Parent> parentList = Parent.listAll(Parent.class);
        String  parentName= "";
        for (Parent parent : parentList) {
            // 如果name 字段不是空则显示名字，否则显示电话号码
            if (parent.getName() != null && !parent.getName().isEmpty()) {
                if (parentName.isEmpty()) {
                    parentName = parent.getName();
                } else {
                    parentName = parentName + "," + parent.getName();
                }
            } else {
               if (parentName.isEmpty()) {
                   parentName = parent.getPhone();
                } else {
                   parentName = parentName + "," + parent.getPhone();
                }
            }
            textViewParent.setText(parentName);
        }
        District district = MainActivity.currentStudent.getDistrict();
        if ( district!= null) {

            // Shown as province, city and district separated by single spaces.
            textViewCity.setText(district.getCity().getProvince().getName() + " " + district.getCity().getName() + " " + district.getName());
        }
        if (MainActivity.currentStudent.getAgender() != null) {
            textViewAgender.setText(agenderSources[MainActivity.currentStudent.getAgender()]);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    /**
     * Returning false keeps any options menu from being shown on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Home sets RESULT_OK and closes the screen; action_settings is consumed with no action; other
     * items go to the base class.
     */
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

    /**
     * Item 0 asks for any image through ACTION_GET_CONTENT; item 1 starts the camera, naming
     * DCIM/faceImage.jpg as its output only when external storage is mounted.
     */
    private void showAvatarDialog(){

        new AlertDialog.Builder(this, R.style.PromodoroDialog)
                .setTitle("设置头像")
                .setItems(photoSources, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0://相册
                                Intent intentFromGallery = new Intent();
                                // 设置文件类型
                                intentFromGallery.setType("image/*");
                                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                                break;
                            case 1://拍照
                                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // 判断存储卡是否可用，存储照片文件
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(path,IMAGE_FILE_NAME))
                                    );
                                }

                                startActivityForResult(intentFromCapture,
                                        CAMERA_REQUEST_CODE);
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Stores the chosen index as the student's gender and saves at once; only indexes 0 and 1
     * update the text here, any other index shows at the next updateView.
     */
    private void showAgenderDialog(){

        new AlertDialog.Builder(this, R.style.PromodoroDialog)
                .setTitle(R.string.agender)
                .setItems(agenderSources, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                textViewAgender.setText(agenderSources[0]);
                                break;
                            case 1:
                                textViewAgender.setText(agenderSources[1]);
                                break;
                        }
                        MainActivity.currentStudent.setAgender(which);
                        MainActivity.currentStudent.save();

                        dialog.dismiss();

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * A cancelled result skips all handling, but super.onActivityResult is still called for every
     * result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode != RESULT_CANCELED) {

            switch (requestCode) {
                case IMAGE_REQUEST_CODE: //相册
                    // The gallery's content URI goes straight to the crop step, whose own result
                    // returns under RESIZE_REQUEST_CODE.
                    startPhotoZoom(data.getData());
                    break;
                // The camera result carries no bitmap to use; the shot is read back from the DCIM
                // file named when the camera was started.
                case CAMERA_REQUEST_CODE: //拍照
                    // 判断存储卡是否可以用，可用进行存储
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

                        File tempFile = new File(path, IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.photo_can_not_save), Toast.LENGTH_LONG).show();
                    }
                    break;
                case RESIZE_REQUEST_CODE:
                    // Only the crop result is used further; without extras there is no bitmap to
                    // save.
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
                case 6:
                   updateView();
                    break;
                // Returning from the school screen repaints so the new school name shows.
                case Constant.STUDENT_SCHOOL_ACTIVITY:
                    updateView();
                    break;




            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片方法实现
     *
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, RESIZE_REQUEST_CODE);
    }


    /**
     * 保存裁剪之后的图片数据
     *
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            photo = ImageUtil.toRoundCorner(photo,7);
            photo = Bitmap.createScaledBitmap(photo, 100, 100, true);
            savePic(photo);
            Drawable drawable = new BitmapDrawable(getResources(), photo);
            imageViewAvatar.setImageDrawable(drawable);

        }
    }

    /**
     * PNG is lossless, so the quality value of 50 has no effect; Base64.DEFAULT here matches the
     * flag updateView decodes with.
     */
    private void savePic(Bitmap photo) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 50, stream);
            String encodedString = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
            MainActivity.currentStudent.setAvatar(encodedString);
            MainActivity.currentStudent.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns the text before the last slash, so "/a/b/c.jpg" gives "/a/b"; a path with no slash
     * makes lastIndexOf return -1 and substring throws StringIndexOutOfBoundsException.
     */
    public String getDir(String filePath) {
        int lastSlashPos = filePath.lastIndexOf('/');
        return filePath.substring(0, lastSlashPos);
    }


    /**
     * Sends the student to the server at most once per screen, and only if a row that sets
     * profileUpdated was tapped: QR code, parent, city, avatar, grade, gender, nickname or school.
     * Local saves happen earlier, as each dialog is confirmed.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (profileUpdated) {
            // Uses the student as it stands now, so every edit saved on this screen is included in
            // the one upload.
            new RestUpdateStudentInfo(context, MainActivity.currentStudent).execute();
            profileUpdated = false;
        }
    }



}
