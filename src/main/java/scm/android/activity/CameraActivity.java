/*
 * Takes a photo with the device camera, or copies one picked from the gallery, into the path given
 * by the imagePath extra. It returns that path as savedImagePath, with RESULT_OK only when the
 * bytes were written. onCreate opens a camera, sets its picture size from the resolutionType extra
 * and wires four buttons: capture keeps the JPEG bytes and shows them, discard goes back to the
 * live preview, send writes the kept bytes, and the gallery button starts a pick handled in
 * onActivityResult. The camera is released in onStop and reopened with a new preview view in
 * onRestart.
 */
package scm.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import scm.android.libs.CameraPreview;
import scm.android.libs.ImageHelper;
import scm.android.utilities.Common;

public class CameraActivity extends Activity {
  /**
   * Picture size choices used by setParameters: the first, middle or last entry of the camera's
   * supported size list.
   */
  public static final int LOW_RESOLUTION = 0;
  public static final int NORMAL_RESOLUTION = 1;
  public static final int HIGH_RESOLUTION = 2;

  public int resolutionType = LOW_RESOLUTION;
  boolean isPreview = false;
  Camera mCamera;
  CameraPreview mCameraPreview;
  FrameLayout preview;
  ImageButton galleryImageView;
  /**
   * JPEG bytes from the last capture; the send button writes them, and discard sets them back to
   * null.
   */
  byte[] imageTaken = null;
  Bitmap bitmap;
  ImageView imageView;
  Button capture;
  File file;
  String imagePath;
  /**
   * Request code for the gallery pick, matched in onActivityResult.
   */
  private static int RESULT_LOAD_IMAGE = 1;
  View imagePreviewLayout;
  View cameraPreviewLayout;

  private Camera.PictureCallback callBack = new Camera.PictureCallback() {
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
      imageTaken = data;
      // Only the displayed bitmap goes through Common.decodeBitmapBytes; the send button writes
      // the raw data bytes.
      bitmap = Common.decodeBitmapBytes(data, 400, 400);
      cameraPreviewLayout.setVisibility(View.GONE);
      imagePreviewLayout.setVisibility(View.VISIBLE);
      imageView.setImageBitmap(bitmap);
      // The preview stays stopped until discard calls startPreview again.
      camera.stopPreview();
    }
  };

  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.camera_preview_layout);
    cameraPreviewLayout       = (View)findViewById(R.id.cameraPreviewLayout);      
    imagePreviewLayout   = (View)findViewById(R.id.imagePreviewLayout);
    imagePreviewLayout.setVisibility(View.GONE);      
    // Create an instance of Camera
    cameraOpen();
    if (mCamera == null) {
      Toast.makeText(getApplicationContext(), "No Camera is Available", Toast.LENGTH_LONG)
          .show();
    } else {
      Intent in = getIntent();
      if (in != null) {
        resolutionType = in.getIntExtra("resolutionType", LOW_RESOLUTION);
        imagePath = in.getStringExtra("imagePath");
      } else {
        Toast.makeText(getApplicationContext(), "Please specify the file location",
            Toast.LENGTH_SHORT).show();
        finish();
      }
      setParameters(mCamera);
      imageView = (ImageView) findViewById(R.id.imageView);
      mCameraPreview = new CameraPreview(this, mCamera);
      preview = (FrameLayout) findViewById(R.id.camera_preview);
      preview.addView(mCameraPreview);
      findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The directory part of imagePath is created when it is missing, so that the
          // FileOutputStream below can open the file.
          File file = new File(getFilePath(imagePath));
          if (!file.exists()) {
            file.mkdir();
          }
          FileOutputStream out = null;
          boolean written = false;
          // Exceptions from opening, writing or closing are caught with no action; only a
          // completed write sets written, which picks the result code.
          try {
            out = new FileOutputStream(imagePath);
            out.write(imageTaken);
            written = true;
          } catch (FileNotFoundException e) {
          } catch (IOException e) {
          } finally {
            try {
              if (out != null) {
                out.close();
              }
            } catch (IOException e) {
            }

          }

          // The result is OK only when the write above succeeded.
          Intent in = new Intent();
          in.putExtra("savedImagePath", imagePath);
          setResult(written ? RESULT_OK : RESULT_CANCELED, in);
          finish();
        }
      });
      // Add a listener to the Capture button
      capture = (Button) findViewById(R.id.button_capture);
      capture.setEnabled(true);
      capture.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Capture stays disabled until discard, so takePicture is not called again while a
          // picture is being taken or the preview is stopped.
          capture.setEnabled(false);
          mCamera.takePicture(null, null, callBack);
        }
      });
      galleryImageView = (ImageButton) findViewById(R.id.captureFromGallery);
      galleryImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent i = new Intent(Intent.ACTION_PICK,
              android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
          startActivityForResult(i, RESULT_LOAD_IMAGE);
        }
      });
      findViewById(R.id.button_discard).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Goes back to the state before capture: button enabled, live preview shown and
          // restarted, kept bytes cleared.
          capture.setEnabled(true);
          cameraPreviewLayout      .setVisibility(View.VISIBLE);
          imagePreviewLayout       .setVisibility(View.GONE);
          imageTaken = null;
          mCamera.startPreview();
        }
      });
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (mCamera != null) {
      // A released Camera can't be used again, so onRestart opens a new one before the buttons can
      // reach mCamera.
      mCamera.release();
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // The camera released in onStop is opened again, with a new preview of it.
    if (preview != null) {
      cameraOpen();
      if (mCamera == null) {
        Toast.makeText(getApplicationContext(), "No Camera is Available", Toast.LENGTH_LONG)
            .show();
        finish();
        return;
      }
      setParameters(mCamera);
      preview.removeView(mCameraPreview);
      mCameraPreview = new CameraPreview(this, mCamera);
      preview.addView(mCameraPreview);
    }
  }

  /**
   * Sets JPEG quality 50 and picks a picture size by its place in the supported list. With 5
   * sizes, LOW takes index 0, NORMAL index 5 / 2 = 2 and HIGH index 4; which end is largest
   * depends on the order the camera reports. Any other resolutionType uses index 0.
   */
  private void setParameters(Camera camera) {
    Camera.Parameters params = camera.getParameters();
    params.setJpegQuality(50);
    List<Camera.Size> sizes = params.getSupportedPictureSizes();
    switch (resolutionType) {
      case LOW_RESOLUTION:
        params.setPictureSize(sizes.get(0).width, sizes.get(0).height);
        break;
      case NORMAL_RESOLUTION:
        params.setPictureSize(sizes.get(sizes.size() / 2).width,
            sizes.get(sizes.size() / 2).height);
        break;
      case HIGH_RESOLUTION:
        params.setPictureSize(sizes.get(sizes.size() - 1).width,
            sizes.get(sizes.size() - 1).height);
        break;
      default:
        params.setPictureSize(sizes.get(0).width, sizes.get(0).height);
        break;
    }
    camera.setParameters(params);
  }

  /**
   * Picks the first back-facing camera; without one, the last front-facing index seen, and with
   * neither, index 0. For cameras [front, back], the loop sets 0, then 1, and breaks.
   */
  public void cameraOpen() {
    int noofcameras = Camera.getNumberOfCameras();
    int defaultid = 0;
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    for (int i = 0; i < noofcameras; i++) {
      Camera.getCameraInfo(i, cameraInfo);
      if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        defaultid = i;
        break;
      } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        defaultid = i;
      }
    }
    try {
      mCamera = Camera.open(defaultid);
    } catch (RuntimeException e) {
      // No camera, or another app holds it.
      mCamera = null;
    }
  }

  /**
   * Returns everything before the last '/': "/a/b/c.jpg" gives "/a/b". A path with no '/' gives
   * lastIndex -1, and substring then throws.
   */
  public String getFilePath(String path) {
    int lastIndex = path.lastIndexOf('/');
    return path.substring(0, lastIndex);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful gallery pick with data is handled; any other result leaves the activity
    // open. A pick that can't be copied is returned as canceled.
    if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
      Uri selectedImage = data.getData();
      String[] filePathColumn = {MediaStore.Images.Media.DATA};
      // Asks the content resolver for the MediaStore DATA column of the picked URI, to get a file
      // path for the copy.
      Cursor cursor =
          getContentResolver()
              .query(selectedImage, filePathColumn, null, null, null);
      int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
      // A pick with no row or no DATA column falls back to the URI's own path.
      String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex)
          : selectedImage.getPath();
      cursor.close();
      // The copy goes to the imagePath extra, so a gallery pick ends like a sent capture, with the
      // same savedImagePath extra.
      File sourceFile = new File(picturePath);
      File destinationFile = new File(imagePath);
      boolean copied = copyFile(sourceFile, destinationFile);
      Intent intent = new Intent();
      intent.putExtra("savedImagePath", imagePath);
      setResult(copied ? RESULT_OK : RESULT_CANCELED, intent);
      finish();
    }
  }

  /**
   * Copies through ImageHelper.copyFile: does nothing if the source is missing, and any exception
   * is caught there. Returns whether the copy was made.
   */
  public boolean copyFile(File current_location, File destination_location) {
    return ImageHelper.copyFile(current_location, destination_location);
  }

}
