/*
 * Runs a fixed setup sequence in onCreate and sends runtime permission results through
 * EasyPermissions. Subclasses must supply the layout id and processLogic. They may override the
 * other hooks, which are empty here. initPresenter runs between reading the arguments and setting
 * up the views. Permission results reach every object that getPermissionReceivers returns, and by
 * default that is only this screen.
 */
package com.mobile.base.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mobile.scaffold.activity.MvcActivity;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 页面基类：状态栏 → 布局 → 取参 → 初始化控件 → 监听 → 业务逻辑
 */
public abstract class BaseMvcActivity extends MvcActivity implements EasyPermissions.PermissionCallbacks {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The white colour only works together with the light flag, which turns the status bar
        // icons dark so they stay visible on white. setSystemUiVisibility replaces any other
        // system UI flags on the decor view.
        if (getStatusBarWhite()) {
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The layout is set before any hook runs, so initView and setListener can find views by
        // id.
        setContentView(getRootLayoutResID());
        getScaffoldIntent(savedInstanceState);
        // The presenter is created before initView, setListener and processLogic, so those hooks
        // can already use it.
        initPresenter();
        initView(savedInstanceState);
        setListener();
        processLogic(savedInstanceState);
    }

    public abstract int getRootLayoutResID();

    /**
     * Only BaseMvpActivity creates a presenter here.
     */
    protected void initPresenter() {
    }

    public void getScaffoldIntent(Bundle bundle) {
    }

    public void initView(Bundle savedInstanceState) {
    }

    public void setListener() {
    }

    protected abstract void processLogic(Bundle savedInstanceState);

    /**
     * Subclasses return true to get the white status bar. This is read once, before the layout is
     * set.
     */
    public boolean getStatusBarWhite() {
        return false;
    }

    public void setOnClick(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    /**
     * If no view with this id is in the content view, findViewById returns null and setting the
     * listener throws NullPointerException.
     */
    public void setOnClick(@IdRes int id, View.OnClickListener listener) {
        setOnClick(findViewById(id), listener);
    }

    /**
     * Objects that EasyPermissions informs of a permission result.
     */
    protected Object[] getPermissionReceivers() {
        // A new array is made on each call. Subclasses add more receivers by overriding this
        // method, as the MVP base does with its presenter.
        return new Object[]{this};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions splits the result into granted and denied lists and calls the callbacks
        // on each receiver in the array.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, getPermissionReceivers());
    }

    /**
     * Both callbacks are empty by default, so subclasses override only the result they handle.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
