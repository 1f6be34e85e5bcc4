package cn.sharesdk.wechat.friends;

/** Stand-in for ShareSDK's WeChat (friends) platform name (the library is not on Maven Central). */
public class Wechat {
	public static final String NAME = "Wechat";
}
