/*
 * Numeric ids that tasks pass to setTaskId in their constructors, one constant per kind of
 * request. The values run from 1 to 76 with no gaps and no repeats. A new id therefore takes 77
 * and must not reuse an existing number, or two kinds of task would carry the same id. These are
 * static final ints with constant values, so Java inlines them into the classes that use them.
 * Changing a value takes effect only in code that is compiled again.
 */
package com.ralrorix.wandamovie.task;

public class TaskID {
	/**
	 * This is the lowest id. No constant is 0, so an id of 0 matches none of them.
	 */
	public static final int CHECK_VERSION_TASK = 1; // 检查版本

	public static final int OAUTH2_ACCESS_TOKEN_TASK = 2; // 登陆
	/**
	 * Used by UsersShowTask, both for the current user and for another user chosen by userId.
	 */
	public static final int USERS_SHOW_TASK = 3; // 当前用户Show
	public static final int OAUTH2_ACCESS_SIGN_UP_TASK = 4; // 注册

	/**
	 * Used by UsersUpdateLocationTask, which always sends both lat and lng.
	 */
	public static final int USERS_UPDATE_LOCATION_TASK = 5; // 用户坐标
	public static final int SEARCH_USERS_TASK = 6; // 搜索
	public static final int WEIBO_STATUS_TASK = 7;
	public static final int FRIENDSHIPS_FOLLOWINGS_TASK = 8;
	/**
	 * Used by SuggestionsUsersTask.
	 */
	public static final int SUGGESTIONS_USERS_TASK = 9; // 推荐用户列表(更多粉友列表)

	public static final int WEIBO_FAVORITES_TASK = 10;
	public static final int BUZZ_NEARBY_TASK = 11; // 附近的兰旗

	public static final int BUZZ_FOLLOW_TASK = 12; // 用户朋友圈
	public static final int COMMENTS_CREATE_TASK = 13; // 评论
	public static final int COMMENTS_DESTROY_TASK = 14; // 删除评论
	public static final int COMMENTS_REPLY_TASK = 15; // 回复
	public static final int COMMENTS_TASK = 16; // 评论列表

	/**
	 * Used by StatusShowTask, which fetches one status by id. WEIBO_STATUS_SHOW_TASK further down
	 * is a separate id.
	 */
	public static final int BUZZ_DETAIL_SHOW_TASK = 17; // 兰旗详情
	public static final int BUZZ_DESTROY_TASK = 18; // 删除兰旗

	public static final int GIFTS_USER_GIFTS_TASK = 19; // 用户收到的礼物列表
	/**
	 * Used by StatusesRepostTask.
	 */
	public static final int STATUSES_REPOST_TASK = 20; // 转播
	public static final int GIFTS_SEND_TASK = 21; // 送礼物
	public static final int GIFTS_TASK = 22; // 礼物列表
	public static final int COUNTS_POINTS_TASK = 23; // 用户积分
	public static final int GIFTS_CATEGORIES_TASK = 24; // 礼物类别
	public static final int NOTIFICATIONS_DESTROY_TASK = 25; // 通知
	public static final int NOTIFICATIONS_UNREAD_TASK = 26; // 通知
	public static final int MESSAGES_DESTROY_TASK = 27; // 删除聊天
	public static final int MESSAGES_SEND_TEXT_TASK = 28; // 聊天
	public static final int MESSAGES_UNREAD_TASK = 29; // 聊天
	/**
	 * Used by StatusesUserTimelineTask.
	 */
	public static final int STATUSES_USER_TIMELINE_TASK = 30; // 用户发布的兰旗
	public static final int FRIENDSHIPS_CREATE_TASK = 31; // 关注
	public static final int FRIENDSHIPS_DESTROY_TASK = 32; // 取消关注
	public static final int FRIENDSHIPS_SHOW_TASK = 33;
	public static final int MESSAGES_SEND_WINK_TASK = 34; // 喊一声

	public static final int PHOTOS_DESTROY_TASK = 35; // 删除
	public static final int BLACK_LIST_ADD_TASK = 36; // 加入黑名单
	public static final int BLACK_LIST_ALL_DESTROY_TASK = 37; // 黑名单移除所有
	public static final int BLACK_LIST_DESTROY_TASK = 38; // 黑名单移除一个用户
	public static final int OPEN_ACCOUNT_BIND_TASK = 39;
	public static final int FRIENDSHIPS_FOLLOWERS_TASK = 40;

	/**
	 * Used by StatusesUpdateTask for text-only posts. The next id is used by StatusesUploadTask
	 * for posts with an image.
	 */
	public static final int STATUSES_UPDATE_TASK = 41; // 发布兰旗
	public static final int STATUSES_UPLOAD_TASK = 42; // UPLOAD 兰旗
	public static final int SINA_STATUSES_UPDATE_TASK = 43; // 兰旗到微唯系
	public static final int SINA_STATUSES_UPLOAD_TASK = 44; // UPLOAD 兰旗到微唯系
	public static final int QQ_STATUSES_UPDATE_TASK = 45; // 兰旗到微唯系
	public static final int QQ_STATUSES_UPLOAD_TASK = 46; // UPLOAD 兰旗到微唯系
	public static final int RENREN_STATUSES_UPDATE_TASK = 47; // 兰旗到微唯系
	public static final int RENREN_STATUSES_UPLOAD_TASK = 48; // UPLOAD 兰旗到微唯系
	public static final int REPORTS_CREATE_TASK = 49; // 用户举报
	/**
	 * Used by UsersUpdateTask.
	 */
	public static final int USERS_UPDATE_TASK = 50; // 用户信息更新

	/**
	 * Used by UpdatePasswordTask. The next id is used by UsersUpdateAvatarTask.
	 */
	public static final int ACCOUNT_UPDATE_PASSWORD_TASK = 51; // 密码
	public static final int USERS_UPDATE_AVATAR_TASK = 52; // 头像照片设置
	public static final int PHOTOS_UPLOAD_TASK = 53; // 用户头像照片上传
	/**
	 * Used by UpdateUserPointsTask.
	 */
	public static final int UPDATE_USER_POINTS_TASK = 54; // 用户使用兰旗帮 下载应用积分
	public static final int ACCOUNT_DEPOSIT_TASK = 55; // 用户豆币充值
	public static final int ACCOUNT_DEPOSIT_SUCCESS_TASK = 56;
	public static final int WEIBO_SHARE_TASK = 57;
	public static final int WEIBO_VERIFY_SHARE_TASK = 58;
	public static final int PHOTOS_TASK = 59; // 用户相册

	public static final int WEIBO_CREATE_FAVORITES_TASK = 60; // Favorite
	public static final int WEIBO_DELETE_FAVORITES_TASK = 61; // Favorite
	public static final int FEEDBACKS_CREATE_TASK = 62;
	public static final int BLACK_LISTS_TASK = 63;
	public static final int WEIBO_CHECK_FAVORITES_TASK = 64;
	public static final int SINA_USERS_SHOW_TASK = 65;
	public static final int QQ_USERS_SHOW_TASK = 66;
	public static final int RENREN_USERS_SHOW_TASK = 67;

	public static final int OAUTH2_CHECK_ACCOUNT_TASK = 68; // 注册
	public static final int OAUTH2_SINA_WEIBO_SIGNIN_TASK = 69;
	public static final int OAUTH2_QQ_SIGNIN_TASK = 70;
	public static final int OAUTH2_RENREN_SIGNIN_TASK = 71;
	public static final int OAUTH2_CHECK_EMAIL_TASK = 72; // 注册

	/**
	 * StatusShowTask registers under BUZZ_DETAIL_SHOW_TASK, not under this id.
	 */
	public static final int WEIBO_STATUS_SHOW_TASK = 73; // 单条
	public static final int WEIBO_HOT_STATUS_TASK = 74; // 今日热门微唯
	public static final int WEIBO_STATUS_COUNT_TASK = 75; // 今日微唯数及昨日最热微唯
	public static final int WEIBO_HOT_STATUS_COUNT_TASK = 76;
}
