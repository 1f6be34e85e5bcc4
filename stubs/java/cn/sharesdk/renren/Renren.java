package cn.sharesdk.renren;

/** Stand-in for ShareSDK's Renren platform name (the library is not on Maven Central). */
public class Renren {
	public static final String NAME = "Renren";
}
