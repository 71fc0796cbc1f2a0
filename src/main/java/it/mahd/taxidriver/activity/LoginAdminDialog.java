/*
 * Shows an admin sign-in dialog, sends the entered name and password as a JSON POST in a
 * background task, and hands the returned token to the caller's ICallbackResult. showDialogLogin
 * builds the dialog and wires both the keyboard Done key and the button to actionLogin.
 * actionLogin checks the network and the fields, shows a loading dialog and starts AdminLogin.
 * AdminLogin turns the server reply into a flag and a token, and its onPostExecute closes the
 * loading dialog and then either reports success or shows an error message. showDialogLogin must
 * run before any login attempt, because it creates the views that actionLogin reads.
 */
package it.mahd.taxidriver.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenritor.network.util.HttpParamsList;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.network.AdminModel;
import it.mahd.taxidriver.network.LoginAdminResult;
import it.mahd.taxidriver.network.NetworkUtlis;
import it.mahd.taxidriver.network.ServerResult;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.network.WebApiManager;
import it.mahd.taxidriver.util.UtilView;

import org.json.JSONObject;

public class LoginAdminDialog {

    /**
     * The sign-in dialog itself; it stays open after a failed attempt so the user can retry, and
     * is dismissed only on flag 1.
     */
    private Dialog loginDialog;
    private Context context;
    private EditText edtAdmin;
    private EditText edtPassword;
    private ICallbackResult iCallbackResult;
    /**
     * Loading dialog for the request in progress; each attempt replaces it with a new one, and
     * onPostExecute dismisses the current one.
     */
    private Dialog dialog;
    private NetworkUtlis networkUtlis = new NetworkUtlis();

    public LoginAdminDialog(Context context, ICallbackResult iCallbackResult) {
        this.context = context;
        this.iCallbackResult = iCallbackResult;
    }

    public void showDialogLogin() {
        loginDialog = new Dialog(context, R.style.MyAppCompatAlertDialogStyle);
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loginDialog.setContentView(R.layout.login_admin);
        edtAdmin = loginDialog.findViewById(R.id.edt_admin);
        edtPassword = loginDialog.findViewById(R.id.edt_pass_admin);
        // Pressing Done on the password keyboard logs in the same way as the button; other IME
        // actions return false so the system still handles them.
        edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    actionLogin();
                    handled = true;
                }
                return handled;
            }
        });
        Button btnLoging = loginDialog.findViewById(R.id.btn_login_admin);
        btnLoging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionLogin();
            }
        });
        loginDialog.show();
    }

    private void actionLogin() {
        if (NetworkUtlis.isNetworkAvailable(context)) {
            // The name must be non-blank after trimming and the password non-empty; otherwise only
            // a toast is shown and no request starts.
            if (edtAdmin.getText().toString().trim().length() > 0
                    && edtPassword.getText().toString().length() > 0) {
                dialog = new UtilView().getDialogLoading("Đang đăng nhật vui lòng chờ...", context);
                dialog.show();
                AdminLogin adminLogin = new AdminLogin(edtAdmin.getText().toString().trim(),
                        edtPassword.getText().toString().trim());
                // doInBackground never reads this argument; the credentials travel through the
                // constructor instead.
                adminLogin.execute("");
            } else {
                Toast.makeText(context, R.string.admin_log, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, R.string.ket_noi_mang, Toast.LENGTH_SHORT).show();
        }
    }

    private class AdminLogin extends AsyncTask<String, Void, LoginAdminResult> {

        private String admin;
        private String pass;

        public AdminLogin(String admin, String pass) {
            this.admin = admin;
            this.pass = pass;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate();
        }

        @Override
        protected LoginAdminResult doInBackground(String... params) {
            // Starts as flag -1 with an empty token, so a null or failed reply, a missing status,
            // or an exception caught below all end as -1, which is the server-error case.
            LoginAdminResult result = new LoginAdminResult(-1, "");
            try {
                String url = Url.getAdminUrl(context);
                HttpParamsList headers = HttpParamsList.putQuick("content-type", "application/json");
                headers.put("Accept", "application/json");
                AdminModel item = new AdminModel();
                item.buildData(admin, pass);
                ServerResult serverResult = WebApiManager.requestPostServer(context, url, headers, item);
                if (serverResult != null && serverResult.isOK()) {
                    JSONObject obj = serverResult.content;
                    if (obj.has("status")) {
                        // status arrives as a string and is parsed to int; a non-numeric value
                        // throws, is caught below, and leaves the flag at -1 with no token read.
                        result.setFlag(Integer.parseInt(obj.getString("status")));
                    }
                    if (obj.has("message")) {
                        // The message field becomes the token that the callback receives on
                        // success.
                        result.setToken(obj.getString("message"));
                    }
                } else {
                    result.setFlag(-1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(LoginAdminResult result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Flag 1 hands the token to the caller and closes the sign-in dialog, 0 shows the
            // admin_sai message, and -1 shows error_server. Any other flag only removes the
            // loading dialog.
            if (result.getFlag() == 1) {
                iCallbackResult.onCallbackResult(result.getToken());
                loginDialog.dismiss();
            } else if (result.getFlag() == 0) {
                UtilView utilView = new UtilView();
                utilView.showDialogWithContent(context, "Thông báo",
                        context.getString(R.string.admin_sai));
            } else if (result.getFlag() == -1) {
                UtilView utilView = new UtilView();
                utilView.showDialogWithContent(context, "Thông báo",
                        context.getString(R.string.error_server));
            }
        }

    }

    public interface ICallbackResult {
        void onCallbackResult(String token);
    }

}
