/*
 * Static helpers for the QQ open API: endpoint constants, app credentials read from application
 * properties at class load, a builder for the OAuth2 authorization URL, and a builder for the
 * multipart body that posts text with a picture. The upload builder first turns a remote image
 * into a local file. It then adds the credentials, token, text, picture and request options as
 * parts.
 */
package com.ralrorix.wandamovie.oauth.qq;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.utils.ImageSDCard;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.MD5Util;
import com.ralrorix.wandamovie.utils.URLUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class QQOAuth {

    private static final String TAG = QQOAuth.class.getSimpleName();

    public static final String QQ_API_URL = "https://open.t.qq.com/api";
    public static final String QQ_REDIRECT_URI = "http://socialhub.example";
    public static final String QQ_OAUTH2_AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/oauth2/authorize";
    public static final String QQ_OAUTH2_ACCESS_TOKEN_URL = "https://open.t.qq.com/cgi-bin/oauth2/access_token";

    /**
     * Loaded once during class initialization; both the authorize URL and the upload body read
     * QQ_APP_KEY.
     */
    public static String QQ_APP_KEY = WeiboTopicApp.getProperties().getProperty("QQ_APP_KEY");
    public static String QQ_APP_SECRET = WeiboTopicApp.getProperties().getProperty("QQ_APP_SECRET");

    public static String buildOAuth2Url() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", QQOAuth.QQ_APP_KEY);
        parameters.put("redirect_uri", QQOAuth.QQ_REDIRECT_URI);
        // With response_type token, the authorize endpoint returns the access token directly on
        // redirect, with no code exchange. With display mobile, it serves its mobile page.
        parameters.put("response_type", "token");
        parameters.put("display", "mobile");
        String url = URLUtil.createGetUrlWithParams(QQ_OAUTH2_AUTHORIZE_URL, parameters);

        return url;
    }

    public static MultipartEntity constructMultipartEntity(String accessToken, String text, String imagePath,
                                           String openId) {
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            String filePath = imagePath;
            // Remote images are downloaded and cached locally before upload
            if (!TextUtils.isEmpty(filePath) && filePath.indexOf("http://") != -1) {
                InputStream in = new URL(filePath).openStream();
                BitmapDrawable d = new BitmapDrawable(in);
                in.close();
                filePath = new ImageSDCard().saveBitmapDrawable(d, MD5Util.getMD5(filePath), ImageSDCard.MIDDLE);
            }

            // Only content gets an explicit UTF-8 charset; the other text parts use StringBody's
            // default.
            multipartEntity.addPart("oauth_consumer_key", new StringBody(QQ_APP_KEY));
            multipartEntity.addPart("access_token", new StringBody(accessToken));
            multipartEntity.addPart("oauth_version", new StringBody("2.a"));
            multipartEntity.addPart("content", new StringBody(text, Charset.forName("UTF-8")));
            // The picture part is labeled image/jpeg regardless of the file's real type.
            multipartEntity.addPart("pic", new FileBody(new File(filePath), "image/jpeg"));
            multipartEntity.addPart("format", new StringBody("json"));
            multipartEntity.addPart("clientip", new StringBody("203.0.113.10"));
            multipartEntity.addPart("openid", new StringBody(openId));
        } catch (UnsupportedEncodingException e) {
            LogUtil.error(TAG, e.getMessage());
        } catch (MalformedURLException e) {
            LogUtil.error(TAG, e.getMessage());
        } catch (IOException e) {
            LogUtil.error(TAG, e.getMessage());
        }

        return multipartEntity;
    }
}
