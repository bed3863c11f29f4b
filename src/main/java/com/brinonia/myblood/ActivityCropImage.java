/*
 * Lets the user take a camera photo or pick a gallery image, pan and zoom it under a crop frame,
 * and return the cropped JPEG's file path to the caller. Each image is copied into one fixed
 * temporary file, either under a .MYBLOOD folder on external storage or in the cache directory.
 * setImageToBitmap loads that file into the PhotoView, scaled to the crop frame, whose position
 * comes from the static Edge coordinates. On crop, the visible view is drawn to a bitmap, the
 * frame region is cut out, written back over the same temporary file, and its path is returned as
 * RETURN_CROPPED_IMAGE. Runtime permissions use request codes 0 and 1, which match the camera and
 * gallery constants.
 */
package com.brinonia.myblood;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.albinmathew.photocrop.cropoverlay.edge.Edge;
import com.albinmathew.photocrop.cropoverlay.utils.ImageViewUtil;
import com.albinmathew.photocrop.photoview.PhotoView;
import com.albinmathew.photocrop.photoview.PhotoViewAttacher;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.brinonia.myblood.customs.InternalStorageContentProvider;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.utils.ImageUtils;
import com.brinonia.myblood.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ActivityCropImage extends AppCompatActivity {

    /**
     * Intent extra that carries the source type, 0 for camera or 1 for gallery; if it is missing,
     * the camera is used.
     */
    private static final String EXTRA_IMAGE_PROCESS = "REQUEST_IMAGE_PROCESS";
    /**
     * Also used as the storage-only permission request code in requestPermission.
     */
    private static final int REQUEST_CODE_PICK_GALLERY = 1;
    /**
     * Also used as the camera-plus-storage permission request code in requestPermission.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 0;
    public static final String RETURN_CROPPED_IMAGE = "RETURN_CROPPED_IMAGE";
    /**
     * Base name of the single temporary file, so every capture or pick overwrites the previous
     * image.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "myblood_photo";

    @BindView(R.id.flCropImage)
    FrameLayout flCropImage;
    @BindView(R.id.pvImage)
    PhotoView pvImage;
    @BindView(R.id.fabMenu)
    FloatingActionsMenu fabMenu;

    private File mFileTemp;
    /**
     * Path of the temporary file once an image has been loaded; it is empty until then, and
     * saveUploadCroppedImage refuses to return without it.
     */
    private String imageFilePath;
    /**
     * File Uri of the temporary file; the cropped output is written back through it.
     */
    private Uri mImageUri;
    private ContentResolver mContentResolver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        ButterKnife.bind(this);

        init();
    }

    @Override
    public void onBackPressed() {
        // If an image was loaded, its temporary file is deleted so a discarded picture does not
        // stay on storage.
        mFileTemp = null;
        if(!Utils.isNullOrEmpty(imageFilePath)) {
            mFileTemp = new File(imageFilePath);
            mFileTemp.delete();
            imageFilePath = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds mFileTemp before handling the result, since onBackPressed may have replaced it;
        // the camera wrote to this same fixed path.
        createTempFile();

        if(requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == RESULT_OK) {
            if(mFileTemp != null) {
                imageFilePath = mFileTemp.getPath();
                mImageUri = Uri.fromFile(mFileTemp);
                setImageToBitmap();
            }

        } else if(requestCode == REQUEST_CODE_PICK_GALLERY && resultCode == RESULT_OK) {
            if(data != null) {
                try {
                    // The gallery Uri is read through the content resolver and copied into the
                    // temporary file, so it can later be overwritten with the crop like a camera
                    // photo.
                    InputStream inputStream = mContentResolver.openInputStream(data.getData());
                    FileOutputStream outputStream = new FileOutputStream(mFileTemp);
                    copyStream(inputStream, outputStream);
                    outputStream.close();
                    inputStream.close();

                    imageFilePath = mFileTemp.getPath();
                    mImageUri = Uri.fromFile(new File(imageFilePath));
                    setImageToBitmap();

                } catch (Exception ex) {
                    // Any failure while opening or copying the picked image only shows a message
                    // and leaves the previous image in place.
                    Utils.promptMessage(flCropImage, getResources().getString(R.string.crop_error), true);
                }
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == 0) {
            // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted, in the order they were
            // requested.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                takePicFromCamera();

            } else {
                Utils.promptMessage(flCropImage, getResources().getString(R.string.crop_camera_permission)+", "+
                        getResources().getString(R.string.crop_gallery_permission), true);
                boolean showRationale = false;
                // A rationale is offered only when both permissions can still be asked for. If
                // either was permanently denied, the app settings page is opened and this screen
                // finishes.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) &&
                        shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showRationale = true;
                }

                if (showRationale) {
                    // ask again for runtime permission
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);

                } else {
                    Toast.makeText(this, getResources().getString(R.string.crop_camera_permission)+", "+
                            getResources().getString(R.string.crop_gallery_permission), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    // Finishes because no image can be captured until the user grants the
                    // permission in settings.
                    finish();
                }
            }

        } else if(requestCode == 1) {
            // Gallery access needs only storage permission, requested alone under code 1.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicFromGallery();

            } else {
                Utils.promptMessage(flCropImage, getResources().getString(R.string.crop_gallery_permission), true);
                boolean showRationale = false;
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showRationale = true;
                }

                if (showRationale) {
                    // ask again for runtime permission
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);

                } else {
                    Toast.makeText(this, getResources().getString(R.string.crop_gallery_permission), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    // Finishes here as well, sending the user to the app settings.
                    finish();
                }
            }
        }
    }

    /**
     * start activity from current context
     * @param context - context to start from
     * @param requestImageProcess - process type
     */
    public static void start(Context context, int requestImageProcess) {
        // Started without a request code, so the cropped path set by setResult never reaches the
        // caller.
        Intent intent = new Intent(context, ActivityCropImage.class);
        intent.putExtra(EXTRA_IMAGE_PROCESS, requestImageProcess);
        context.startActivity(intent);
    }

    /**
     * startWithResult
     * @param activity - activity
     * @param fragment - fragment
     * @param requestImageProcess - process type
     * @param withResult - request code
     */
    public static void startWithResult(Activity activity, Fragment fragment, int requestImageProcess,
                                       int withResult) {
        Intent intent = new Intent(activity, ActivityCropImage.class);
        intent.putExtra(EXTRA_IMAGE_PROCESS, requestImageProcess);
        // With a fragment, the result is delivered to the fragment's onActivityResult; otherwise
        // it goes to the activity. Both use the code given in withResult.
        if(fragment != null) {
            fragment.startActivityForResult(intent, withResult);
        } else {
            activity.startActivityForResult(intent, withResult);
        }
    }

    /**
     * initial activity
     */
    private void init(){
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, fabMenu);

        Intent intent = getIntent();
        if(intent != null) {
            // The temporary file and content resolver must exist before any picker is launched,
            // because onActivityResult and saveOutput both rely on them.
            createTempFile();
            mContentResolver = getContentResolver();
            // Supplies the PhotoView with the current crop frame rectangle, read from the Edge
            // coordinates each time it is asked.
            pvImage.addListener(new PhotoViewAttacher.IGetImageBounds() {
                @Override
                public Rect getImageBounds() {
                    return new Rect((int) Edge.LEFT.getCoordinate(), (int) Edge.TOP.getCoordinate(),
                            (int) Edge.RIGHT.getCoordinate(), (int) Edge.BOTTOM.getCoordinate());
                }
            });

            int uploadType = intent.getIntExtra(EXTRA_IMAGE_PROCESS, REQUEST_CODE_TAKE_PICTURE);
            // Opens the camera or gallery as soon as the screen is created, asking for permissions
            // first if needed.
            requestPermission(uploadType);
        }
    }

    /**
     * request for user permission
     * @param uploadType - type of image. 0 - capture from camera. 1 - pickup from gallery
     */
    private void requestPermission(int uploadType) {
        if(uploadType == REQUEST_CODE_TAKE_PICTURE) {
            // Below Android M, permissions are granted at install time, so the picker starts
            // directly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    takePicFromCamera();

                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                }

            } else {
                takePicFromCamera();
            }

        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    takePicFromGallery();

                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }

            } else {
                takePicFromGallery();
            }
        }
    }

    /**
     * create temporary file
     */
    private void createTempFile() {
        String state = Environment.getExternalStorageState();
        File imgDir;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // With external storage mounted, the file goes under a hidden .MYBLOOD folder in its
            // root; otherwise it goes in the app cache directory.
            imgDir = new File(Environment.getExternalStorageDirectory(), ".MYBLOOD");
            mFileTemp = new File(imgDir, TEMP_PHOTO_FILE_NAME + ".jpg");

        } else {
            imgDir = getCacheDir();
            mFileTemp = new File(imgDir, TEMP_PHOTO_FILE_NAME + ".jpg");
        }

        // Creates the folder on first use; mkdirs returns false without throwing if it fails.
        if (!imgDir.exists()) {
            imgDir.mkdirs();
        }
    }

    /**
     * take picture from camera
     */
    private void takePicFromCamera() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri;
            String state = Environment.getExternalStorageState();
            // The camera app writes the full-size photo straight into the temporary file. Without
            // mounted storage, the InternalStorageContentProvider Uri is given instead.
            if(Environment.MEDIA_MOUNTED.equals(state) && mFileTemp != null) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            try {
                startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            } catch (Exception ex) {
                // Failing to start the capture activity only shows an error message, and this
                // screen stays open.
                Utils.promptMessage(flCropImage, getResources().getString(R.string.crop_camera_error), true);
            }

        } catch (ActivityNotFoundException e) {
            Utils.promptMessage(flCropImage, getResources().getString(R.string.crop_camera_error), true);
        }
    }

    /**
     * pick photo from gallery
     */
    private void takePicFromGallery() {
        // Asks any app that provides content for an image of any MIME subtype.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_CODE_PICK_GALLERY);
        } catch (ActivityNotFoundException e) {
            Utils.promptMessage(flCropImage, getResources().getString(R.string.crop_error), true);
        }
    }

    /**
     * set image to be a bitmap
     */
    private void setImageToBitmap() {
        if (mImageUri != null) {
            // Loads the bitmap through ImageUtils.getBitmapOrientation.
            Bitmap bitmap = ImageUtils.getBitmapOrientation(this, mImageUri);
            Drawable draw = new BitmapDrawable(getResources(), bitmap);

            int bitmapWidth = draw.getIntrinsicWidth();
            int bitmapHeight = draw.getIntrinsicHeight();

            float cropWidth = Edge.getWidth();
            float cropHeight = Edge.getHeight();
            float initialScale = 1f;

            // The shorter side is scaled to the crop frame plus one pixel. For example, a 1000×800
            // bitmap with a 399 px high frame gives (399+1)/800 = 0.5.
            if (bitmapHeight <= bitmapWidth) {
                initialScale = (cropHeight + 1) / bitmapHeight;

            } else if (bitmapWidth < bitmapHeight) {
                initialScale = (cropWidth + 1) / bitmapWidth;
            }

            // Zoom levels are multiples of the fitted scale; in the 0.5 example they are 1.5
            // maximum, 1.0 medium and 0.5 minimum.
            pvImage.setMaximumScale(3 * initialScale);
            pvImage.setMediumScale(2 * initialScale);
            pvImage.setMinimumScale(initialScale);
            pvImage.setImageDrawable(draw);
            // Starts at the minimum zoom, so the shorter side just fills the crop frame.
            pvImage.setScale(initialScale);
        }
    }

    /**
     * get current displayed image
     */
    private Bitmap getCurrentDisplayedImage() {
        // Snapshots what the PhotoView currently shows, with pan and zoom applied, at the view's
        // own pixel size. RGB_565 drops alpha.
        Bitmap result = Bitmap.createBitmap(pvImage.getWidth(), pvImage.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(result);
        pvImage.draw(c);
        return result;
    }

    /**
     * get cropped image from current displayed image
     */
    public Bitmap getCroppedImage() {
        Bitmap mCurrentDisplayedBitmap = getCurrentDisplayedImage();
        // Maps crop frame coordinates from screen space to snapshot pixels. For example, a 1080 px
        // snapshot shown in a 540 px wide rect gives a factor of 2, so a frame edge at 300 with
        // the rect at 270 starts at (300−270)×2 = 60.
        Rect displayedImageRect = ImageViewUtil.getBitmapRectCenterInside(mCurrentDisplayedBitmap, pvImage);

        // Get the scale factor between the actual Bitmap dimensions and the
        // displayed dimensions for width.
        float actualImageWidth = mCurrentDisplayedBitmap.getWidth();
        float displayedImageWidth = displayedImageRect.width();
        float scaleFactorWidth = actualImageWidth / displayedImageWidth;

        // Get the scale factor between the actual Bitmap dimensions and the
        // displayed dimensions for height.
        float actualImageHeight = mCurrentDisplayedBitmap.getHeight();
        float displayedImageHeight = displayedImageRect.height();
        float scaleFactorHeight = actualImageHeight / displayedImageHeight;

        // Get crop window position relative to the displayed image.
        float cropWindowX = Edge.LEFT.getCoordinate() - displayedImageRect.left;
        float cropWindowY = Edge.TOP.getCoordinate() - displayedImageRect.top;
        float cropWindowWidth = Edge.getWidth();
        float cropWindowHeight = Edge.getHeight();

        // Scale the crop window position to the actual size of the Bitmap.
        float actualCropX = cropWindowX * scaleFactorWidth;
        float actualCropY = cropWindowY * scaleFactorHeight;
        float actualCropWidth = cropWindowWidth * scaleFactorWidth;
        float actualCropHeight = cropWindowHeight * scaleFactorHeight;

        // Crop the subset from the original Bitmap.
        return Bitmap.createBitmap(mCurrentDisplayedBitmap,
                (int) actualCropX,
                (int) actualCropY,
                (int) actualCropWidth,
                (int) actualCropHeight);
    }

    /**
     * copy inputstream to outputstream
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * save the output and return back to parent activity
     */
    private void saveUploadCroppedImage() {
        boolean isSaved = saveOutput();
        // Returns RESULT_OK with the path only when an image was loaded and the crop was written.
        // Otherwise it shows an error and keeps the screen open.
        if(!Utils.isNullOrEmpty(imageFilePath) && isSaved) {
            Intent intent = new Intent();
            intent.putExtra(RETURN_CROPPED_IMAGE, imageFilePath);
            setResult(RESULT_OK, intent);
            finish();

        } else {
            Utils.promptMessage(flCropImage, getResources().getString(R.string.crop_error), true);
        }
    }

    /**
     * crop the image via photoview and save it through the content resolver
     *
     * @return - true if successfully saved. vice versa if error.
     */
    private boolean saveOutput() {
        boolean isSuccessfulSaved = false;
        Bitmap croppedImage = getCroppedImage();
        if (mImageUri != null) {
            OutputStream outputStream = null;
            try {
                // The crop is written through mImageUri, which points to the temporary file, so it
                // replaces the source image on disk. The returned path therefore names the cropped
                // JPEG.
                outputStream = mContentResolver.openOutputStream(mImageUri);
                if (outputStream != null) {
                    // JPEG at quality 100; success is set once compress has been called on an open
                    // stream.
                    croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    isSuccessfulSaved = true;
                }

            } catch (IOException ex) {
                ex.printStackTrace();

            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable t) {
                    }
                }
            }
            if (isSuccessfulSaved) {
                // The cropped bitmap is recycled only after it has been saved.
                croppedImage.recycle();
            }

        } else {
            // Without a loaded image there is nothing to save, so the method reports an error and
            // returns false.
            Utils.promptMessage(flCropImage, getResources().getString(R.string.crop_error), true);
        }
        return isSuccessfulSaved;
    }

    @OnClick(R.id.fabCropper)
    void crop() {
        saveUploadCroppedImage();
    }

    @OnClick(R.id.fab_camera)
    void camera() {
        // Re-runs the permission check, so the camera can be reopened after a picture is already
        // shown; the new capture overwrites the same temporary file.
        requestPermission(REQUEST_CODE_TAKE_PICTURE);
        // Collapses the floating menu after the picker is launched.
        fabMenu.collapse();
    }

    @OnClick(R.id.fab_gallery)
    void gallery() {
        requestPermission(REQUEST_CODE_PICK_GALLERY);
        fabMenu.collapse();
    }
}
