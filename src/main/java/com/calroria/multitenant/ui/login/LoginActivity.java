/*
 * Signs the user in from an account and password and then opens the home screen. onCreate builds a
 * LoginPresenter with this activity as its view, and the login button's only job is to call
 * presenter.login(). The presenter can then call back into the view methods below: getLoginInfo,
 * getModel, the loading and error methods, and onLoginSuccess. On success, the trimmed account
 * name is stored under SPConstant.LOGIN_NAME, MainActivity starts, and this screen closes.
 */
package com.calroria.multitenant.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.calroria.library.base.SystemManager;
import com.calroria.multitenant.R;
import com.calroria.multitenant.api.MultitenantApi;
import com.calroria.multitenant.entity.bean.UserRequestMoudle;
import com.calroria.multitenant.entity.constant.SPConstant;
import com.calroria.multitenant.ui.main.MainActivity;
import com.calroria.multitenant.utils.PrefsUtils;
import com.calroria.multitenant.utils.ToastUtils;
import com.calroria.multitenant.widget.LoadingDialog;
import com.google.gson.Gson;

/**
 * 登录（启动页）：输入账号与密码，登录成功后保存登录名并进入首页。
 */
public class LoginActivity extends AppCompatActivity implements LoginContract.LoginView {

    private EditText nameEdit;
    private EditText passwordEdit;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        nameEdit = findViewById(R.id.login_name);
        passwordEdit = findViewById(R.id.login_password);
        loadingDialog = new LoadingDialog(this, "正在登录...", 0);
        // The presenter is held only by the click lambda below, so it lives as long as the
        // button's listener.
        final LoginPresenter presenter = new LoginPresenter(this, this);
        findViewById(R.id.login_btn).setOnClickListener(v -> presenter.login());
    }

    /**
     * 登录请求的 JSON；账号或密码为空时为 ""，不发请求。
     */
    @Override
    public String getLoginInfo() {
        // Only the account is trimmed; a name of only spaces counts as empty, while spaces in the
        // password are kept.
        String name = nameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (name.isEmpty() || password.isEmpty()) {
            return "";
        }
        UserRequestMoudle request = new UserRequestMoudle();
        request.setLoginName(name);
        request.setPassword(password);
        // Gson serialises the UserRequestMoudle with the name and password just set.
        return new Gson().toJson(request);
    }

    @Override
    public MultitenantApi getModel() {
        // The API object is looked up in SystemManager by its class.
        return SystemManager.getInstance().getSystem(MultitenantApi.class);
    }

    @Override
    public void showLoading() {
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void dismissLoading() {
        // hideLoading and dismissLoading both close the same dialog.
        loadingDialog.dismiss();
    }

    @Override
    public void showError(String message, int code) {
        // The code is ignored; only the message is shown.
        ToastUtils.INSTANCE.show(message);
    }

    @Override
    public void onLoginSuccess() {
        // The account field is read again at success time, so this stores whatever it holds then.
        PrefsUtils.putString(this, SPConstant.LOGIN_NAME, nameEdit.getText().toString().trim());
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes login from the back stack, so back on MainActivity does not return
        // here.
        finish();
    }
}
