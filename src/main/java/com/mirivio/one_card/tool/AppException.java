package com.mirivio.one_card.tool;

import android.content.Context;
import android.widget.Toast;

import com.mirivio.one_card.R;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 应用程序异常类：用于捕获异常和提示错误信息
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The type chooses the toast text in makeToast. TYPE_IO and any other value fall through to
	 * the general I/O message.
	 */
	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_SOCKET = 0x02;
	public final static byte TYPE_HTTP_CODE = 0x03;
	public final static byte TYPE_XML = 0x04;
	public final static byte TYPE_IO = 0x05;

	private byte type;
	private int code;

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		String err;
		switch (this.getType()) {
		case TYPE_HTTP_CODE:
			// The HTTP status is formatted into the message.
			err = ctx.getString(R.string.http_status_code_error, this.code);
			break;
		case TYPE_SOCKET:
			err = ctx.getString(R.string.socket_exception_error);
			break;
		case TYPE_NETWORK:
			err = ctx.getString(R.string.network_not_connected);
			break;
		case TYPE_XML:
			err = ctx.getString(R.string.xml_parser_failed);
			break;
		default:
			err = ctx.getString(R.string.io_exception_error);
			break;
		}
		Toast.makeText(ctx, err, Toast.LENGTH_SHORT).show();
	}

	public static AppException http(int code) {
		// No cause is kept, only the status code.
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException xml(Exception e) {
		return new AppException(TYPE_XML, 0, e);
	}

	/** 网络异常：连接不上为网络错误，连接中断或超时为socket错误，其余为IO错误 */
	public static AppException network(Exception e) {
		// ConnectException is a subclass of SocketException, so it must be tested first to count
		// as a network error.
		if (e instanceof UnknownHostException || e instanceof ConnectException) {
			return new AppException(TYPE_NETWORK, 0, e);
		} else if (e instanceof SocketException || e instanceof SocketTimeoutException) {
			return new AppException(TYPE_SOCKET, 0, e);
		}
		return new AppException(TYPE_IO, 0, e);
	}
}
