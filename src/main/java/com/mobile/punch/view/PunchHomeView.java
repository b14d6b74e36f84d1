/*
 * View contract for the punch home screen. It extends the photo-compression view with results for
 * the version check, loading the profile and the site, punching, and photo upload.
 */
package com.mobile.punch.view;

import com.mobile.common.bean.PunchBean;
import com.mobile.common.bean.UserInfoBean;
import com.mobile.common.bean.WarnBean;
import com.mobile.common.bean.WorkSiteBean;
import com.mobile.common.view.CompressPhotoView;
import com.mobile.punch.bean.VersionBean;

public interface PunchHomeView extends CompressPhotoView {
    void showUpdateApp(VersionBean versionBean);

    void fetchUserInfoOk(UserInfoBean userInfoBean);

    void fetchWorkSiteInfoOk(WorkSiteBean workSite);

    void takePhotoOk(String photoPath);

    void punchOperateOk(int type, PunchBean punchBean);

    /**
     * Exactly one of the two is non-null.
     */
    void verifyOk(WarnBean warnBean, Throwable throwable);

    void uploadPhotoOk(String url);

    void uploadFail(String errMsg);
}
