/*
 * Shows the signed-in person's phone, mail and firm name as loaded from the service, lets each be
 * edited in place, and replaces the profile picture. The picture path runs like this: a tap on the
 * image offers camera or gallery, ImageFileSelector returns a file, UCrop crops it square, and
 * onActivityResult passes the result to loadImage. loadImage calls resizeBitmap, which downsamples
 * and rotates the image, writes it out on a worker thread and shows it through Picasso; once that
 * display succeeds, doUpload posts the base64 PNG that loadImage built. Every request goes to the
 * single url endpoint and names its action in the "swm" parameter, with the id from
 * App.getPerson(). photoBitmap and profileImageArray are shared by these steps, so their order
 * matters.
 */
package com.lorritia.mobildefter.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.DriverInfo;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.models.Person;
import com.lorritia.mobildefter.utils.CustomRequest;
import com.lorritia.mobildefter.utils.UtilsApp;
import com.squareup.picasso.Picasso;
import com.sw926.imagefileselector.ImageFileSelector;
import com.zenrovia.ask.Ask;
import com.zenrovia.ask.annotations.AskDenied;
import com.zenrovia.ask.annotations.AskGranted;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfile extends AppCompatActivity {

    /**
     * Created in initiatePicker and used both to launch the camera or gallery and to receive
     * results forwarded from onActivityResult.
     */
    private ImageFileSelector mImageFileSelector;
    /**
     * Set first to the picked file, then replaced in loadImage by the cropped file.
     */
    private File mCurrentSelectFile;
    /**
     * The working bitmap. resizeBitmap decodes, scales and rotates it; its worker thread writes it
     * out as JPEG, and loadImage encodes it as PNG for upload.
     */
    private Bitmap photoBitmap;
    private ImageView profileImage;
    Picasso picasso;
    /**
     * Created anew for each upload and dismissed in both the success and the error callback.
     */
    ProgressDialog pd;
    /**
     * Holds one element: the base64 PNG of the latest cropped picture. loadImage builds it and
     * doUpload sends it as "imgarry".
     */
    public JSONArray profileImageArray;
    int PHONE_STATE_PERMISSION_ID = 15;


    /**
     * These fields are filled by the generated UserProfile$$ViewBinder, so they must stay
     * non-private and keep these types.
     */
    @Bind(R.id.userPhone)
    TextView _userPhone;
    @Bind(R.id.userMail)
    TextView _userMail;
    @Bind(R.id.userFirmName)
    TextView _userFirmName;

    @Bind(R.id.editUserPhone)
    EditText _editUserPhone;
    @Bind(R.id.editUserMail)
    EditText _editUserMail;
    @Bind(R.id.editUserFirmName)
    EditText _editUserFirmName;

    @Bind(R.id.editPhoneBtn)
    Button _editPhoneBtn;
    @Bind(R.id.editMailBtn)
    Button _editMailBtn;
    @Bind(R.id.editFirmBtn)
    Button _editFirmBtn;

    @Bind(R.id.savePhoneBtn)
    Button _savePhoneBtn;
    @Bind(R.id.saveMailBtn)
    Button _saveMailBtn;
    @Bind(R.id.saveFirmBtn)
    Button _saveFirmBtn;

    @Bind(R.id.phoneLayout)
    RelativeLayout _phoneLayout;
    @Bind(R.id.editPhoneLayout)
    RelativeLayout _editPhoneLayout;
    @Bind(R.id.mailLayout)
    RelativeLayout _mailLayout;
    @Bind(R.id.editMailLayout)
    RelativeLayout _editMailLayout;
    @Bind(R.id.firmLayout)
    RelativeLayout _firmLayout;
    @Bind(R.id.editFirmLayout)
    RelativeLayout _editFirmLayout;
    private List<DriverInfo> driverList;

    /**
     * Single service endpoint for every request in this class. The "swm" parameter selects the
     * action.
     */
    String url = "https://www.ledger-app.example/mobildefter/services.aspx";

    private String _userName;
    String userPhone;
    String userMail;
    String userFirmName;
    private String _userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        // Must follow setContentView, because the binder looks the views up in the inflated
        // layout. It must also come before the listeners below are attached to the bound buttons.
        ButterKnife.bind(this);

        initiatePicker();
        picasso = Picasso.with(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        profileImage = (ImageView) findViewById(R.id.profileImage);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(UserProfile.this);
            }
        });

        // Setup toolbar
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar has already run.
        getSupportActionBar().setTitle(App.getPerson().getPerson_Name());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Display back button in toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // nextInt(999990000) returns 0 to 999989999; adding 10000 gives a value from 10000 to
        // 999999999. This is appended as a query string so each visit requests a fresh copy of the
        // image rather than a cached one.
        Random rand = new Random();
        int n = rand.nextInt(999990000) + 10000;

        final Uri myProfileImage = Uri.parse("https://www.ledger-app.example/mobildefter/img/person/" + App.getPerson().getPerson_Img() + "?" + n);
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // If the person has no image or the request fails, the add_profile drawable stays
                // visible.
                picasso.load(myProfileImage)
                        .fit()
                        .placeholder(R.drawable.add_profile)
                        .error(R.drawable.add_profile)
                        .into(profileImage);
            }
        });

        // Runs asynchronously, so the text fields stay empty until the response arrives.
        UserInformation();

        // Each edit button hides its display row and shows its edit row. The matching save call
        // reverses this only when the server reports success.
        _editPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _phoneLayout.setVisibility(View.GONE);
                _editPhoneLayout.setVisibility(View.VISIBLE);
            }
        });
        _editMailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mailLayout.setVisibility(View.GONE);
                _editMailLayout.setVisibility(View.VISIBLE);
            }
        });
        _editFirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _firmLayout.setVisibility(View.GONE);
                _editFirmLayout.setVisibility(View.VISIBLE);
            }
        });

        _savePhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPhone();
            }
        });
        _saveMailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMail();
            }
        });
        _saveFirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editFirmName();
            }
        });
    }


    // Image Picker için kütüphane entegrasyonu
    private void initiatePicker() {
        mImageFileSelector = new ImageFileSelector(this);
        // Receives the camera or gallery result once onActivityResult forwards it.
        mImageFileSelector.setCallback(new ImageFileSelector.Callback() {
            @Override
            public void onSuccess(String file) {

                UtilsApp.log("Success profile image.................");
                // An empty path is treated like a failed selection.
                if (!TextUtils.isEmpty(file)) {
                    UtilsApp.log("Success profile image file found.................");
                    mCurrentSelectFile = new File(file);
                    if (mCurrentSelectFile != null) {
                        UtilsApp.log("Success profile image file found ok.................");
                        // The crop output goes to a fresh path from UtilsApp.getImageName(). The
                        // 1:1 aspect ratio makes the profile picture square. UCrop reports back
                        // through onActivityResult with UCrop.REQUEST_CROP.
                        Uri destinationUri = Uri.fromFile(new File(UtilsApp.getImageName()));
                        UCrop.Options options = new UCrop.Options();
                        options.setToolbarTitle("Düzenle");
                        options.setToolbarColor(getResources().getColor(R.color.primary));
                        options.setStatusBarColor(getResources().getColor(R.color.primary));
                        UCrop.of(Uri.fromFile(mCurrentSelectFile), destinationUri)
                                .withAspectRatio(1, 1)
                                .withOptions(options)
                                .start(UserProfile.this);
                    }

                } else {
                    Toast.makeText(UserProfile.this, "select image file error", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError() {
                Toast.makeText(UserProfile.this, "select image file error", Toast.LENGTH_LONG).show();
            }
        });
    }

    // Android versionlarına göre kamera iznini çekme
    private void takePhoto(Activity context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[]{"Kamera", "Galeri"}),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the position in the two-item list: 0 is camera and 1 is
                                // gallery.
                                if (which == 0) {

                                    // API 23 and above need the camera permission granted at
                                    // runtime. Older versions have it from install time.
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        reqPermission(context);
                                    } else {
                                        mImageFileSelector.takePhoto(context);
                                    }
                                } else if (which == 1)
                                    mImageFileSelector.selectImage(context);
                            }

                        });

        builder.create();
        builder.show();

    }

    /**
     * Uses this activity rather than the context parameter for both the permission check and the
     * dialog.
     */
    private void reqPermission(Context context) {
        // When the permission is missing, the user first sees an explanation, and the system
        // request is only made from its OK button. Ask asks for the camera and for storage write
        // together, with one rationale string per permission. cameraAccessGranted only logs, so
        // the camera opens the next time the user picks it after granting.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this)
                    .setMessage("Fotoğraf çekebilmek için kamera izni vermelisiniz, lütfen kamera iznini onaylayınız yada ayarlardan izni aktifleştiriniz")
                    .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Ask.on(UserProfile.this)
                                    .forPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .withRationales("Fotoğraf çekebilmek için kamera izni vermelisiniz.", "Eğer vermezseniz bu özelliği kullanamazsınız.")
                                    .go();
                        }
                    }).show();


        } else
            mImageFileSelector.takePhoto(this);

    }


    /**
     * Called on the UI thread with the cropped file's path. resizeBitmap finishes decoding
     * photoBitmap before it returns; only the file write and the display go to its worker thread.
     * The PNG encoding below therefore sees the resized, rotated bitmap. The worker's Picasso
     * callback is posted back to the UI thread, so it cannot run, and so doUpload cannot read
     * profileImageArray, until this method has returned with the array set.
     */
    private void loadImage(String file) {
        File imageFile = new File(file);

        mCurrentSelectFile = imageFile;
        // Output name uses the current time in milliseconds, so each pick gets its own file under
        // the app folder. The content written is JPEG even though the name ends in .png.
        String output_path = Environment.getExternalStorageDirectory() + File.separator + UtilsApp.AppFolder + File.separator + System.currentTimeMillis() + ".png";
        resizeBitmap(file, output_path);

        //Base64 conversion
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not affect the result.
        photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

        profileImageArray = new JSONArray();
        profileImageArray.put(encodedImage);
    }

    /**
     * Sends profileImageArray, which must already hold the encoded image. It is only called from
     * the Picasso success callback after loadImage has run.
     */
    private void doUpload() {

        UtilsApp.log("doUpload starting...............................");

        Map<String, String> params = new HashMap<String, String>();
        params.put("imgarry", profileImageArray.toString());
        params.put("PersonId", App.getPerson().getPerson_Id());
        params.put("swm", "personpicadd");
        RequestQueue requestQueue = App.getInstance().getRequestQueue();

        pd = new ProgressDialog(this);
        pd.setMessage("Lütfen Bekleyiniz...");
        pd.show();

        UtilsApp.log("Upload params:" + params.toString());

        CustomRequest jsObjRequest =
                new CustomRequest(Request.Method.POST, url,
                        params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            UtilsApp.log("Return from profile img upload:" + response.toString());
                            // The reply is expected as data.V, an array of objects with a "url"
                            // field. Each one overwrites the stored person's image name, so the
                            // last entry wins and an empty array changes nothing. onCreate builds
                            // the image address from this name on the next visit.
                            JSONArray values = response.getJSONObject("data").getJSONArray("V");

                            for (int i = 0; i < values.length(); ++i) {
                                String imgUrl = values.getJSONObject(i).getString("url");
                                Person person = App.getPerson();
                                person.setPerson_Img(imgUrl);
                                App.setPerson(person);
                            }
                            pd.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                            pd.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        UtilsApp.debugLog("Volley Error :" + error.getMessage());
                        Toast.makeText(UserProfile.this, "Bir hata oluştu!", Toast.LENGTH_SHORT).show();

                    }
                });

        // Caching is off so that repeated posts always reach the server.
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);

    }


    /**
     * Shrinks the image to about resultWidth pixels wide by an integer factor, fixes its
     * orientation from EXIF, stores it in photoBitmap, then writes it to output and displays it on
     * a background thread. With a null path it scales the existing photoBitmap instead, and
     * returns early if there is none.
     */
    private void resizeBitmap(final String path, final String output) {
        int divider;

        int resultWidth = 500;
        int originWidth;
        int originHeight;

        BitmapFactory.Options option = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight, without
        // allocating pixels.
        option.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, option);
            originWidth = option.outWidth;
            originHeight = option.outHeight;

        } else {
            if (photoBitmap == null) {
                return;
            }
            originWidth = photoBitmap.getWidth();
            originHeight = photoBitmap.getHeight();

        }

        // The factor is the width ratio rounded to the nearest whole number: a width of 2000 gives
        // 2000/500 + 0.5 = 4.5, so 4; a width of 1700 gives 3.9, so 3. A width of 200 gives 0.9,
        // which truncates to 0, and the check below raises it to 1 so no image is enlarged or
        // divided by zero.
        divider = (int) ((originWidth / (float) resultWidth) + 0.5f);
        if (divider == 0) {
            divider = 1;
        }

        if (path != null) {
            // The second decode produces real pixels, using the factor as inSampleSize so the
            // full-size image is never held in memory.
            option.inJustDecodeBounds = false;
            option.inSampleSize = divider;
            UtilsApp.debugLog("from gallery  " + divider);
            photoBitmap = BitmapFactory.decodeFile(path, option);
        } else {
            // Both sides are divided by the same factor, so the aspect ratio is kept apart from
            // integer rounding.
            originWidth /= divider;
            originHeight /= divider;
            photoBitmap = Bitmap.createScaledBitmap(photoBitmap, originWidth, originHeight, true);
        }

        // Camera files can store their rotation only in EXIF. Without this step the picture could
        // appear sideways. If reading EXIF fails, the unrotated bitmap is kept.
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            photoBitmap = UtilsApp.rotateBitmap(photoBitmap, orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // File writing runs off the UI thread. Display and upload are then posted back with
        // runOnUiThread, because Picasso's into() and the views must be used on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                    UtilsApp.createIfNotDirectory();
                    UtilsApp.debugLog("------------------- new file creating....................:" + output);
                    final File f = new File(output);
                    // Any existing file at this path is replaced rather than appended to.
                    if (f.exists())
                        f.delete();

                    f.createNewFile();
                    //write the bytes in file
                    try (FileOutputStream fo = new FileOutputStream(f)) {
                        fo.write(bytes.toByteArray());
                    }

                    UtilsApp.debugLog("***** IMAGE CREATED *****");
                    UtilsApp.debugLog("Path is :: " + f.getAbsolutePath());
                    UtilsApp.debugLog("***** IMAGE CREATED *****");


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The upload starts only after Picasso has shown the saved file. If
                            // the file cannot be shown, the user gets a general error and nothing
                            // is uploaded.
                            Picasso.with(UserProfile.this).load(f)
                                    .error(R.drawable.add_profile)
                                    .into(profileImage, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            doUpload();
                                        }

                                        @Override
                                        public void onError() {
                                            Toast.makeText(UserProfile.this, getResources().getString(R.string.error_general), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }).start();

    }

    /**
     * Receives both the UCrop result and the camera or gallery results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful crop starts the resize and upload path. A crop error only shows a message.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            loadImage(resultUri.getPath());

        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(UserProfile.this, getResources().getString(R.string.error_general), Toast.LENGTH_SHORT).show();

        }
        // Every result is also passed to the selector, whatever its request code, so camera and
        // gallery results reach its callback. If the selector throws, for example on an unreadable
        // image, the user is asked to pick another image.
        try {
            mImageFileSelector.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UserProfile.this, "Resim yüklenirken problem oluştu, lütfen başka bir resim seçiniz.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // Called when camera permission is granted
    @AskGranted(Manifest.permission.CAMERA)
    public void cameraAccessGranted() {
        // Only logs. The camera is not opened from here.
        Log.i("test", "FILE  GRANTED");
    }

    // Called when camera permission is denied
    @AskDenied(Manifest.permission.CAMERA)
    public void cameraAccessDenied() {
        Log.i("test", "FILE  DENiED");
    }


    /**
     * Saves the firm name by posting "Updateperson" with index 3 and the edit field's text. Phone
     * and mail use the same call with indexes 1 and 2. The displayed value and layout only change
     * when the server confirms.
     */
    private void editFirmName()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("swm","Updateperson");
        params.put("value",_editUserFirmName.getText().toString());
        params.put("PersonId", App.getPerson().getPerson_Id());
        params.put("index","3");
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        CustomRequest jsObjRequest =
                new CustomRequest(Request.Method.POST, url,
                        params, new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        System.out.println(response);
                        try
                        {
                            // A reply entry whose Msg is "1" counts as success. Any other value
                            // shows the failure message. With several entries, each shows its own
                            // toast; with none, nothing happens. The display text is copied from
                            // the edit field when the reply arrives, so edits made during the
                            // request are what get shown.
                            JSONArray values = response.getJSONObject("data").getJSONArray("V");
                            for (int i = 0; i < values.length(); ++i)
                            {
                                if ("1".equals(values.getJSONObject(i).getString("Msg")))
                                {
                                    _userFirmName.setText(_editUserFirmName.getText().toString());
                                    _firmLayout.setVisibility(View.VISIBLE);
                                    _editFirmLayout.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), "Şirket adı başarılı bir şekilde değiştirildi", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    // The edit row stays open on failure so the user can retry.
                                    Toast.makeText(getApplicationContext(), "Değişiklik yaparken bir hata oluştu!", Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                    Toast.makeText(getApplicationContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
            }
        });
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);
    }

    /**
     * Same request and reply handling as editFirmName, with index 2 for the mail address.
     */
    private void editMail()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("swm","Updateperson");
        params.put("value",_editUserMail.getText().toString());
        params.put("PersonId", App.getPerson().getPerson_Id());
        params.put("index","2");
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        CustomRequest jsObjRequest =
                new CustomRequest(Request.Method.POST, url,
                        params, new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        System.out.println(response);
                        try
                        {
                            JSONArray values = response.getJSONObject("data").getJSONArray("V");
                            for (int i = 0; i < values.length(); ++i)
                            {
                                if ("1".equals(values.getJSONObject(i).getString("Msg")))
                                {
                                    // setText accepts the CharSequence directly, so no toString is
                                    // needed here.
                                    _userMail.setText(_editUserMail.getText());
                                    _mailLayout.setVisibility(View.VISIBLE);
                                    _editMailLayout.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), "Değişiklik başarılı bir şekilde gerçekleşti", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    Toast.makeText(getApplicationContext(), "Değişiklik yaparken bir hata oluştu!", Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                Toast.makeText(getApplicationContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
            }
        });
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);
    }

    /**
     * Same request and reply handling as editFirmName, with index 1 for the phone number.
     */
    private void editPhone()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("swm","Updateperson");
        params.put("value",_editUserPhone.getText().toString());
        params.put("PersonId", App.getPerson().getPerson_Id());
        params.put("index","1");
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        CustomRequest jsObjRequest =
                new CustomRequest(Request.Method.POST, url,
                        params, new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        System.out.println(response);
                        try
                        {
                            JSONArray values = response.getJSONObject("data").getJSONArray("V");
                            for (int i = 0; i < values.length(); ++i)
                            {
                                if ("1".equals(values.getJSONObject(i).getString("Msg")))
                                {
                                    _userPhone.setText(_editUserPhone.getText().toString());
                                    _phoneLayout.setVisibility(View.VISIBLE);
                                    _editPhoneLayout.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), "Numaranız başarılı bir şekilde değiştirildi", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    Toast.makeText(getApplicationContext(), "Değişiklik yaparken bir hata oluştu!", Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                Toast.makeText(getApplicationContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
            }
        });
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);
    }

    /**
     * Loads the person's record with action "personlist" and fills both the display text views and
     * the edit fields, so an edit row opens with the current value already in it.
     */
    private void UserInformation()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("swm", "personlist");
        params.put("PersonId", App.getPerson().getPerson_Id());
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        CustomRequest jsObjRequest =
                new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        System.out.println(response);
                        try
                        {
                            // Each entry in data.V overwrites the same fields, so with more than
                            // one entry the last one is shown. A missing key throws and leaves the
                            // views as they were.
                            JSONArray values = response.getJSONObject("data").getJSONArray("V");
                            for (int i = 0; i < values.length(); ++i)
                            {
                                JSONObject personJson = values.getJSONObject(i);
                                _userId = personJson.getString("Person_Id");
                                _userName = personJson.getString("Person_Name");
                                userPhone = personJson.getString("Person_Phone");
                                userMail = personJson.getString("Person_Mail");
                                userFirmName = personJson.getString("Person_FirmName");

                                _userPhone.setText(userPhone);
                                _userMail.setText(userMail);
                                _userFirmName.setText(userFirmName);

                                _editUserPhone.setText(userPhone);
                                _editUserMail.setText(userMail);
                                _editUserFirmName.setText(userFirmName);
                            }

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Toast.makeText(getApplicationContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
            }
        });
        // Caching is off, so reopening the screen always fetches current data.
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);
    }



}
