/*
 * Login response: a token plus nullable user info, punch record, specialPunchWorksite and
 * punchingWorksite.
 */
package com.mobile.user.bean

import com.mobile.common.bean.PunchRecordBean
import com.mobile.common.bean.UserInfoBean
import com.mobile.common.bean.WorkSiteBean

class UserTokenBean {
    var token: String = ""
    var specialPunchWorksite: WorkSiteBean? = null
    var punchingWorksite: WorkSiteBean? = null
    var punchRecord: PunchRecordBean? = null
    var userInfo: UserInfoBean? = null
}
