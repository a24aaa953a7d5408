/*
 * Shows a health questionnaire from a list of question maps passed in the Intent and posts the
 * answers. Questions whose answer_type is "File" are taken out of the list; if there were any, the
 * button label becomes "next" and tapping it opens AskToUploadPictureActivity for a picture. The
 * returned picture is shrunk, saved back as JPEG and sent as a multipart file with the answers.
 * Otherwise the answers are sent with no file. validateQuestions and getAnswers read the row views
 * by index, so the list shown and questions must stay in the same order. Back and the home button
 * do nothing here.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.QuestionAdapter;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;

public class QuestionnaireActivity extends AppCompatActivity {

    /**
     * Each entry is used as a HashMap with "answer_type" and "number" keys.
     */
    private ArrayList questions;
    private ListView listView;
    private final Context context=this;
    /**
     * Request code that onActivityResult matches against the picture screen's result.
     */
    private static final int REQUEST_TO_UPLOAD_PIC = 111 ;
    private static final String TAG = QuestionnaireActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Health Questionnaire");
        }
        Intent intent = getIntent();
        questions=intent.getStringArrayListExtra("questions");
        Button button = (Button) findViewById(R.id.btn_confirm_questionnaire);
        // File questions are answered with a selfie instead of in the list
        boolean hasFileQuestion = false;
        // An explicit Iterator is used so entries can be removed safely during the loop.
        Iterator iterator = questions.iterator();
        while (iterator.hasNext()) {
            HashMap q = (HashMap) iterator.next();
            if (Objects.equals(q.get("answer_type"), "File")) {
                hasFileQuestion = true;
                iterator.remove();
                button.setText(R.string.next);
            }
        }
        final boolean needSelfie = hasFileQuestion;
        // The flag is captured once, so the button either always goes to the picture screen or
        // always submits directly.
        button.setOnClickListener( v -> {
            if(needSelfie){
                Intent camera_intent = new Intent(context, AskToUploadPictureActivity.class);
                startActivityForResult(camera_intent, REQUEST_TO_UPLOAD_PIC);
            }else{
                storeAnswers(null);
            }
        });

        listView = (ListView) findViewById(R.id.list_questions);
        // The adapter gets the list after File questions were removed, so row positions line up
        // with questions.
        QuestionAdapter questionAdapter = new QuestionAdapter(context, R.layout.boolean_question, questions);
        listView.setAdapter(questionAdapter);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Every menu item, home included, is consumed and nothing happens.
                return true;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_TO_UPLOAD_PIC: {
                if (resultCode == RESULT_OK) {
                    // The picture screen returns the File under "pictureFile"; a null result from
                    // compressing means it failed.
                    File pictureFile = compressRecievedImageFile((File)data.getSerializableExtra("pictureFile"));
                    if(pictureFile != null){
                        TypedFile typedImage = new TypedFile("multipart/form-data", pictureFile);
                        storeAnswers(typedImage);
                    } else {
                        showAlert("Error While Uploading Image!! Please Try Again!");
                    }
                } else {
                    // Any result other than OK, such as backing out of the picture screen, only
                    // shows this prompt; the answers are not sent.
                    showAlert("Please Click Your Pic to proceed");
                }
            }
            break;
        }
    }

    public File compressRecievedImageFile(File pictureFile){

        File scaledFile;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image bounds and decodes no pixels.
            options.inJustDecodeBounds = true;
            // The second pass subsamples, so each side shrinks by about this factor before the
            // exact resize.
            options.inSampleSize = 6;

            FileInputStream fis1 = new FileInputStream(pictureFile);
            BitmapFactory.decodeStream(fis1, null, options);
            fis1.close();

            options.inJustDecodeBounds = false;
            FileInputStream fis2 = new FileInputStream(pictureFile);
            Bitmap bmp = BitmapFactory.decodeStream(fis2, null, options);
            fis2.close();

            SharedPreferences clientSetting = getSharedPreferences(getString(R.string.client_settings), Context.MODE_MULTI_PROCESS);
            // The max size is stored as a float in the client settings, with an integer resource
            // as the default, and is cut to an int.
            int selfie_max_size = (int) clientSetting.getFloat(getResources().getString(R.string.phlebotomist_selfie_max_size), getResources().getInteger(R.integer.phlebotomist_selfie_max_size)) ;

            bmp = getResizedBitmap(bmp, selfie_max_size);           // Core Scaling Statement.


            // The scaled image replaces the original file's contents.
            scaledFile = pictureFile;
            scaledFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(scaledFile);
            // Saved as JPEG at quality 80.
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();

        } catch (Exception e) {
            // Any exception here returns null, and the caller shows an upload error.
            Log.e(TAG, e.toString());
            scaledFile = null;

        }

        return scaledFile;
    }

    /**
     * Scales so the longer side equals maxDimension and keeps the aspect ratio; smaller images are
     * enlarged. With max 800, 1200x900 (ratio 1.33) becomes 800x600 and 900x1200 (ratio 0.75)
     * becomes 600x800. A square image takes the else branch, so both sides become maxDimension.
     */
    private Bitmap getResizedBitmap(Bitmap image, int maxDimension) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;

        if (bitmapRatio > 1) {
            width = maxDimension;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxDimension;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public void storeAnswers(TypedFile typedImage) {

        // If validation fails nothing is sent, and typedImage may be null when no File question
        // existed.
        if(validateQuestions()){
            Gson gson = new Gson();
            // The answers map, keyed by question number, is sent as one JSON string.
            String jsonString = gson.toJson(getAnswers());

            ProgressDialog dialog=new ProgressDialog(this);
            SyvoVoApi.QuestionnaireService questionnaireService = SyvoVoApi.getRestAdapter(getApplicationContext()).create(SyvoVoApi.QuestionnaireService.class);
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("Storing data. Please wait...");
            dialog.show();
            questionnaireService.storeAnswers(jsonString, typedImage,new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    dialog.hide();
                    Intent resultIntent = new Intent();
                    // The caller gets RESULT_OK with an empty Intent; the answers are not sent
                    // back.
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

                }

                @Override
                public void failure(RetrofitError error) {
                    if(error!=null&&error.getMessage()!=null){
                        Log.e(TAG,error.getMessage());
                    }
                    dialog.hide();
                    // Shows the server's "reason" if one can be parsed, otherwise a general
                    // message.
                    showAlert(getErrorResponse(error));
                }
            });
        } else {

            showAlert("Please fill the entire Questionnaire");


        }
    }

    /**
     * Single Choice rows need a checked radio button, and every other type needs non-empty text.
     * Row views are read by position from the adapter, which keeps each one, scrolled into view
     * or not; position matches the same index in questions.
     */
    public boolean validateQuestions(){

        for (int position = 0; position < listView.getCount(); position++) {

            LinearLayout ques = (LinearLayout) listView.getAdapter().getView(position, null, listView);
            HashMap m = (HashMap)questions.get(position);

            if(Objects.equals(m.get("answer_type"), "Single Choice")){
                RadioGroup rg = (RadioGroup) ques.findViewById(R.id.rgBoolQuestion);
                if (rg.getCheckedRadioButtonId() == -1 ){
                    return false;
                }
            } else {
                EditText numAnswer = (EditText) ques.findViewById(R.id.etNumAnswer);

                if(numAnswer.getText().length() == 0)
                    return false;
            }
        }
        return true;
    }

    public HashMap<String, Object> getAnswers(){

        HashMap answers = new HashMap<>();

        for (int position = 0; position < listView.getCount(); position++) {
            LinearLayout ques = (LinearLayout) listView.getAdapter().getView(position, null, listView);
            HashMap m = (HashMap)questions.get(position);

            // Single Choice answers are stored as a boolean and all other types as the raw text.
            if(Objects.equals(m.get("answer_type"), "Single Choice")){
                RadioGroup rg = (RadioGroup) ques.findViewById(R.id.rgBoolQuestion);
                int selectedId = rg.getCheckedRadioButtonId();

                RadioButton rb=(RadioButton)ques.findViewById(selectedId);
                // True only if the checked button's text is exactly "YES"; any other label gives
                // false.
                boolean answer = ((String)rb.getText()).equals("YES");
                Object key = m.get("number");
                answers.put(key, answer);
            } else {
                EditText numAnswer = (EditText) ques.findViewById(R.id.etNumAnswer);

                String ans = numAnswer.getText().toString();
                Object key = m.get("number");
                answers.put(key, ans);
            }
        }
        return answers;
    }

    public String getErrorResponse(RetrofitError error){
        String errorMessage = "Error. Please refresh main page and try again after 2 mins with better 3G.";

        if (error != null &&  error.getResponse() != null && error.getResponse().getBody() != null) {
            // The body bytes are turned into a String; JSONObject skips the leading space.
            String errorJson = " " + new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
            try {
                JSONObject errBody = new JSONObject(errorJson);
                errorMessage = errBody.getString("reason");
            } catch (JSONException e) {
                Log.e(TAG, "Could not parse Json for server Validation Error");
                // If the body is not JSON with a "reason" field, the raw body is added after the
                // default message.
                errorMessage+=(errorJson);
            }
        }
        return errorMessage;
    }

    private void showAlert(String message){
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //nothing to do here
                    }// end of onClick
                })// end of builder
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
