/*
 * Static helpers for the Fansbook API: endpoint constants, client credentials read from the
 * application properties when the class loads, and builders for multipart upload bodies. The
 * three-argument builder packs a token, text and image path into a parameter map, then hands it to
 * the general builder. That builder downloads a remote image to local storage if needed and adds
 * each non-null parameter plus the image as parts.
 */
package com.ralrorix.wandamovie.oauth.fansbook;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.utils.ImageSDCard;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.MD5Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class FansbookOAuth {

    private static final String TAG = FansbookOAuth.class.getSimpleName();

    public static final String FANSBOOK_API_URL = "https://api.socialhub.example";
    public static final String FANSBOOK_AUTHORIZE_URL = FANSBOOK_API_URL + "/oauth2/authorize";
    public static final String FANSBOOK_ACCESS_TOKEN_URL = FANSBOOK_API_URL + "/oauth2/access_token";
    public static final String FANSBOOK_REDIRECT_URI = "http://socialhub.example";

    /**
     * Read once from WeiboTopicApp properties during class initialization, so later property
     * changes are not seen.
     */
    public static String CLIENT_ID = WeiboTopicApp.getProperties().getProperty("CLIENT_ID");
    public static String CLIENT_SECRET = WeiboTopicApp.getProperties().getProperty("CLIENT_SECRET");

    private FansbookOAuth() {

    }

    public static MultipartEntity constructMultipartEntity(String accessToken, String text, String imagePath) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        // The client id here comes from WeiboTopicApp.CLIENT_ID, not from this class's CLIENT_ID
        // field.
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", accessToken);
        parameters.put("text", text);

        return constructMultipartEntity(parameters, "photo", imagePath);
    }

    public static MultipartEntity constructMultipartEntity(HashMap<String, String> parameters,
                                                           String fileFieldName, String filePath) {
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            String imagePath = filePath;
            // Remote images are downloaded and cached locally before upload
            if (!TextUtils.isEmpty(filePath) && filePath.indexOf("http://") != -1) {
                InputStream in = new URL(imagePath).openStream();
                BitmapDrawable d = new BitmapDrawable(in);
                in.close();
                imagePath = new ImageSDCard().saveBitmapDrawable(d, MD5Util.getMD5(imagePath), ImageSDCard.MIDDLE);
            }

            // HashMap order is unspecified, so the text parts appear in no fixed order; entries
            // with null values are skipped.
            Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (entry.getValue() != null) {
                    multipartEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
                }
            }
            // The file part is always labeled image/png whatever the file's actual format.
            multipartEntity.addPart(fileFieldName, new FileBody(new File(imagePath), "image/png"));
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
