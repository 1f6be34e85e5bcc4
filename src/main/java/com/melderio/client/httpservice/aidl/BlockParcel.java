package com.melderio.client.httpservice.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.obletec.bplusc.util.Logger;

/**
 * writeToParcel writes content, then extras; the creator must read them back in that same order.
 */
public class BlockParcel implements Parcelable {

	/** content */
	protected String content = null;
	/** extras */
	public Bundle extras;

	/**
	 * <br>功能简述: 构造函数
	 */
	public BlockParcel() {
	}

	/**
	 * <br>功能简述: 构造函数
	 * @param content 内容
	 */
	public BlockParcel(String content) {
		this.content = content;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 写入到外部Parcel对象
		dest.writeString(content);
		dest.writeBundle(extras);
		Logger.log("", "writeToParcel");
	}

	/** 用于从Parcel中创建BlockParcel */
	public static final Parcelable.Creator CREATOR = new BlockParcelCreator();

	/**
	 * Reads a BlockParcel back in the order writeToParcel wrote it: content, then extras.
	 */
	static class BlockParcelCreator implements Parcelable.Creator {

		@Override
		public Object createFromParcel(Parcel source) {
			BlockParcel parcel = new BlockParcel(source.readString());
			parcel.extras = source.readBundle(BlockParcel.class.getClassLoader());
			return parcel;
		}

		@Override
		public Object[] newArray(int size) {
			return new BlockParcel[size];
		}
	}
}
