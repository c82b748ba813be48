package com.ralrorix.wandamovie.task;

/**
 * 注册: a new e-mail account with its profile (the avatar, a local file, goes as a multipart
 * upload). It sends what a sign-in with a new profile sends, with no open id.
 */
public class OAuth2SignUpTask extends OAuth2SignInTask
{

    private static final String URL = "https://api.ralrorix.com/oauth2/sign_up";

    public OAuth2SignUpTask(String email, String password, String name, String gender,
            String birthday, String avatar)
    {
        super(URL, null, TaskID.OAUTH2_ACCESS_SIGN_UP_TASK);
        setEmail(email);
        setPassword(password);
        setName(name);
        setGender(gender);
        setBirthday(birthday);
        setAvatar(avatar);
    }
}
