/*
 * Base activity that controls how the back key behaves, shows modal error dialogs that carry a
 * numeric code, and checks the installed app version against one reported by a server. OkHttp
 * delivers callbacks on background threads, so showErrorDialog and the version check post their
 * dialogs to the main looper. The dialog builders use the activity reference stored in onCreate.
 * callbackGetMobAppVersion reads appVersion from a JSON reply, compares it with the installed
 * versionName, and on a mismatch offers a dialog that opens the download page and finishes the
 * activity.
 */
package com.dordavik.accessmnha.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.dordavik.accessmnha.R;
import com.dordavik.accessmnha.util.CommonUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * An empty message makes onBackPressed toast the default string resource instead.
     */
    private String backPressedMessage = "";
    /**
     * The back key closes the activity until setBackPressedClose changes this.
     */
    private boolean backPressedClose = true;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dialog builders and anonymous listeners read this field, so it must be set before any
        // dialog is shown.
        activity = this;
    }

    /**
     * back key 이벤트 처리
     * backPressedClose가 true이면 종료하고, 아니면 toast 메세지를 보여준다.
     */
    @Override
    public void onBackPressed() {
        if(backPressedClose) {
            finishActivity();
        } else {
            if(!"".equals(backPressedMessage))
                CommonUtil.showToast(this, backPressedMessage);
            else
                CommonUtil.showToast(this, getString(R.string.back_pressed_message));
        }
    }

    protected void setBackPressedClose(String close, String message) {
        // Boolean.valueOf gives true only for "true" in any letter case, so null or any other
        // text, e.g. "yes", makes the back key show a toast instead of closing.
        backPressedClose = Boolean.valueOf(close);
        // Null is stored as empty, so onBackPressed falls back to the default message.
        backPressedMessage = message == null ? "" : message;
    }

    protected void finishActivity() {
        // Moves the whole task to the background before finishing, so the user leaves the app
        // rather than landing on an earlier activity of this task.
        moveTaskToBack(true);
        finish();
    }

    /**
     * Not cancelable, so only the button dismisses it and the activity stays open. The code goes
     * on its own line, e.g. "[ERROR CODE : 1402]".
     */
    protected void showErrorCancelDialog(String message, int errorCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.dialog_title_alert))
                .setMessage(message + "\n[ERROR CODE : " + errorCode + "]")
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_positive_label),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        builder.show();
    }

    /**
     * Same dialog as showErrorCancelDialog, but its only button calls finishActivity, so
     * acknowledging the error also ends the screen.
     */
    protected void showErrorFinishDialog(String message, int errorCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.dialog_title_alert))
                .setMessage(message + "\n[ERROR CODE : " + errorCode + "]")
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_positive_label),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finishActivity();
                            }
                        });
        builder.show();
    }

    /**
     * Can be called from OkHttp worker threads, because the dialog is posted to the main looper.
     * It always uses the cancel variant, so the activity stays open.
     */
    public void showErrorDialog(final String message, final int errorCode) {
        new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showErrorCancelDialog(message, errorCode);
            }
        });
    }

    /**
     * HttpCallback already handles request failures with code 1123, so this override only handles
     * replies that arrive.
     */
    Callback callbackGetMobAppVersion = new HttpCallback(this) {
        @Override
        public void onResponse(Call call, Response response) {
            if(response.isSuccessful()){
                try {
                    // body().string() reads the whole body. An IOException here gives code 1702,
                    // and malformed JSON or a missing appVersion key gives code 1902.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    String version = (String) jsonObject.get("appVersion");

                    String installedVersion = getInstalledAppVersion();
                    // Versions are compared as exact strings, so any difference, older or newer,
                    // triggers the prompt. For example, server "1.2.0" against installed "1.1.9"
                    // prompts, while "1.2.0" against "1.2.0" does nothing.
                    if(!installedVersion.equals(version)) {
                        // Posted to the main looper because this callback runs on a background
                        // thread and dialogs must be built on the UI thread.
                        new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle(getString(R.string.dialog_title_confirm))
                                        .setMessage("The Mobile Assist app is updated.\nPlease click [YES] then go to the\ndownload Page.\nAnd then Click\n[Download Mobile App(Android)]")
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.btn_positive_label),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Opens the download page URL from resources in an
                                                        // external viewer, then finishes this activity.
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_web_url)));
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                builder.show();
                            }
                        });
                    }
                } catch (IOException e) {
                    showErrorDialog(getString(R.string.dialog_message_data_error), 1702);
                } catch (JSONException e) {
                    showErrorDialog(getString(R.string.dialog_message_data_error), 1902);
                }
            } else {
                // Non-successful status: the response is closed before reporting code 1402, since
                // its body is never read.
                response.close();
                showErrorDialog(getString(R.string.dialog_message_data_error), 1402);
            }
        }
    };

    protected String getInstalledAppVersion() {
        String version = "";
        try {
            // If the package lookup fails, an error dialog with code 1102 is queued and the empty
            // default is returned.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            showErrorDialog(getString(R.string.dialog_message_data_error), 1102);
        }

        return version;
    }
}
