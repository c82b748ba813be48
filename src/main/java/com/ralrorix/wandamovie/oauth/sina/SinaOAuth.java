/*
 * Builds the Weibo requests the app needs: the mobile authorization URL for the implicit token
 * flow, and a multipart body that posts a status with a picture. App credentials are read from the
 * app properties when the class loads. The body carries the access token as an ordinary part, and
 * it is not signed.
 */
package com.ralrorix.wandamovie.oauth.sina;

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

public class SinaOAuth {
    private static final String TAG = SinaOAuth.class.getSimpleName();

    /**
     * Each value is read once during class initialization; a key missing from the properties
     * yields null.
     */
    public static String SINA_UID = WeiboTopicApp.getProperties().getProperty("SINA_UID");
    public static String SINA_APP_KEY = WeiboTopicApp.getProperties().getProperty("SINA_APP_KEY");
    public static String SINA_APP_SECRET = WeiboTopicApp.getProperties().getProperty("SINA_APP_SECRET");

    public static final String SINA_REDIRECT_URI = "www.app.example";
    public static final String SINA_OAUTH2_ACCESS_TOKEN_URL = "https://api.weibo.com/oauth2/access_token";
    public static final String SINA_OAUTH2_ACCESS_AUTHORIZE_URL = "https://api.weibo.com/oauth2/authorize";

    public static final String SINA_API_URL = "https://api.weibo.com/2";

    /**
     * display=mobile asks for the mobile login page, and response_type=token returns the token
     * directly in the redirect.
     */
    public static String buildOAuth2Url() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", SINA_APP_KEY);

        parameters.put("redirect_uri", SINA_REDIRECT_URI);
        parameters.put("response_type", "token");
        parameters.put("display", "mobile");

        return URLUtil.createGetUrlWithParams(SINA_OAUTH2_ACCESS_AUTHORIZE_URL, parameters);
    }

    // the MultipartEntity for uploading data
    public static MultipartEntity constructMultipartEntity(String accessToken, String text, String imageUrl)
    {
        // The download runs before any part is added, so if it fails only the log entry remains
        // and an empty entity is returned.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);// 设置上传参数的 mode

        try
        {
            if (!TextUtils.isEmpty(imageUrl) && imageUrl.indexOf("http://") != -1)
            {
                InputStream in = new URL(imageUrl).openStream();
                BitmapDrawable bitmapDrawable = new BitmapDrawable(in);
                in.close();
                imageUrl = new ImageSDCard().saveBitmapDrawable(bitmapDrawable, MD5Util
                        .getMD5(imageUrl), ImageSDCard.MIDDLE);
            }

            entity.addPart("access_token", new StringBody(accessToken));
            // status carries user text, so it alone gets an explicit UTF-8 charset.
            entity.addPart("status", new StringBody(text, Charset.forName("UTF-8")));
            // The picture is always labelled image/jpeg whatever its actual format.
            entity.addPart("pic", new FileBody(new File(imageUrl), "image/jpeg"));
        } catch (UnsupportedEncodingException e)
        {
            LogUtil.error(TAG, e.getMessage());
        }
        catch (MalformedURLException e)
        {
            LogUtil.error(TAG, e.getMessage());
        }
        catch (IOException e)
        {
            LogUtil.error(TAG, e.getMessage());
        }

        return entity;
    }
}
