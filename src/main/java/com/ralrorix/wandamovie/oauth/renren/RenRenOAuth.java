/*
 * Builds the two requests the app sends to RenRen: the browser authorization URL for the implicit
 * token flow, and a signed multipart body for the photos.upload REST call. Credentials are read
 * from the app properties when the class loads. constructMultipartEntity first copies a remote
 * image to local storage, then adds the text parts while building the signature input, then adds
 * sig, and attaches the image file last.
 */
package com.ralrorix.wandamovie.oauth.renren;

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

public class RenRenOAuth {

    private static final String TAG = RenRenOAuth.class.getSimpleName();

    /**
     * Read once during class initialization; Properties.getProperty yields null for a missing key,
     * and that null then flows into the URL or the signature.
     */
    public static String RENREN_APP_ID = WeiboTopicApp.getProperties()
            .getProperty("RENREN_APP_ID");
    public static String RENREN_APP_KEY = WeiboTopicApp.getProperties()
            .getProperty("RENREN_APP_KEY");
    public static String RENREN_APP_SECRET = WeiboTopicApp.getProperties()
            .getProperty("RENREN_APP_SECRET");

    public static final String RENREN_REDIRECT_URI = "http://app.example";
    public static final String RENREN_OAUTH2_ACCESS_TOKEN_URL = "https://graph.renren.com/oauth/token";
    public static final String RENREN_OAUTH2_AUTHORIZE_URL = "https://graph.renren.com/oauth/authorize";

    public static final String RENREN_API_URL = "https://api.renren.com/restserver.do";

    /**
     * response_type=token makes the token come back directly in the redirect instead of through a
     * code exchange; scope requests every permission as one space-separated value.
     */
    public static String buildOAuth2Url() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", RENREN_APP_KEY);
        parameters.put("redirect_uri", RENREN_REDIRECT_URI);
        parameters.put("response_type", "token");
        parameters.put("scope", "read_user_checkin read_user_status read_user_album read_user_feed publish_feed status_update photo_upload");

        return URLUtil.createGetUrlWithParams(RENREN_OAUTH2_AUTHORIZE_URL, parameters);
    }

    /**
     * Exceptions are only logged and the entity is returned as built so far, so a failed download
     * returns it with no parts and a later failure can leave out sig or upload.
     */
    public static MultipartEntity constructMultipartEntity(String accessToken, String text,
            String imageUrl) {
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);// 设置上传参数的 mode

        try {
            if (!TextUtils.isEmpty(imageUrl) && imageUrl.indexOf("http://") != -1) {
                InputStream in = new URL(imageUrl).openStream();
                BitmapDrawable bitmapDrawable = new BitmapDrawable(in);
                in.close();
                imageUrl = new ImageSDCard().saveBitmapDrawable(bitmapDrawable,
                        MD5Util.getMD5(imageUrl), ImageSDCard.MIDDLE);
            }

            // The two arrays must stay index-aligned, and sb concatenates pairs in array order, so
            // reordering them changes the signature.
            String[] deliverKeys = new String[] {
                    "access_token", "caption", "format", "method", "v"
            };
            String[] deliverValues = {
                    accessToken, text, "json", "photos.upload", "1.0"
            };
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < deliverKeys.length; i++) {
                // Index 1 is caption, the only user-entered value, so it alone gets an explicit
                // UTF-8 charset; the others use the single-argument StringBody.
                if (i == 1) {
                    // "caption", text需要UTF-8编码
                    entity.addPart(deliverKeys[i],
                            new StringBody(deliverValues[i], Charset.forName("UTF-8")));
                } else {
                    entity.addPart(deliverKeys[i], new StringBody(deliverValues[i]));
                }

                // Pairs are joined with no separator, e.g. access_token=abc followed by caption=hi
                // gives "access_token=abccaption=hi", then format=json and the rest are appended
                // the same way.
                sb.append(deliverKeys[i] + "=" + deliverValues[i]);
            }

            // signature: MD5 of the concatenated key=value pairs followed by the app secret
            String sig = MD5Util.getMD5(sb.toString() + RENREN_APP_SECRET);
            entity.addPart("sig", new StringBody(sig));
            // The part is labelled image/jpeg whatever the file's actual format.
            entity.addPart("upload", new FileBody(new File(imageUrl), "image/jpeg"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.error(TAG, e.getMessage());
        } catch (MalformedURLException e) {
            LogUtil.error(TAG, e.getMessage());
        } catch (IOException e) {
            LogUtil.error(TAG, e.getMessage());
        }
        return entity;
    }
}
