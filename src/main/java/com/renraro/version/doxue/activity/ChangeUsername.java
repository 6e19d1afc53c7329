/*
 * Lets the signed-in user submit a new nickname and saves it locally once the server accepts it.
 * The button's click handler checks the text box, then sends the stored uid and the new name
 * through ChangeUsernameTask. The handler parses the reply, stores the name under "nickname" only
 * when the flag is "0", and shows the reply's message. The uid and the preferences editor are set
 * in onCreate, which must have run before the click and reply paths use them. Both exits, the back
 * key and goBack, finish with result code 20 and an empty Intent.
 */
package com.renraro.version.doxue.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.doxue.R;
import com.renraro.version.task.ChangeUsernameTask;
import com.renraro.version.utils.MbaParameters;

import org.json.JSONException;
import org.json.JSONObject;

/****
 * 修改用户昵称
 */
public class ChangeUsername extends BaseActivity {
    private EditText et_username;
    private ImageView sure_btn;
    /**
     * Taken in onCreate and used later by the handler to save the nickname, so the handler relies
     * on onCreate having run first.
     */
    private SharedPreferences.Editor editor;
    private String uid;

    private ChangeUsername instance;
    /**
     * Set on each tap that passes the empty check and read again when the reply arrives, so the
     * nickname saved is the text from the latest tap.
     */
    private String changename;

    AlertDialog.Builder dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_activity_edit_usersignature);
        instance = this;

        preferences = getSharedPreferences("DOUXUE", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Falls back to "" when no uid is stored, and that value is still sent with the request.
        uid = preferences.getString("uid", "");

        et_username = (EditText) findViewById(R.id.et_username);
        sure_btn = (ImageView) findViewById(R.id.sure_btn);
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changename = et_username.getText().toString();
                // TextUtils.isEmpty is true only for null or zero length, so input made only of
                // spaces passes and is sent.
                if (TextUtils.isEmpty(changename)) {
                    dialog = new AlertDialog.Builder(ChangeUsername.this);
                    dialog.setTitle("提示");
                    dialog.setMessage("输入不能为空！");
                    // The listener is empty, so tapping the button only dismisses the dialog,
                    // which is what AlertDialog buttons do by default.
                    dialog.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    dialog.create().show();

                } else {
                    MbaParameters parameters = new MbaParameters();
                    parameters.add("uid", uid);
                    parameters.add("uname", changename);
                    // The task is given this activity and the handler below, and the handler
                    // parses the reply on the thread that created it.
                    ChangeUsernameTask changeUsernameTask = new ChangeUsernameTask(instance, handler);
                    changeUsernameTask.execute(parameters);
                }
            }
        });
    }

    /**
     * Created while the activity is being constructed, so it is bound to the main thread's Looper
     * and can show toasts directly.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String result = (String) msg.obj;
                    try {
                        JSONObject obj = new JSONObject(result);
                        String change_msg = obj.getString("msg");
                        // Flag "0" marks success here, and only then is the new name written. A
                        // missing "msg" or "flag" key throws, so no toast is shown.
                        if (obj.getString("flag").equals("0")) {
                            editor.putString("nickname", changename);
                            editor.commit();
                        }
                        // The server's msg is shown for success and failure alike.
                        Toast.makeText(getBaseContext(), change_msg,
                                Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void goBack(View v) {
        Intent data = new Intent();
        // Result code 20 with an empty Intent is the same as on the back key, so the caller sees
        // one outcome for both exits.
        setResult(20, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            setResult(20, data);
            finish();
        }
        // False is returned for every key, including back after finish has been called.
        return false;
    }
}
