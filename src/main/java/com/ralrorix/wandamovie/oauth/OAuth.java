/*
 * Holds an OAuth consumer key and secret pair as a serializable value. Both setters ignore null or
 * empty input, so a field keeps its previous value, or stays null when the constructor receives an
 * empty string.
 */
package com.ralrorix.wandamovie.oauth;

import android.text.TextUtils;

import java.io.Serializable;

public class OAuth implements Serializable {

    private static final long serialVersionUID = 1L;

    private String consumerKey;
    private String consumerSecret;

    public OAuth(String consumerKey, String consumerSecret) {
        setConsumerKey(consumerKey);
        setConsumerSecret(consumerSecret);
    }

    /**
     * Fields start null, so passing an empty key here leaves consumerKey null rather than empty.
     */
    public void setConsumerKey(String consumerKey) {
        if (!TextUtils.isEmpty(consumerKey)) {
            this.consumerKey = consumerKey;
        }
    }

    public void setConsumerSecret(String consumerSecret) {
        if (!TextUtils.isEmpty(consumerSecret)) {
            this.consumerSecret = consumerSecret;
        }
    }
    
    @Override
    public String toString() {
        return "OAuth{" +
                "consumerKey='" + consumerKey + '\'' +
                ", consumerSecret='" + consumerSecret + '\'' +
                '}';
    }
}
