/*
 * Collects the account name, and a password when required, before face detection. While the
 * password row is hidden, a click on the login button asks the presenter whether the typed user
 * has a registered face; once the row is shown, a click registers a face with the typed
 * credentials. The presenter answers through the View callbacks, which toggle that row, store the
 * user result and launch the face-detect or result screen. The scan host and face login token
 * arrive as intent extras and are passed to the presenter and to each launched screen. Sticky
 * EventBus messages handled on the main thread close this screen, and one of them makes it repost
 * the saved user result first.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.bean.Session;
import com.weldemex.kuozhi.clean.data.UserData;
import com.weldemex.kuozhi.clean.module.base.ToolbarBaseActivity;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.model.bal.User;
import com.weldemex.kuozhi.v3.model.result.UserResult;
import com.weldemex.kuozhi.v3.view.dialog.LoadDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.AppUtils;

public class InputAccountActivity extends ToolbarBaseActivity<InputAccountContract.Presenter> implements InputAccountContract.View {

    /**
     * Intent extra keys that launch writes and init reads back.
     */
    private static final String SCAN_HOST = "scan_host";
    private static final String FACE_LOGIN_TOKEN = "face_login_token";
    @BindView(R.id.et_username)
    EditText etUsername;
    @BindView(R.id.iv_user_drop)
    ImageView ivUserDrop;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.rl_password)
    RelativeLayout rlPassword;
    @BindView(R.id.v_username_underline)
    View vUsernameUnderline;
    private PopupWindow mPopupWindow;
    /**
     * Tracks whether the username popup is open; the dismiss listener resets it, so a dismissal by
     * an outside tap keeps it in step.
     */
    private boolean isDropListShow;
    /**
     * True only when the presenter reported registered as 1; any username edit resets it.
     */
    private boolean isFaceRegister;
    private LoadDialog loadDialog;
    private String mFaceLoginToken;
    private String mScanHost;
    /**
     * The last user result given to saveUser, reposted as a sticky message when a type 28 message
     * arrives; it is null until saveUser runs.
     */
    private UserResult mUserResult;

    /**
     * Either argument may be null; init reads both back from the intent.
     */
    public static void launch(Context context, String scanHost, String faceLoginToken) {
        Intent intent = new Intent(context, InputAccountActivity.class);
        intent.putExtra(SCAN_HOST, scanHost);
        intent.putExtra(FACE_LOGIN_TOKEN, faceLoginToken);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_face_account_activity);
        setDividingLineVisible(View.GONE);
        // Views must be bound before init, which reads and fills them.
        ButterKnife.bind(this);
        init();
        // Registering last means a pending sticky message is delivered only once the views and the
        // presenter exist; a matching one may finish the screen at once.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void init() {
        mFaceLoginToken = getIntent().getStringExtra(FACE_LOGIN_TOKEN);
        mScanHost = getIntent().getStringExtra(SCAN_HOST);
        UserData userData = new UserData(this, WeldemexApp.app.domain);
        // The presenter must exist before the popup, whose list is the presenter's saved
        // usernames, read once here.
        mPresenter = new InputAccountPresenter(this, userData, mFaceLoginToken, mScanHost);
        mPopupWindow = createPopWindow(mPresenter.getUsernameLists());
        // The watchers are attached before the prefill below, so setting the first user's nickname
        // runs the username watcher and enables the login button.
        etUsername.addTextChangedListener(mUserTextWatcher);
        etPassword.addTextChangedListener(mPasswordWatcher);

        loadDialog = LoadDialog.create(this);
        // Cancelling the loading dialog cancels the presenter's pending requests.
        loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPresenter.unsubscribe();
            }
        });
        User user = userData.getFirstUser();
        // With no stored user there is nothing to pick, so the drop arrow is hidden.
        if (user == null) {
            ivUserDrop.setVisibility(View.GONE);
        } else {
            etUsername.setText(user.nickname);
        }
    }

    @OnClick(R.id.iv_user_drop)
    public void onDropListClick(View view) {
        // Swaps the arrow icon and the flag together with the popup's visibility.
        if (isDropListShow) {
            ivUserDrop.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_18));
            isDropListShow = false;
            mPopupWindow.dismiss();
        } else {
            ivUserDrop.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_up_black_18));
            isDropListShow = true;
            mPopupWindow.showAsDropDown(vUsernameUnderline);
        }
    }

    @OnClick(R.id.btn_login)
    public void onNextClick(View view) {
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // The password row's visibility selects the step: hidden runs the registration check,
        // visible registers with the password. Both inputs are trimmed, so spaces around the
        // password are dropped.
        if (rlPassword.getVisibility() == View.INVISIBLE) {
            mPresenter.checkUserFaceRegistered(username);
        } else {
            mPresenter.registerFace(username, password);
        }
    }

    @Override
    public void setFaceRegistered(int registered) {
        // Only 1 counts as registered; any other value, for example 0, shows the password row.
        this.isFaceRegister = registered == 1;
        showPasswordLayout(isFaceRegister);
    }

    @Override
    public void showFaceDetectActivity(Session session) {
        ESFaceDetectActivity.launch(this, session, mScanHost, mFaceLoginToken);
    }

    @Override
    public void saveUser(UserResult userResult) {
        mUserResult = userResult;
        // share the user result as a sticky event
        EventBus.getDefault().postSticky(new MessageEvent<>(userResult, 27));
    }

    @Override
    public void showLoadingDialog(@StringRes int messageId) {
        // The dialog is created in init, so a call before init does nothing.
        if (loadDialog != null) {
            loadDialog.setMessage(getString(messageId));
            loadDialog.show();
        }
    }

    @Override
    public void hideLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    @Override
    public void onQrcodeExpired() {
        // Passes a null session to the result screen when the QR code has expired.
        DetectResultActivity.launch(this, null, mScanHost, mFaceLoginToken);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceiveStickyMessage(MessageEvent event) {
        // The checks are independent ifs. Type 26 finishes but leaves the sticky message stored,
        // so later subscribers still receive it; types 29 and 30 are removed before finishing.
        if (event.getType() == 26) {
            finish();
        }

        if (event.getType() == 29 ||
                event.getType() == 30) {
            EventBus.getDefault().removeStickyEvent(event);
            finish();
        }

        // Reposts the saved user result as type 27, which may be null, before finishing.
        if (event.getType() == 28) {
            EventBus.getDefault().postSticky(new MessageEvent<>(mUserResult, 27));
            finish();
        }

    }

    // watch on username input
    private TextWatcher mUserTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any username edit hides the password row and clears the registered flag, so the next
            // click runs the registration check again. The button is enabled only for a name that
            // is non-empty after trimming, so "  " keeps it disabled.
            rlPassword.setVisibility(View.INVISIBLE);
            isFaceRegister = false;
            if (etUsername.getText().toString().trim().length() > 0) {
                setLoginButtonEnabled(true);
            } else {
                setLoginButtonEnabled(false);
            }
        }
    };

    // watch on password input
    private TextWatcher mPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Acts only while the password row is visible; the length is counted before trimming.
            if (rlPassword.getVisibility() == View.VISIBLE) {
                if (etPassword.getText().toString().length() > 0) {
                    setLoginButtonEnabled(true);
                } else {
                    setLoginButtonEnabled(false);
                }
            }
        }
    };

    // set button enable
    private void setLoginButtonEnabled(boolean enable) {
        // The disabled state is shown by dimming the button to 60% opacity.
        if (enable) {
            btnLogin.setAlpha(1f);
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setAlpha(0.6f);
            btnLogin.setEnabled(false);
        }
    }

    private void showPasswordLayout(boolean show) {
        // true hides the row as INVISIBLE, which keeps its space; false shows it, clears any old
        // password and disables the button until the password watcher sees text.
        rlPassword.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        if (rlPassword.getVisibility() == View.VISIBLE) {
            etPassword.setText("");
            setLoginButtonEnabled(false);
        }
    }

    private PopupWindow createPopWindow(String[] usernames) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_autocomplete_drop_list, usernames);
        ListView listView = new ListView(mContext);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a name resets the arrow and hides the password row; setText then runs
                // the username watcher too, and the password is cleared after that.
                ivUserDrop.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_18));
                isDropListShow = false;
                rlPassword.setVisibility(View.INVISIBLE);
                setLoginButtonEnabled(true);
                etUsername.setText(adapter.getItem(position));
                etPassword.setText("");
                mPopupWindow.dismiss();
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The width is the screen width less 15 dp on each side; if dp2px turns 15 into 45 px on a
        // 1080 px screen, the popup is 1080 − 90 = 990 px wide.
        PopupWindow popupWindow = new PopupWindow(listView, dm.widthPixels - AppUtils.dp2px(InputAccountActivity.this, 15) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with outside touch enabled, so a tap outside dismisses the popup and the
        // dismiss listener resets the arrow and flag.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_item_bg));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivUserDrop.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_18));
                isDropListShow = false;
            }
        });
        return popupWindow;
    }

}
