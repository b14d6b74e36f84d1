/*
 * Drives the settings page: it opens the site management and settings screens, logs out, and
 * closes the account. Logging out and closing both refuse while the host activity's intent carries
 * a true "punching" extra. Closing asks for confirmation, sends a close request, and on success
 * runs the same logout path. That path wipes local storage except a few preserved values, then
 * opens the login screen. The site management entry is shown only to administrators.
 */
package com.mobile.user.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mobile.common.BaseApplication;
import com.mobile.common.api.ApiService;
import com.mobile.common.bean.UserInfoBean;
import com.mobile.common.widget.CommonDialogBuilder;
import com.mobile.scaffold.bean.ResultVoidBean;
import com.mobile.scaffold.net.ApiParams;
import com.mobile.scaffold.net.ScaffoldSubscriber;
import com.mobile.scaffold.net.api.ApiEngine;
import com.mobile.scaffold.net.util.ParamBodyUtil;
import com.mobile.scaffold.util.SPUtil;
import com.mobile.scaffold.util.ToastUtil;
import com.mobile.user.R;
import com.mobile.user.activity.LoginActivity;
import com.mobile.user.activity.SetActivity;
import com.mobile.user.activity.SiteManageActivity;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.trello.rxlifecycle3.components.support.RxFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class MineSettingsFragment extends RxFragment {
    /**
     * Built on first use and then reused, so later taps show the same dialog.
     */
    private CommonDialogBuilder closeAccountDialog;
    private View siteManage;

    private void onExitClick(View view) {
        exitApp();
    }

    private void closeAccount() {
        // Checked before the dialog is built or shown, so no confirmation appears while punching.
        if (isPunching()) {
            // 正在打卡时，不能注销
            ToastUtil.show(R.string.punching_not_close_account);
            return;
        }
        if (closeAccountDialog == null) {
            closeAccountDialog = new CommonDialogBuilder(requireActivity())
                    .setTitle("注销账户")
                    .setContentText("注销账户以后，所有数据不能再恢复。确定注销账户？")
                    .setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the request, so it is gone whether
                            // the call succeeds or fails.
                            closeAccountDialog.dismiss();
                            ApiEngine.getInstance().getProxy(ApiService.class)
                                    .requestVoidResult("https://api.example/app/user/account/close",
                                            ParamBodyUtil.convertObjectToBody(new ApiParams()))
                                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ScaffoldSubscriber<ResultVoidBean>(getActivity()) {
                                        @Override
                                        public void onNext(ResultVoidBean bean) {
                                            super.onNext(bean);
                                            // Runs only on a successful reply; exitApp repeats the
                                            // punching check before clearing data.
                                            exitApp();
                                        }
                                    });
                        }
                    });
        }
        // The isShowing check keeps repeated taps from showing the dialog again while it is open.
        if (!closeAccountDialog.isShowing()) {
            closeAccountDialog.show();
        }
    }

    private void onCloseAccountClick(View view) {
        closeAccount();
    }

    private void exitApp() {
        if (isPunching()) {
            // 正在打卡时，不能退出
            ToastUtil.show(R.string.punching_not_exit);
            return;
        }
        // The upload token is read before the MMKV store is wiped so it can be written back
        // afterwards.
        String token = BaseApplication.instance
                .getMmkvInstance()
                .decodeString("mmkv_upload_token");
        // Both preferences are copied out before SPUtil.clear and restored right after, so they
        // outlive logout; a missing value comes back as false or 0.
        boolean agreeUse = SPUtil.getBoolean("agree_use", false);
        int versionIgnored = SPUtil.getInt("version_ignored", 0);
        SPUtil.clear();
        SPUtil.putBoolean("agree_use", agreeUse);
        SPUtil.putInt("version_ignored", versionIgnored);
        BaseApplication.instance.getMmkvInstance().clearAll();
        BaseApplication.instance.setUserInfoBean(null);
        // A null or empty token is not written back, so the key stays absent.
        if (token != null && !token.isEmpty()) {
            BaseApplication.instance.getMmkvInstance().encode("mmkv_upload_token", token);
        }
        LoginActivity.Companion.startMe(requireActivity());
    }

    private boolean isPunching() {
        // Reads the flag from the host activity's launch intent, defaulting to false;
        // requireActivity means this must run while the fragment is attached.
        return requireActivity().getIntent().getBooleanExtra("punching", false);
    }

    private void showSiteManage() {
        UserInfoBean userInfoBean = BaseApplication.Companion.getInstance().getUserInfoBean();
        // With no user info or no view yet, visibility is left as the layout sets it.
        if (userInfoBean != null && siteManage != null) {
            if (userInfoBean.isAdministrator()) {
                siteManage.setVisibility(View.VISIBLE);
            } else {
                siteManage.setVisibility(View.GONE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_page_setting, container, false);
        siteManage = view.findViewById(R.id.ll_site_manage);
        siteManage.setOnClickListener(view1 -> SiteManageActivity.Companion.startMe(inflater.getContext()));
        view.findViewById(R.id.ll_set).setOnClickListener(view1 -> SetActivity.Companion.startMe(inflater.getContext()));
        view.findViewById(R.id.exit).setOnClickListener(this::onExitClick);
        view.findViewById(R.id.ll_close_account).setOnClickListener(this::onCloseAccountClick);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after onCreateView has bound siteManage, so the view is available for the
        // administrator check.
        showSiteManage();
    }
}
