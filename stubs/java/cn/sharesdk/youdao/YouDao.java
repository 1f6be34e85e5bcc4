package cn.sharesdk.youdao;

/** Stand-in for ShareSDK's YouDao note platform name (the library is not on Maven Central). */
public class YouDao {
	public static final String NAME = "YouDao";
}
