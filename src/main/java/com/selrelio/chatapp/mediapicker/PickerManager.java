/*
 * Base for media pickers that check runtime permissions, launch an external step supplied by each
 * subclass, and pass results to listeners registered through chainable setters. Control runs from
 * pickPhotoWithPermission either straight to sendToExternalApp or to a permission request, whose
 * grant results the caller feeds to handlePermissionResult. The activity result then goes to one
 * of the handle*Result methods, each of which calls the matching listener and finishes the
 * activity. Images can pass through a uCrop step that reads mProcessingPhotoUri and writes to a
 * new file from getImageFile. Crop settings must be set before startCropActivity first builds its
 * request.
 */
package com.selrelio.chatapp.mediapicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.selrelio.chatapp.R;
import com.selrelio.chatapp.helper.PlaceModel;
import com.selrelio.chatapp.helper.Utils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class PickerManager {
    /**
     * Request codes for startActivityForResult and requestPermissions; every permission request
     * here uses REQUEST_CODE_IMAGE_PERMISSION, whatever the media type.
     */
    public static final int REQUEST_CODE_SELECT_IMAGE = 200;
    public static final int REQUEST_CODE_IMAGE_PERMISSION = 201;
    public static final int REQUEST_CODE_PICK_LOCATION = 202;
    public static final int REQUEST_CODE_SELECT_VIDEO = 203;
    public static final int REQUEST_CODE_SELECT_DOCUMENT = 204;

    /**
     * Source image for the crop step; it must be set before startCropActivity runs, and the camera
     * subclass sets it just before launching the camera.
     */
    protected Uri mProcessingPhotoUri;
    /**
     * Built on the first startCropActivity call and reused afterwards, so later changes to the
     * profile flag or color don't reach it.
     */
    private UCrop uCrop;
    private boolean withTimeStamp = true;
    /**
     * When null, images go to DCIM/MobilDefter under external storage; otherwise this path is
     * appended to the external storage root.
     */
    private String folder = null;
    private boolean isProfileImage = false;
    /**
     * Passed unchanged as the toolbar, status bar and active widget color of the crop screen.
     */
    private int cropActivityColor = R.color.colorPrimary;
    private String imageName;
    protected Activity activity;
    protected PickerBuilder.onImageReceivedListener imageReceivedListener;
    protected PickerBuilder.onLocationReceivedListener locationReceivedListener;
    protected PickerBuilder.onVideoReceivedListener videoReceivedListener;
    protected PickerBuilder.onDocumentReceivedListener documentReceivedListener;
    protected PickerBuilder.onPermissionRefusedListener permissionRefusedListener;

    /**
     * Launches the subclass's picking step; it is called here only after the needed permissions
     * are found granted.
     */
    protected abstract void sendToExternalApp();

    public PickerManager(Activity activity){
        this.activity = activity;
        // Default base name for image files, replaced by setImageName.
        imageName = "MobilDefter";
    }

    /**
     * Every setter returns this, so a caller can chain the configuration calls.
     */
    public PickerManager setOnImageReceivedListener(PickerBuilder.onImageReceivedListener imageReceivedListener) {
        this.imageReceivedListener = imageReceivedListener;
        return this;
    }

    public PickerManager setOnLocationReceivedListener(PickerBuilder.onLocationReceivedListener locationReceivedListener) {
        this.locationReceivedListener = locationReceivedListener;
        return this;
    }

    public PickerManager setOnVideoReceivedListener(PickerBuilder.onVideoReceivedListener videoReceivedListener){
        this.videoReceivedListener = videoReceivedListener;
        return this;
    }

    public PickerManager setOnDocumentReceivedListener(PickerBuilder.onDocumentReceivedListener documentReceivedListener) {
        this.documentReceivedListener = documentReceivedListener;
        return this;
    }

    public PickerManager setOnPermissionRefusedListener(PickerBuilder.onPermissionRefusedListener listener){
        this.permissionRefusedListener = listener;
        return this;
    }

    /**
     * The branch is chosen by the type of the manager GlobalHolder holds, not by this instance's
     * type, while sendToExternalApp runs on this instance. Video, document and image pickers need
     * read storage, the camera needs camera and read storage, and location needs coarse location.
     * If these are granted, the external step starts at once; otherwise only the missing
     * permissions are requested.
     */
    public void pickPhotoWithPermission(){

            if(GlobalHolder.getInstance().getPickerManager() instanceof VideoPickerManager){
                boolean readExternalStorage = (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                if(!readExternalStorage){
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_IMAGE_PERMISSION);
                }else{
                    sendToExternalApp();
                }
            }
            if(GlobalHolder.getInstance().getPickerManager() instanceof DocumentPickerManager){
                boolean readExternalStorage = (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                if(!readExternalStorage){
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_IMAGE_PERMISSION);
                }else
                    sendToExternalApp();
            }
            else if(GlobalHolder.getInstance().getPickerManager() instanceof ImagePickerManager){
                boolean readExternalStorage = (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                if(!readExternalStorage){
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_IMAGE_PERMISSION);
                }else
                    sendToExternalApp();
            }
            else if(GlobalHolder.getInstance().getPickerManager() instanceof CameraPickerManager){
                boolean camera_permission = ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                boolean read_permission = ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                if(camera_permission && read_permission)
                    sendToExternalApp();

                else {
                    String[] permission;

                    // Reached only when at least one permission is missing, so equal flags mean
                    // both are denied; camera granted but read denied requests just
                    // READ_EXTERNAL_STORAGE, which gives a one-element result array.
                    if(camera_permission == read_permission) // if both false
                        permission = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
                    else if(!camera_permission) // if camera permission is false
                        permission = new String[]{Manifest.permission.CAMERA};
                    else // if read external storage permission is false
                        permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(activity, permission,
                            REQUEST_CODE_IMAGE_PERMISSION);
                }
            } else if(GlobalHolder.getInstance().getPickerManager() instanceof LocationPickerManager){
                boolean locationPermission = ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                if(!locationPermission)
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_CODE_IMAGE_PERMISSION);

                else
                    sendToExternalApp();
            }
    }

    /**
     * The first result must be granted, and a second one, if present, must be too; results after
     * the second are not checked. For example, a camera request for both that returns [GRANTED,
     * DENIED] fires the refusal listener. An empty array also counts as refused.
     */
    public void handlePermissionResult(int[] grantResults){
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (grantResults.length > 1){
                if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    sendToExternalApp();
                }else{
                    if (permissionRefusedListener != null)
                        permissionRefusedListener.onPermissionRefused();
                    // The picker activity is finished on refusal whether or not a listener is set.
                    activity.finish();
                }
            } else {
                sendToExternalApp();
            }
        } else {
            if (permissionRefusedListener != null)
                permissionRefusedListener.onPermissionRefused();
            activity.finish();
        }
    }

    /**
     * Returns a file Uri without creating the file; mkdir creates only the last directory level.
     * With the defaults the name is MobilDefter, an underscore, a yyyyMMdd_HHmmss stamp and .jpg.
     * The stamp has one-second resolution, so two calls within the same second, or any calls with
     * the timestamp off, return the same path.
     */
    protected Uri getImageFile(){
        String imagePathStr = Environment.getExternalStorageDirectory()
                + "/" + (folder == null ? Environment.DIRECTORY_DCIM + "/MobilDefter" : folder);
        File path = new File(imagePathStr);
        if (!path.exists())
            path.mkdir();
        String finalPhotoName = imageName + (withTimeStamp ? "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(new Date(System.currentTimeMillis())) : "") + ".jpg";

        File photo = new File(path, finalPhotoName);

        return Uri.fromFile(photo);
    }

    public void setUri(Uri uri){
    }

    /**
     * Profile images are locked to a 1:1 ratio and capped at 300x300 pixels, and freestyle
     * cropping is enabled in both cases. Output goes to a fresh getImageFile path as a JPEG at
     * quality 100.
     */
    public void startCropActivity(){
        if(this.uCrop == null){
            if(isProfileImage)
                this.uCrop = UCrop.of(mProcessingPhotoUri, getImageFile())
                        .withAspectRatio(1, 1)
                        .withMaxResultSize(300, 300);
            else
                this.uCrop = UCrop.of(mProcessingPhotoUri, getImageFile());
            UCrop.Options options = new UCrop.Options();
            options.setFreeStyleCropEnabled(true);
            options.setCompressionQuality(100);
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            options.setToolbarColor(cropActivityColor);
            options.setStatusBarColor(cropActivityColor);
            options.setActiveWidgetColor(cropActivityColor);
            // The default options are applied only when this method builds the request itself, so
            // a request passed to setCustomizedUcrop is started as is.
            this.uCrop = this.uCrop.withOptions(options);
        }

        // Starts from the current activity, so a later setActivity call changes where a previously
        // built request is started.
        this.uCrop.start(activity);
    }

    /**
     * Handles the resulting uri after cropping activity finished
     * @param data contains result uri which is cropped image uri
     */
    public void handleCropResult(Intent data){
        // Compression runs even without an image listener. When compressImage returns a Uri, the
        // cropped file is deleted and the compressed copy is delivered; when it returns null, the
        // cropped file is delivered as is.
        Uri resultUri = UCrop.getOutput(data);
        Uri compressedImage = Utils.compressImage(resultUri.getPath(), activity);
        if (imageReceivedListener != null) {
            if(compressedImage == null)
                imageReceivedListener.onImageReceived(resultUri);
            else {
                new File(resultUri.getPath()).delete();
                imageReceivedListener.onImageReceived(compressedImage);
            }
        }
        // The activity is finished even when no listener is registered.
        activity.finish();
    }

    /**
     * Like the video and document handlers below, this forwards the result only if a listener is
     * set and always finishes the picker activity.
     */
    public void handleLocationResult(PlaceModel place){
        if (locationReceivedListener != null)
            locationReceivedListener.onLocationReceived(place);
        activity.finish();
    }

    public void handleVideoResult(Uri videoUri){
        if(videoReceivedListener != null)
            videoReceivedListener.onVideoReceived(videoUri);
        activity.finish();
    }

    public void handleDocumentResult(Uri documentUri){
        if(documentReceivedListener != null)
            documentReceivedListener.onDocumentReceived(documentUri);
        activity.finish();
    }

    /**
     * Replaces the activity used for permission checks, launching, crop start and finishing.
     */
    public PickerManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public PickerManager setImageName(String imageName) {
        this.imageName = imageName;
        return this;
    }

    public PickerManager setCropActivityColor(int cropActivityColor) {
        this.cropActivityColor = cropActivityColor;
        return this;
    }

    /**
     * With the stamp off, the camera target and the crop output get the same file name, because
     * both come from getImageFile.
     */
    public PickerManager withTimeStamp(boolean withTimeStamp) {
        this.withTimeStamp = withTimeStamp;
        return this;
    }

    public PickerManager setImageFolderName(String folder) {
        this.folder = folder;
        return this;
    }

    /**
     * Once this is set, startCropActivity skips both the profile ratio and the default options.
     */
    public PickerManager setCustomizedUcrop(UCrop customizedUcrop) {
        this.uCrop = customizedUcrop;
        return this;
    }

    /**
     * Read only when startCropActivity first builds the crop request.
     */
    public PickerManager setIsProfileImage(boolean isProfileImage) {
        this.isProfileImage = isProfileImage;
        return this;
    }
}
