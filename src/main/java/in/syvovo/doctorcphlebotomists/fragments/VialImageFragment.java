/*
 * Collects vial photos from a camera activity or the system picker, keeps a full-size and a
 * thumbnail copy of each, shows removable previews, and uploads the full-size copies for an order.
 * Both launcher callbacks decode the returned image, scale it twice, add the two copies at the
 * same index in two parallel lists, and rebuild the preview strip. A remove button takes its pair
 * out of both lists together, so positions in the two lists keep matching. uploadVials writes each
 * full-size bitmap to a JPEG cache file and sends them all in one call. On success it deletes
 * those files and finishes the host activity with RESULT_OK.
 */
package in.syvovo.doctorcphlebotomists.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.activities.CustomCameraActivity;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;

public class VialImageFragment extends Fragment {
    private final static String TAG = VialImageFragment.class.getCanonicalName();
    private LinearLayout imageInflaterLayout;

    /**
     * Full-size copies, scaled so the longest side is 1024 px, and the only images that get
     * uploaded. Index i pairs with index i of vialFilesThumbNails.
     */
    private ArrayList<Bitmap> vialFiles = new ArrayList<>();
    /**
     * These are cache files written during upload. They are deleted only after a successful
     * response that comes while the screen is open, and stay in the cache otherwise.
     */
    private ArrayList<File> vialFilesToDelete = new ArrayList<>();
    /**
     * Preview copies scaled to 512 px on the longest side, used only for the on-screen strip.
     */
    private ArrayList<Bitmap> vialFilesThumbNails = new ArrayList<>();
    /**
     * Holds the file returned by the last camera capture. Each new capture overwrites it, and a
     * successful upload deletes it.
     */
    private File tempFile;
    /**
     * Built in onCreateView and shown by uploadVials. Both upload callbacks dismiss it.
     */
    private ProgressDialog progressDialog;

    public VialImageFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Registered as a field initializer, so registration happens while the fragment is
     * constructed, which the Activity Result API requires. On RESULT_OK it expects a File in the
     * "image" extra.
     */
    ActivityResultLauncher<Intent> cameraActivityResultLauncher= registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode()== Activity.RESULT_OK){
                        Intent intent=result.getData();

                        tempFile = (File) intent.getSerializableExtra("image");
                        InputStream in = null;
                        try {
                            in = new FileInputStream(tempFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // If the file could not be opened, in stays null and decodeStream returns
                        // null, which the check below catches.
                        Bitmap originalBitMap = BitmapFactory.decodeStream(in);
                        try {
                            if (in != null) in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (originalBitMap == null) return; // no readable image came back
                        // Both copies are scaled from the original, not from each other. For
                        // example, a 4000x3000 photo gives 1024x768 and 512x384.
                        Bitmap vialBitMap = getResizedBitmap(originalBitMap, 1024);
                        Bitmap vialBitMapThumbNail = getResizedBitmap(originalBitMap, 512);

                        vialFiles.add(vialBitMap);
                        vialFilesThumbNails.add(vialBitMapThumbNail);
                        showPreviewOfImages();

                    }else{
                        Log.i(TAG,"Capture Failed");
                    }
                }
            });

    /**
     * Reads the picked content URI through the content resolver, then follows the same decode,
     * scale and append steps as the camera path.
     */
    ActivityResultLauncher<Intent> galleryActivityResultLauncher=registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult()
            ,new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode()==Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        Uri uri = intent.getData();
                        InputStream is = null;
                        try {
                            is = getContext().getContentResolver().openInputStream(uri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        try {
                            if (is != null) is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bitmap == null) return; // the picked item could not be read as an image
                        Bitmap vialBitMap = getResizedBitmap(bitmap, 1024);
                        Bitmap vialBitMapThumbNail = getResizedBitmap(bitmap, 512);

                        vialFiles.add(vialBitMap);
                        vialFilesThumbNails.add(vialBitMapThumbNail);
                        showPreviewOfImages();

                    }else{
                        Log.i(TAG,"Capture Failed");
                    }
                }
            }
    );

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vial_image, container, false);
        Context context=getActivity();

        imageInflaterLayout = view.findViewById(R.id.vialImageLayout);
        LinearLayout vialCameraButton = view.findViewById(R.id.vialImageCamera);
        vialCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(context, CustomCameraActivity.class);
                cameraActivityResultLauncher.launch(cameraIntent);
            }
        });

        LinearLayout vialGalleryButton=view.findViewById(R.id.vialImageGallery);
        vialGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(
                        Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                galleryActivityResultLauncher.launch(galleryIntent);
            }
        });

        // getArguments() may be null when no arguments were set. The catch absorbs that and leaves
        // called_from null.
        String called_from = null;
        try {
            called_from = getArguments().getString("called_from");
        }catch (Exception ex){

        }
        if (called_from != null) {
            // On the re-upload screen the photo text and the camera button section are hidden,
            // which leaves only the gallery picker.
            if ("DropoffImageReuploadActivity".equals(called_from)) {
                view.findViewById(R.id.photoText).setVisibility(View.GONE);
                view.findViewById(R.id.imageFromCameraButtonSection).setVisibility(View.GONE);
            }
        }

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return view;
    }

    /**
     * True once at least one image is held. Removing every preview makes it false again.
     */
    public Boolean isValidUpload() {

        return vialFiles.size() > 0;
    }

    /**
     * Needs onCreateView to have run, since progressDialog is built there, and an attached
     * fragment, since getContext() supplies the cache directory and the REST adapter. Each bitmap
     * becomes one part of a single request, keyed by the same random UUID that names its cache
     * file.
     */
    public void uploadVials(String orderId) {
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Uploading. Please wait...");
        progressDialog.show();
        Context c = getContext();
        HashMap<String, TypedFile> typedFileHashMap = new HashMap<>();
        for (Bitmap bitmap : vialFiles) {
            String imageId = UUID.randomUUID().toString();
            File file = new File(c.getCacheDir(), imageId);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

//Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Encodes as JPEG at quality 80. The bytes are buffered in memory first and then
            // written to the file in one write.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80 , bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                fos.write(bitmapdata);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Recorded before the request is sent, so the success callback can delete every file
            // it sent.
            vialFilesToDelete.add(file);
            typedFileHashMap.put(imageId, new TypedFile("multipart/form-data", file));
        }
        SyvoVoApi.DropoffService dropoffService = SyvoVoApi.getRestAdapter(c).create(SyvoVoApi.DropoffService.class);
        dropoffService.uploadDropoffImage(orderId, typedFileHashMap,
                new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        if (getActivity() == null) return; // the screen was left before the answer came
                        Log.d(TAG, "success");
                        progressDialog.dismiss();
                        // Removes the capture file and every upload cache file, then returns
                        // RESULT_OK with an empty Intent and closes the host activity with a slide
                        // transition.
                        if(tempFile!=null)
                        tempFile.delete();
                        for (File file : vialFilesToDelete) {
                            boolean deleted = file.delete();
                            Log.i(TAG, String.valueOf(deleted));
                        }
                        Intent data = new Intent();
                        Activity activity = getActivity();
                        activity.setResult(Activity.RESULT_OK, data);
                        activity.finish();
                        activity.overridePendingTransition(R.anim.trans_right_in,
                                R.anim.trans_right_out);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() == null) return; // the screen was left before the answer came
                        progressDialog.dismiss();
                        String errorMsg = "Error. Please contact Support.";
                        // Only a 400 reply that has a body is read; any other failure shows the
                        // default message. For example, a body {"reason":"X"} shows just X. A body
                        // that is not JSON is appended to the default message, and the leading
                        // space separates the two.
                        if (error != null && error.getResponse() != null
                                && error.getResponse().getBody() != null
                                && error.getResponse().getStatus() == 400) {
                            String jsonError = " " + new String(((TypedByteArray)
                                    error.getResponse().getBody()).getBytes());
                            try {
                                JSONObject jsonObject = new JSONObject(jsonError);
                                errorMsg = jsonObject.getString("reason");
                            } catch (JSONException e) {
                                errorMsg += jsonError;
                            }
                        }
                        Log.d(TAG, errorMsg);
                        showAlert(errorMsg);
                    }
                });
    }
    /**
     * The OK listener is empty, because the dialog closes on the button press by default.
     */
    private void showAlert(String msg) {
        new AlertDialog.Builder(getContext())
                .setTitle("Alert")
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Rebuilds the whole strip from the thumbnail list on each call. Each image view gets its
     * index as its id, and each remove button is bound to that index's pair of bitmap objects
     * rather than to the index.
     */
    void showPreviewOfImages() {
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        imageInflaterLayout.removeAllViews();
        Log.i(TAG, String.valueOf(vialFilesThumbNails.size()));
        for (int i = 0; i < vialFilesThumbNails.size(); i++) {
            FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.fragment_image_content, null);
            ImageView vialImageView = (ImageView) frameLayout.findViewById(R.id.img_photo);
            vialImageView.setId(i);
            vialImageView.setPadding(5, 5, 5, 5);
            vialImageView.setImageBitmap(vialFilesThumbNails.get(i));
            vialImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageInflaterLayout.addView(frameLayout);
            ImageButton bt = (ImageButton) frameLayout.findViewById(R.id.btn_remove);
            imageOnClickListener(imageInflaterLayout, bt, vialFilesThumbNails.get(i), vialFiles.get(i));
        }
    }

    /**
     * Removes by object, not by position, so the right pair still leaves both lists after earlier
     * removals have shifted the indices. Only the button's parent view is taken out of lt; the
     * strip is not rebuilt.
     */
    private void imageOnClickListener(LinearLayout lt
            , ImageButton bt, final Bitmap vialThumbNailBitMap, final Bitmap vialBitMap) {

        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vialFiles.remove(vialBitMap);
                vialFilesThumbNails.remove(vialThumbNailBitMap);
                Log.i(TAG, String.valueOf(vialFiles.size()));
                Log.i(TAG, String.valueOf(vialFilesThumbNails.size()));

                lt.removeView((View) v.getParent());

            }
        });
    }


    /**
     * Scales so the longer side equals maxSize and the other side keeps the aspect ratio,
     * truncated to an int. Smaller images are enlarged too. With maxSize 1024, 4000x3000 (ratio
     * 1.33) gives 1024x768 and 3000x4000 gives 768x1024. A square image takes the else branch and
     * gives 1024x1024.
     */
    private Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }


    /**
     * Camera and gallery results arrive through the registered launchers, so this override only
     * calls the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }
}
