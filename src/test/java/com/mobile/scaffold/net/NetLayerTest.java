/*
 * Tests the network layer. ApiParams are turned into a JSON request body, and NetConverterFactory
 * unwraps the errno/errmsg/data envelope into beans or lists. Non-JSON bodies are handled, and
 * ErrorHandler reacts to an expired session. The convert helper builds a response converter for a
 * given Type with no annotations and a null Retrofit, then feeds it a ResponseBody built from the
 * given content type and text.
 */
package com.mobile.scaffold.net;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobile.base.net.ErrorHandler;
import com.mobile.common.bean.PageBean;
import com.mobile.common.bean.PhotoTokenBean;
import com.mobile.common.bean.PunchRecordBean;
import com.mobile.host.AppHost;
import com.mobile.scaffold.bean.ResultVoidBean;
import com.mobile.scaffold.net.util.ParamBodyUtil;
import com.mobile.scaffold.util.SPUtil;
import com.mobile.user.activity.LoginActivity;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetLayerTest extends AppHost {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private Object convert(Type type, String contentType, String body) throws Exception {
        // A null content type builds a body with no media type, which must still parse as JSON.
        return NetConverterFactory.create().responseBodyConverter(type, new Annotation[0], null)
                .convert(ResponseBody.create(contentType == null ? null : MediaType.parse(contentType), body));
    }

    @Test
    public void paramsBecomeAJsonBody() throws Exception {
        // A list of longs becomes a JSON array, a list of nested ApiParams becomes an array of
        // objects, and a null value must leave its key out entirely.
        ApiParams params = new ApiParams().with("tel", "13800000001").with("jobs", Arrays.asList(1L, 2L))
                .with("data", Arrays.asList(new ApiParams("latitude", 31.2))).with("empty", null);
        RequestBody body = ParamBodyUtil.convertObjectToBody(params);
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        JsonObject json = JsonParser.parseString(buffer.readUtf8()).getAsJsonObject();

        assertEquals("application/json; charset=utf-8", body.contentType().toString());
        assertEquals("13800000001", json.get("tel").getAsString());
        assertEquals(2, json.get("jobs").getAsJsonArray().get(1).getAsInt());
        assertEquals(31.2, json.getAsJsonArray("data").get(0).getAsJsonObject().get("latitude").getAsDouble(), 0);
        assertTrue(!json.has("empty"));
    }

    @Test
    public void envelopeGivesDataOrTheServersError() throws Exception {
        // With errno 0 the data object is unwrapped into the requested bean, and a missing errmsg
        // or content type does not matter.
        PhotoTokenBean bean = (PhotoTokenBean) convert(PhotoTokenBean.class, "application/json",
                "{\"errno\":0,\"errmsg\":\"成功\",\"data\":{\"uploadToken\":\"t1\"}}");
        assertEquals("t1", bean.getUploadToken());
        bean = (PhotoTokenBean) convert(PhotoTokenBean.class, null, "{\"errno\":0,\"data\":{\"uploadToken\":\"t2\"}}");
        assertEquals("t2", bean.getUploadToken());
        try {
            // A nonzero errno throws ApiException carrying errno as its code and errmsg as its
            // message; fail() catches the case where nothing is thrown.
            convert(PhotoTokenBean.class, "application/json", "{\"errno\":1001,\"errmsg\":\"手机号或密码错误\",\"data\":null}");
            fail();
        } catch (ApiException e) {
            assertEquals(1001, e.getCode());
            assertEquals("手机号或密码错误", e.getMessage());
        }
    }

    @Test
    public void nullDataGivesAnEmptyBeanOrList() throws Exception {
        // With errno 0 and null data, ResultVoidBean yields an instance, other beans yield an
        // empty instance with null fields, and a List type from TypeToken yields an empty list.
        String empty = "{\"errno\":0,\"errmsg\":\"\",\"data\":null}";
        assertTrue(convert(ResultVoidBean.class, "application/json", empty) instanceof ResultVoidBean);
        assertNull(((PhotoTokenBean) convert(PhotoTokenBean.class, "application/json", empty)).getUploadToken());
        Type list = new TypeToken<List<PunchRecordBean>>() {}.getType();
        assertEquals(0, ((List<?>) convert(list, "application/json", empty)).size());
    }

    /**
     * An HTML body, such as a gateway error page, must raise NetException rather than
     * ApiException.
     */
    @Test(expected = NetException.class)
    public void htmlBodyIsANetException() throws Exception {
        convert(PageBean.class, "text/html; charset=UTF-8", "<html>502</html>");
    }

    @Test
    public void expiredSessionClearsTokenAndOpensLoginOnceIn10s() {
        SPUtil.putString("user_token", "old");
        ErrorHandler handler = new ErrorHandler();
        // Code 501 empties the stored user_token and starts LoginActivity from the application
        // context.
        handler.handleError(new ApiException(501, "登录已失效"), RuntimeEnvironment.getApplication(), true);

        assertEquals("", SPUtil.getString("user_token"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        // A second 501 right after the first must start no second login screen.
        handler.handleError(new ApiException(501, "登录已失效"), RuntimeEnvironment.getApplication(), true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
